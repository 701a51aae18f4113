package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider;

/**
 * 功能：提供源
 */
public interface IProvider<T> {

    /**
     * 请求数据
     */
    void start();

    /**
     * 停止
     */
    void stop();

}
