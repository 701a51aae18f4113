package com.bramelio.plugin.core.task.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer to one pay-server request.
 */
public class TaskMessage {
    /** What the request was for. */
    public enum FunCode {
        ORDER_INIT,
        VOUCHER_GET,
        ALIPAYISV_SK
    }

    /** How the request ended. */
    public enum Status {
        SUCCESS,
        ERROR,
        NET_TIMEOUT
    }

    public FunCode funcode;
    public Status status;
    /** The server's answer fields. */
    public Map<String, Object> mask = new HashMap<>();
    public String errorCode;
    public String respMsg;

    @Override
    public String toString() {
        return "TaskMessage{funcode=" + funcode + ", status=" + status + ", errorCode=" + errorCode
                + ", respMsg=" + respMsg + ", mask=" + mask + '}';
    }
}
