package com.dalvolin.common.parallel;

import com.dalvolin.common.Lifecycle;

/**
 * NetworkRegistry
 * <p/>
 * 网络变化的回调接口
 *
 * */
interface NetworkRegistry extends Lifecycle {

    /**
     * 注册网络变化时的回调
     * @param target 网络属性
     * @param callback 网络变化的回调
     *
     * @return 实际注册完成的回调对象
     * */
    Object register(ParallelNetwork.Target target, ParallelNetwork.Callback callback) throws ParallelNetwork.Failure;

    /**
     * 反注册网络变化的回调
     * @param networkCallback 要反注册的回调对象
     * */
    void unregister(Object networkCallback);

}
