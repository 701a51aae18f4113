package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

/**
 * state is one of the STATE_ constants below: a begin and an end for each source, meaning plain,
 * edit page and pick page.
 */
public interface RecognizeCallBack {

    /**
     * 结束识别
     */
    int STATE_END = 0;
    /**
     * 开始识别
     */
    int STATE_BEGIN = 1;
    /**
     * 从编辑页面开始识别
     */
    int STATE_BEGIN_FROM_EDIT = 2;
    /**
     * 从编辑页面识别
     */
    int STATE_END_FROM_EDIT = 3;
    /**
     * 从选秀页面识别阵容，开始
     */
    int STATE_BEGIN_FROM_PICK = 4;
    /**
     * 从选秀页面识别阵容，结束
     */
    int STATE_END_FROM_PICK = 5;

    /**
     * 识别数据返回
     * @param  state 回调总体状态
     * @param  data 回调数据
     */
    void callbackRecognize(int state,String data);

}
