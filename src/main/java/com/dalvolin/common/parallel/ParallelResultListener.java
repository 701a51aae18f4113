package com.dalvolin.common.parallel;

/**
 * 通过双通道, 获取游戏数据模式的回调
 *
 * */
public interface ParallelResultListener {

    /**
     * 解析任务完成后的回调
     * @param retCode 错误码
     * @param ip 得到的ip
     * @param network 网络类型 参考list，见 {@link NetworkType}
     */
    void onResult(int retCode, int ip, @NetworkType int network);

}
