package com.dalvolin.common.data;

/**
 * The kind of app a statistic message comes from, as the message factory stamps it on each message.
 */
public enum AppType {
}
