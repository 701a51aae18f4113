package com.pelnefen.game.base.event;

/**
 * Posted on the EventBus when the DownloadManager finished the download with this id.
 */
public class DownloadCompleteEvent {

    public long downloadId;

    public DownloadCompleteEvent(long downloadId) {
        this.downloadId = downloadId;
    }
}
