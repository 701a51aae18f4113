package com.dalvolin.common.data;

/**
 * A download of acceleration data (the node list) that a DataSource hands to the engine.
 */
public interface DownloadTask {
}
