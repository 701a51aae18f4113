/*
 * Holds an immutable pair of a channel's code and its display name. PayMethodUI fills them from a
 * TRANS_TYPE's code and constant name.
 */
package com.bramelio.plugin.view.template.item.channel;

/**
 * One pay channel offered in the list.
 */
public class PayChannel {
    private final String payChannelType;
    private final String name;

    public PayChannel(String payChannelType, String name) {
        this.payChannelType = payChannelType;
        this.name = name;
    }

    public String getPayChannelType() {
        return payChannelType;
    }

    public String getName() {
        return name;
    }
}
