package com.dalvolin.common.msg;

import java.util.List;

/**
 * "发消息"的接口
 */
public interface MessageSender {

    /**
     * 发送一条记录
     * @param record 要发送的记录
     */
    public void send(MessageRecord record);

    /**
     * 发送一条消息
     * @param event 事件的"标识"
     */
    public void sendText(String event);

    /**
     * 发送一条"带文本参数"的消息
     * @param event 事件ID
     * @param param 参数
     */
    public void sendTextWithParam(String event, String param);

    /**
     * 发送一批事件
     * @param appInfoList 事件内容列表
     */
    public void sendMessages(int lost, int discarded, List<MessageAppInfo> appInfoList);

    /**
     * Code the app defines for each free-flow type.
     */
    enum FreeFlowType {
        UNKNOWN(0),
        CMCC(1),
        CUCC(2),
        CTCC(3);

        /**
         * Fixed numeric code for the type; use it instead of ordinal() wherever a number is
         * needed.
         */
        public final int intValue;

        FreeFlowType(int intValue) {
            this.intValue = intValue;
        }

    }

}
