package cn.valnetia.gamemaster.upgrade;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The upgrade config: the released versions of the app, each for one channel (an empty channel
 * serves every channel).
 */
@Keep
class UpgradeData {

    private List<Version> versions;

    @Keep
    static class Version {
        String channel;
        String versionName;
        int versionCode;
        String md5;
        String downloadUrl;
        int fileSize;
        String description;
    }

    static UpgradeData parse(@NonNull byte[] data) throws IOException {
        try {
            return new Gson().fromJson(new String(data, StandardCharsets.UTF_8), UpgradeData.class);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    boolean isValid() {
        return versions != null;
    }

    /**
     * The newest version above vercode for this channel, leaving out versions the device already
     * holds; null when there is none.
     */
    @Nullable
    UpgradeCallback.UpgradeInfo getUpgradeInfo(String channel, int vercode, @Nullable VersionList versionList) {
        Version newest = null;
        for (Version version : versions) {
            boolean forChannel = version.channel == null || version.channel.isEmpty() || version.channel.equals(channel);
            if (!forChannel || version.versionCode <= vercode
                    || (versionList != null && versionList.hasVercode(version.versionCode))) {
                continue;
            }
            if (newest == null || version.versionCode > newest.versionCode) {
                newest = version;
            }
        }
        return newest == null ? null : new UpgradeCallback.UpgradeInfo(newest.versionName, newest.versionCode,
                newest.md5, newest.downloadUrl, newest.fileSize, newest.description);
    }
}
