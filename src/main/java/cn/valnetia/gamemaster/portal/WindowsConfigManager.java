/*
 * Downloads popup-window configs, keeps the last image-type window in the static currentConfig,
 * and caches that window's picture in a data file. start creates a manager, and loadAndExecute
 * first applies the persisted response if isVersionValid accepts it, then calls execute with that
 * response or null. Both that path and onDataDownloaded, which handles new data only, go through
 * processPortalData. processPortalData checks the config, parses the JSON with Gson into
 * WindowsConfigResponse, and afterwards tries to cache the image. The static getters read
 * currentConfig and fall back to defaults when it is null. Because currentConfig is static, every
 * instance shares it, and once set it is never set back to null.
 */
package cn.valnetia.gamemaster.portal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.uiutils.ImageUtils;
import cn.valnetia.gamemaster.utils.StringListUtils;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import helper.AppContextHelper;

/**
 * 弹窗配置下载和缓存管理工具<br>
 */
public class WindowsConfigManager extends ConfigDownloader {

    /**
     * Only windows of this type are kept by doProcess; all others are ignored.
     */
    private static final int WINDOW_TYPE_IMAGE = 5; // 窗类型(图片)
    public static final int TEXT_TYPE_NONE = -1;//文本格式：空文本
    public static final int TEXT_TYPE_1 = 1;//文本格式1：文本以中黑（粗体）加粗显示
    public static final int TEXT_TYPE_2 = 2;//文本格式2：文本居中结构
    public static final int TEXT_TYPE_3 = 3;//文本格式3：文本居中结构
    public static final int BUTTON_MODE_1 = 1;//按钮跳转方式1：当前页跳转
    public static final int BUTTON_MODE_2 = 2;//按钮跳转方式2：应用内部跳转
    public static final int BUTTON_MODE_3 = 3;//按钮跳转方式3：应用外部浏览器跳转
    public static final int BUTTON_MODE_4 = 4;//按钮跳转方式4：全局加速

    //窗口图片缓存名
    private static final String IMAGE_FILE_NAME = "windows.config.image.2";

    /**
     * Shared by all instances and by the static getters. It is written only in doProcess and only
     * with a non-null value.
     */
    @Nullable
    private static WindowsConfig currentConfig;

    protected WindowsConfigManager(final DownloadRequest request) {
        super(request);
    }

    private void doProcess(@NonNull ConfigResponse config) throws UnsupportedEncodingException {
        // Decoded explicitly as UTF-8; the checked UnsupportedEncodingException is why doProcess
        // declares throws.
        String json = new String(config.getData(), "UTF-8");
        WindowsConfigResponse windowsConfigResponse = GsonUtils.parseJson(json, WindowsConfigResponse.class);
        if (windowsConfigResponse == null) {
            return;
        }

        ArrayList<WindowsConfig> windowsConfigs = windowsConfigResponse.getWindows();
        if (windowsConfigs == null) {
            return;
        }

        // The loop does not stop at the first match, so the last image window wins; for types [5
        // A, 3, 5 B], B is kept. If the list has no image window, the earlier currentConfig stays.
        for (WindowsConfig wc : windowsConfigs) {
            if (wc == null || wc.getWindowType() != WINDOW_TYPE_IMAGE) {
                continue;
            }
            currentConfig = wc;
        }
    }

    @Nullable
    public static Drawable getWindowImage() {
        if (currentConfig == null) {
            return null;
        }
        // Reads from the same data file that cacheImage hands to LoadImageTask, passing the
        // current picture URL.
        File cacheFile = AppDirectories.getDataFile(IMAGE_FILE_NAME);
        return ImageUtils.readCachedDrawable(cacheFile, currentConfig.getPictureUrl());
    }

    /**
     * Limits the argument of findTextByType to the four text-type constants when annotations are
     * checked.
     */
    @IntDef({TEXT_TYPE_NONE, TEXT_TYPE_1, TEXT_TYPE_2, TEXT_TYPE_3})
    @Retention(RetentionPolicy.RUNTIME)
    @interface TextType {
    }

