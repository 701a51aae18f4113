package com.dalvolin.common.msg;

/**
 * The system settings a statistic message carries (MessageFactory.getSettings).
 */
public class SystemInfo {
}
