package com.dalvolin.common.data.task;

/**
 * The parameters an ad task carries to its dialog (DialogAd).
 */
public abstract class TaskParam {
}
