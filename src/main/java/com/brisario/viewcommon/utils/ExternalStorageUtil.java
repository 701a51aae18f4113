/*
 * Builds file paths and Storage Access Framework tree URIs for the external storage Android/data
 * and Android/obb areas. getDataUri chooses among three URI shapes according to DalvolinEnvUtils
 * flags and hands the document-tree case to buildDataUri. The path constants are computed once, at
 * class initialization, from the external storage directory. The path helpers return an empty
 * string when storage is not mounted.
 */
package com.brisario.viewcommon.utils;

import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;
import java.util.Arrays;

import dalvolin.logging.SdkLog;

/**
 * 外部存储util
 */
public class ExternalStorageUtil {

    private static final String TAG = "Dalvolin";
    // Android/data 目录路径
    public static final String androidDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data";
    // 外部存储根目录
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Percent-encoded tree URIs: the first expects a directory name appended after its trailing
     * encoded slash, and the second points at the data directory itself.
     */
    public static final String dataTreeUriWithSlash = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F";
    public static final String dataTreeUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";

    public static @NonNull
    Uri getDataUri(String sdcardDir) {
        if (DalvolinEnvUtils.useDocumentTreeUri()) {
            return buildDataUri(sdcardDir);
        } else if (DalvolinEnvUtils.useDataRootTreeUri()) {
            return Uri.parse(dataTreeUri);
        } else {
            // This fallback appends sdcardDir directly to the encoded prefix.
            return Uri.parse(dataTreeUriWithSlash + sdcardDir);
        }
    }

    public static Uri buildDataUri(String sdcardDir) {
        // Removing the root plus a slash leaves the relative path:
        // /storage/emulated/0/Android/data becomes Android/data, so segment index 1 is data.
        String androidDataPathTmp = androidDataPath.replace(externalStoragePath + "/", "");
        String[] diffSourcecode = androidDataPathTmp.split("/");
        SdkLog.logDebug("[%s] - pathToUri segments=%s", TAG, Arrays.toString(diffSourcecode));
        Uri.Builder uriBuilder = new Uri.Builder().scheme("content")
                .authority("com.android.externalstorage.documents")
                .appendPath("tree");
        // appendPath percent-encodes each segment, so the colons and slashes inside the tree and
        // document ids end up encoded in the built URI; both ids end with the same data/sdcardDir
        // tail.
        uriBuilder.appendPath("primary:A" + CommonUtils.getPathPadding() + "ndroid/" + diffSourcecode[1] + "/" + sdcardDir);
        uriBuilder.appendPath("document");
        uriBuilder.appendPath(
                "primary:A" + CommonUtils.getPathPadding() + "ndroid/" + androidDataPathTmp.replace("Android/", "") + "/" + sdcardDir);
        SdkLog.logError("[%s] - pathToUri uriBuilder=%s", TAG, uriBuilder);
        return uriBuilder.build();
    }

    public static String getDataFilePath(String subDir) {
        String res = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdRoot = Environment.getExternalStorageDirectory();
            // An empty result, rather than a path, means external storage is not mounted.
            res = new File(sdRoot, CommonUtils.getPathPadding() + "Android/data/" + subDir).getAbsolutePath();
        }
        return res;
    }

    public static String getObbDirPath() {
        String res = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdRoot = Environment.getExternalStorageDirectory();
            res = new File(sdRoot, CommonUtils.getPathPadding() + "Android/obb/").getAbsolutePath();
        }
        return res;
    }
}
