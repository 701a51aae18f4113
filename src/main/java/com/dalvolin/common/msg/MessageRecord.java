package com.dalvolin.common.msg;

/**
 * A record sent on the engine's message channel (MessageSender.send).
 */
public interface MessageRecord {
}
