// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads;

public abstract class VideoOperator {
    public abstract boolean hasVideo();

    public abstract void setVideoLifecycleListener(VideoLifecycleListener listener);

    public abstract static class VideoLifecycleListener {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoEnd() {
        }
    }
}
