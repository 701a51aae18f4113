package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

/**
 * 探测器接口
 *
 */
public interface IDetector<T> {

    /**
     * 初始化
     */
    void init();

    /**
     * 重新确定初始化方式并初始化，用于切换赛季模型
     */
    void switchInit();

    /**
     * 进行探测
     *
     * @param target 收集的图片
     */
    void detect(T target);

}
