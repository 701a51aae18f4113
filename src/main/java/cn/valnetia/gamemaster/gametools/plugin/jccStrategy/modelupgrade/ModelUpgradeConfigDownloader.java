/*
 * Fetches the model-file version config from the "versions?fileType=modelFile" endpoint and picks
 * at most one usable upgrade entry for the callback. startDownload builds a request and executes a
 * new downloader. When the base ConfigDownloader delivers data, onDataDownloaded parses the bytes
 * as JSON into PortalModelUpgradeData. Its find method then filters the entry list against the
 * stored md5, the channel and the app version. Each delivered response leads to exactly one
 * callback call, with a result string of "data null", "data parse null" or "done".
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.List;

import helper.AppContextHelper;

public class ModelUpgradeConfigDownloader extends ConfigDownloader
{
    private static final String TAG_SUB = "ModelUpgradeConfig";

    /**
     * upgradeInfo is null on every failure path, and also on "done" when no entry passes find, so
     * callers must null-check it even on success.
     */
    public interface Callback
    {
        void onFindNewModelResult(@Nullable ModelUpgradeInfo upgradeInfo, String result);
    }

    @NonNull
    private final Callback callback;

    ModelUpgradeConfigDownloader(DownloadRequest request, @NonNull Callback callback)
    {
        super(request);
        this.callback = callback;
    }

    @NonNull
    @Override
    protected String getUrlPart()
    {
        return "versions?fileType=modelFile";
    }

    @NonNull
    @Override
    protected String getId()
    {
        return TAG_SUB;
    }

    @Override
    public boolean isEncryption()
    {
        return true;
    }

    @Override
    public boolean isGZipCompress()
    {
        return true;
    }

    @Override
    protected void onDataDownloaded(ConfigResponse data)
    {
        super.onDataDownloaded(data);
        if (data == null || data.getData() == null)
        {
            callback.onFindNewModelResult(null, "data null");
        }
        else
        {
            // Decodes the bytes with the platform default charset; a null result from parseJson
            // leads to the "data parse null" branch.
            PortalModelUpgradeData info = GsonUtils.parseJson(new String(data.getData()), PortalModelUpgradeData.class);
            JccUtils.log(String.format("[%s] portal upgrade data:%s", getId(), info));
            if (info != null) {
                ModelUpgradeInfo dataInfo = info.find();
                callback.onFindNewModelResult(dataInfo, "done");
            } else {
                callback.onFindNewModelResult(null, "data parse null");
            }
        }
    }

    public static void startDownload(@NonNull Callback callback)
    {
        ConfigDownloader.DownloadRequest request = AppContextHelper.createDownloadRequest(AppContextProvider.getContext());
        // Each call creates a new request and downloader, so repeated checks run separately, each
        // with its own callback.
        new ModelUpgradeConfigDownloader(request, callback).execute(null);
    }

    /**
     * Gson target for the response body; globalUpdatePopupEnabled is parsed but read here only by
     * toString.
     */
    private static class PortalModelUpgradeData
    {
        @SerializedName("info")
        private final List<ModelUpgradeInfo> infoList;

        @SerializedName("globalUpdatePopupEnabled")
        private final boolean globalUpdatePopupEnabled;

        public PortalModelUpgradeData(boolean globalUpdatePopupEnabled, List<ModelUpgradeInfo> infoList)
        {
            this.globalUpdatePopupEnabled = globalUpdatePopupEnabled;
            this.infoList = infoList;
        }

        @Nullable
        public ModelUpgradeInfo find()
        {
            String currentVer = RegionUtils.getVersionName(AppContextProvider.getContext());
            if (infoList == null || infoList.isEmpty())
            {
                JccUtils.log(String.format("[%s] module upgrade configs null", TAG_SUB));
                return null;
            }
            // This is the md5 that DownloadStateSuccess saved after the last successful model
            // download; when it is null, the same-md5 skip never applies.
            String localMd5 = AppSettings.getInstance().getJccModelUpdateMd5();
            // Entries are tested in list order and the first to pass all checks is returned, so
            // later matches are never seen. Null entries are skipped.
            for (ModelUpgradeInfo info : infoList)
            {
                if (info == null)
                {
                    JccUtils.log(String.format("[%s] module upgrade config null", TAG_SUB));
                    continue;
                }
                // Checks run in order (same md5, then channel, then version), and a rejected entry
                // is only logged before the loop moves on.
                if (null != localMd5 && StringUtils2.isEqual(localMd5, info.getMd5()))
                {
                    JccUtils.log(String.format("[%s] module upgrade config same md5", TAG_SUB));
                } else if (!info.isChannelValid())
                {
                    JccUtils.log(String.format("[%s] module upgrade config channel invalid", TAG_SUB));
                } else if (1 == StringUtils2.compareVersion(currentVer, info.getNewMaxVer()) ||
                        -1 == StringUtils2.compareVersion(currentVer, info.getNewMinVer()))
                {
                    // Reached when compareVersion of the app version returns exactly 1 against
                    // newMaxVer or exactly -1 against newMinVer. For example, if 1 means the first
                    // version is greater, app 2.5 with newMaxVer 2.4 lands here; any other return
                    // lets the entry through.
                    JccUtils.log(String.format("[%s] module upgrade config version invalid", TAG_SUB));
                } else {
                    return info;
                }
            }
            // Null when the list held only null or rejected entries.
            return null;
        }

        @NonNull
        @Override
        public String toString()
        {
            return "ModelUpgradeData" + "{" +
                    "globalUpdatePopupEnabled=" + globalUpdatePopupEnabled +
                    ", " + "infoList=" + infoList +
                    "}";
        }
    }
}
