/*
 * Abstracts a yes/no connectivity check behind isConnected; the shared CONNECTED_CHECKER instance
 * answers by asking the NetworkMonitor singleton.
 */
package com.dalvolin.common.net;

/**
 * 用于检查网络的连接状态
 */
public abstract class ConnectionChecker {

    // 默认检查模板实现
    public static final ConnectionChecker CONNECTED_CHECKER = new DefaultConnectionChecker();

    public abstract boolean isConnected();

    private static class DefaultConnectionChecker extends ConnectionChecker {

        @Override
        public boolean isConnected() {
            return NetworkMonitor.getInstance().isConnected();
        }

    }
}