    /**
     * Falls back to BUTTON_MODE_3 when there is no config or no left button. The server's jumpMode
     * is returned as it is and is not checked against the constants.
     */
    @Nullable
    public static int getLeftButtonMode() {
        if (currentConfig == null) {
            return BUTTON_MODE_3;
        }

        return currentConfig.getLeftButton() == null
                ? BUTTON_MODE_3
                : currentConfig.getLeftButton().getJumpMode();
    }

    /**
     * Falls back to BUTTON_MODE_1 when there is no config or no right button.
     */
    @Nullable
    public static int getRightButtonMode() {
        if (currentConfig == null) {
            return BUTTON_MODE_1;
        }

        return currentConfig.getRightButton() == null
                ? BUTTON_MODE_1
                : currentConfig.getRightButton().getJumpMode();
    }


    /**
     * Returns the first non-null text whose type matches. It returns null when there is no config,
     * no text list, or no match.
     */
    @Nullable
    public static WindowText findTextByType(@TextType int textType) {
        if (currentConfig == null) {
            return null;
        }

        ArrayList<WindowText> texts = currentConfig.getTexts();
        if (texts == null) {
            return null;
        }
        for (WindowText wt : texts) {
            if (wt == null || wt.getTextType() != textType) {
                continue;
            }
            return wt;
        }

        return null;
    }

    @Nullable
    public static WindowsConfig getCurrentConfig() {
        return currentConfig;
    }

    /**
     * 缓存服务器的窗口类型的图片
     */
    private void cacheImageIfNeeded(boolean needCacheImage) {
        // processPortalData passes currentConfig != null here, so the static cacheImage receives a
        // non-null config.
        if (needCacheImage) {
            cacheImage(currentConfig);
        }
    }

    public static void cacheImage(WindowsConfig config) {
        if (config == null) {
            return;
        }
        String pictureUrl = config.getPictureUrl();
        // A window without a picture URL has nothing to cache.
        if (TextUtils.isEmpty(pictureUrl)) {
            return;
        }

        //缓存服务器的窗口类型的图片
        File cacheFile = AppDirectories.getDataFile(IMAGE_FILE_NAME);
        // A download is started only when readCachedDrawable finds nothing for this URL. It runs
        // on an executor from ThreadHelper.createExecutor named portal-img-downloader.
        Drawable oldCache = ImageUtils.readCachedDrawable(cacheFile, pictureUrl);
        if (oldCache == null) {
            new ImageUtils.LoadImageTask(cacheFile, pictureUrl, null)
                    .executeOnExecutor(ThreadHelper.createExecutor("portal-img-downloader"), new Void[0]);
        }
    }

    private static void loadAndExecute(WindowsConfigManager instance) {
        // The persisted copy is applied only when isVersionValid accepts it; otherwise null is
        // passed to execute.
        final ConfigResponse cacheResponse = instance.loadFromPersistent();
        final ConfigResponse response;
        if (cacheResponse == null) {
            response = null;
        } else if (!instance.isVersionValid(cacheResponse)) {
            response = null;
        } else {
            instance.processPortalData(cacheResponse);
            response = cacheResponse;
        }
        instance.execute(response, false);
    }

    public static void start(Context context) {
        // A null context does nothing: no manager is created and no request is made.
        if (context == null) {
            return;
        }
        final WindowsConfigManager instance = new WindowsConfigManager(AppContextHelper.createDownloadRequest(context));
        loadAndExecute(instance);
    }


    @Override
    protected @NonNull
    String getApiVersion() {
        return "v2";
    }

    @Override
    protected @NonNull
    String getId() {
        return "windows-config";
    }

    @NonNull
    @Override
    protected String getUrlPart() {
        return "popup_windows";
    }

    @Override
    protected void onDataDownloaded(@Nullable ConfigResponse configResponse) {
        // Responses not marked isNewData are skipped, so an unchanged copy is not parsed again.
        if (configResponse != null && configResponse.isNewData) {
            processPortalData(configResponse);
        }
    }

    protected void processPortalData(ConfigResponse config) {
        // When checkPortalConfig rejects the response, the method returns before parsing and
        // before any image caching.
        if (!StringListUtils.checkPortalConfig(config, getId())) {
            return;
        }
        try {
            doProcess(config);
        } catch (IOException | RuntimeException ioe) {
            // 任何错误都忽略，不改变 currentConfig
            DalvolinLog.error("", "", ioe);
        } finally {
            // Runs even after an exception, so the image of the previously kept config is cached
            // if it is still missing.
            cacheImageIfNeeded(currentConfig != null);
        }
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }

