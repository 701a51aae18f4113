/*
 * Declares the callback a listener implements to hear that ad data has been updated.
 */
package cn.valnetia.gamemaster.ad;

/**
 * 广告数据更新通知
 */
public class AdDataUpdate {

    public interface Listener {
        void onUpdated();
    }
}
