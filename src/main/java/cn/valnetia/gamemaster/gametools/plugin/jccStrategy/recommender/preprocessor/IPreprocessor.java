package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor;

/**
 * 功能：预处理截图
 */
public interface IPreprocessor<T> {

    /**
     * 截图预处理
     *
     * @param sync 待处理的截图
     */
    void preprocess(T sync);
}
