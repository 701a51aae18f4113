// Stand-in for the TapAd SDK: an ad's material (its videos) and the local copy of its first video.
package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {

    public MaterialInfo materialInfo;
    public String cachedVideoUri;

    public static class MaterialInfo {
        public int materialType;
        public List<VideoInfo> videoInfoList = new ArrayList<>();
    }

    public static class VideoInfo {
        public String videoUrl;
    }
}
