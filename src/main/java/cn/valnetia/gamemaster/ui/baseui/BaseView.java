package cn.valnetia.gamemaster.ui.baseui;

/**
 * 页面（Fragment）交给 Presenter 回调的视图接口，各页面在自己的接口里声明回调方法
 */
public interface BaseView {
}