    /**
     * 用于接收服务器返回的弹窗信息
     */
    public static class WindowsConfigResponse {

        @SerializedName("windows")
        private final ArrayList<WindowsConfig> windows;

        public WindowsConfigResponse(ArrayList<WindowsConfig> windows) {
            this.windows = windows;
        }

        public ArrayList<WindowsConfig> getWindows() {
            return windows;
        }
    }

    public static class WindowsConfig {

        /**
         * Compared with WINDOW_TYPE_IMAGE to pick the window that doProcess keeps.
         */
        @SerializedName("windowType")
        private final int windowType;
        @SerializedName("title")
        private final String title;
        @SerializedName("englishTitle")
        private final String englishTitle;
        /**
         * When this is empty or null, cacheImage does nothing.
         */
        @SerializedName("pictureUrl")
        private final String pictureUrl;
        @SerializedName("texts")
        private final ArrayList<WindowText> texts;
        @SerializedName("leftButton")
        private final WindowButton leftButton;
        @SerializedName("rightButton")
        private final WindowButton rightButton;

        public WindowsConfig(int windowType, String title, String englishTitle, String pictureUrl, ArrayList<WindowText> texts, WindowButton leftButton, WindowButton rightButton) {
            this.windowType = windowType;
            this.title = title;
            this.englishTitle = englishTitle;
            this.pictureUrl = pictureUrl;
            this.texts = texts;
            this.leftButton = leftButton;
            this.rightButton = rightButton;
        }

        public String getEnglishTitle() {
            return englishTitle;
        }

        public WindowButton getLeftButton() {
            return leftButton;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public WindowButton getRightButton() {
            return rightButton;
        }

        public ArrayList<WindowText> getTexts() {
            return texts;
        }

        public String getTitle() {
            return title;
        }

        public int getWindowType() {
            return windowType;
        }

        @NonNull
        @Override
        public String toString() {
            return "WindowsConfig{" +
                    "windowType=" + windowType +
                    ", title='" + title + '\'' +
                    ", englishTitle='" + englishTitle + '\'' +
                    ", pictureUrl='" + pictureUrl + '\'' +
                    ", texts=" + texts +
                    ", leftButton=" + leftButton +
                    ", rightButton=" + rightButton +
                    '}';
        }
    }

    public static class WindowButton {

        @SerializedName("text")
        private final String text;
        @SerializedName("englishText")
        private final String englishText;
        /**
         * Meant to hold one of the BUTTON_MODE constants; the getters pass it on unchecked.
         */
        @SerializedName("jumpMode")
        private final int jumpMode;
        @SerializedName("jumpUrl")
        private final String jumpUrl;

        public WindowButton(String text, String englishText, int jumpMode, String jumpUrl) {
            this.text = text;
            this.englishText = englishText;
            this.jumpMode = jumpMode;
            this.jumpUrl = jumpUrl;
        }

        public String getEnglishText() {
            return englishText;
        }

        public int getJumpMode() {
            return jumpMode;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getText() {
            return text;
        }

        @NonNull
        @Override
        public String toString() {
            return "WindowButton{" +
                    "text='" + text + '\'' +
                    ", englishText='" + englishText + '\'' +
                    ", jumpMode=" + jumpMode +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    '}';
        }
    }

    public static class WindowText {

        /**
         * Matched against the TEXT_TYPE constants by findTextByType.
         */
        @SerializedName("textType")
        private final int textType;
        @SerializedName("text")
        private final String text;
        @SerializedName("englishText")
        private final String englishText;

        public WindowText(int textType, String text, String englishText) {
            this.textType = textType;
            this.text = text;
            this.englishText = englishText;
        }

        public String getEnglishText() {
            return englishText;
        }

        public String getText() {
            return text;
        }

        public int getTextType() {
            return textType;
        }

        @NonNull
        @Override
        public String toString() {
            return "WindowText{" +
                    "textType=" + textType +
                    ", text='" + text + '\'' +
                    ", englishText='" + englishText + '\'' +
                    '}';
        }
    }
}
