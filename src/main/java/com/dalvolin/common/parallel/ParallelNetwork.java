package com.dalvolin.common.parallel;

/**
 * The parallel (Wi-Fi plus cellular) network: which network is asked for, the callback told of its changes, and the
 * failure codes of binding sockets to it.
 */
public final class ParallelNetwork {

    private ParallelNetwork() {
    }

    /** The network asked for. */
    public enum Target {
    }

    /** Told when the network asked for comes up or goes away. */
    public interface Callback extends NetworkChangeListener {
    }

    /** A failure with the error code the native side is handed (2005, 2015, 2019...). */
    public static class Failure extends Exception {

        public final int code;

        public Failure(int code) {
            super("parallel network failure " + code);
            this.code = code;
        }
    }
}
