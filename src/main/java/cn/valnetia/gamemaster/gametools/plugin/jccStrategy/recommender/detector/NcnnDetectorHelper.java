package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static model settings shared by both detectors. Changes to them take effect on the next init.
 */
public class NcnnDetectorHelper {

    public static final String JCC_SEASON = "s14";

    /**
     * Detection score threshold, 0.6. It is passed to getDetectConfig together with the NMS IoU
     * threshold of 0.3.
     */
    public static float confidence = 0.6f;

    public static float iouConfidence = 0.3f;

    public static boolean useGpu = false;

    public static final String PARAM_NAME = "tft";

    public static final String MODEL_NAME = "tft_e";

    public static final String ID_NAME = "id_name";

    public static final String PARAM_NAME_SHOP_CARD = "tft_shop_card";

    public static final String MODEL_NAME_SHOP_CARD = "tft_e_shop_card";

    public static final String ID_NAME_SHOP_CARD = "id_name_shop_card";

    /**
     * Selects both the season folder under the model dir and the assets folder, e.g. jcc/s14/tft.
     */
    public static String season = JCC_SEASON;

    @NcnnDetector.InitType
    public static int getInitType() {
        // Only the three chequer files are checked here. getDecryptModelPath checks all six, and
        // if any is missing, init still falls back to assets.
        File paramFile = findFile(AppDirectories.getModelDir(), season, PARAM_NAME);
        File modelFile = findFile(AppDirectories.getModelDir(), season, MODEL_NAME);
        File idPathFile = findFile(AppDirectories.getModelDir(), season, ID_NAME);
        JccUtils.log(String.format("get init type of %s, [%s:%s], [%s:%s], [%s:%s]",
                season, PARAM_NAME, paramFile, MODEL_NAME, modelFile, ID_NAME, idPathFile));
        if (paramFile == null || modelFile == null || idPathFile == null)
            return NcnnDetector.INIT_ASSETS;
        JccUtils.log(String.format("init type is model file, md5 is %s", AppSettings.getInstance().getJccModelUpdateMd5()));
        return NcnnDetector.INIT_PATH_ENCRYPT;
    }

    @NonNull
    public static String[] getDecryptModelPath() {
        File paramFile = findFile(AppDirectories.getModelDir(), season, PARAM_NAME);
        File modelFile = findFile(AppDirectories.getModelDir(), season, MODEL_NAME);
        File idNamesFile = findFile(AppDirectories.getModelDir(), season, ID_NAME);

        File paramShopCardFile = findFile(AppDirectories.getModelDir(), season, PARAM_NAME_SHOP_CARD);
        File modelShopCardFile = findFile(AppDirectories.getModelDir(), season, MODEL_NAME_SHOP_CARD);
        File idNamesShopCardFile = findFile(AppDirectories.getModelDir(), season, ID_NAME_SHOP_CARD);

        // Either all six absolute paths or all six bare names are returned, never a mix.
        return paramFile != null && paramFile.exists() && modelFile != null && modelFile.exists() &&
                idNamesFile != null && idNamesFile.exists() &&
                paramShopCardFile != null && paramShopCardFile.exists() &&
                modelShopCardFile != null && modelShopCardFile.exists() &&
                idNamesShopCardFile != null && idNamesShopCardFile.exists() ?
                new String[]{paramFile.getAbsolutePath(), modelFile.getAbsolutePath(), idNamesFile.getAbsolutePath(),
                        paramShopCardFile.getAbsolutePath(), modelShopCardFile.getAbsolutePath(), idNamesShopCardFile.getAbsolutePath()}
                : new String[]{PARAM_NAME, MODEL_NAME, ID_NAME,
                PARAM_NAME_SHOP_CARD, MODEL_NAME_SHOP_CARD, ID_NAME_SHOP_CARD};
    }

    /**
     * Names that match among currentDir's entries are returned at once. The first directory named
     * targetDir is scanned one level deep and ends the search, with null if nothing there matches.
     * Example: findFile(modelDir, "s14", "tft") gives modelDir/s14/tft.
     */
    @Nullable
    public static File findFile(File currentDir, String targetDir, String targetFileName) {
        if (currentDir != null && currentDir.exists() && currentDir.isDirectory()) {
            File[] files = currentDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        if (StringUtils2.isEqual(file.getName(), targetFileName)) return file;
                        if (file.isDirectory()) {
                            if (StringUtils2.isEqual(file.getName(), targetDir)) {
                                File[] targetDirFiles = file.listFiles();
                                if (targetDirFiles != null) {
                                    for (File targetDirFile : targetDirFiles) {
                                        if (targetDirFile != null) {
                                            if (StringUtils2.isEqual(targetDirFile.getName(), targetFileName)) return targetDirFile;
                                        }
                                    }
                                }
                                return null;
                            }
                        }
                    }
                }
                for (File file : files) {
                    if (file != null && file.isDirectory()) {
                        File found = findFile(file, targetDir, targetFileName);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static String copyParamFilesToAppModuleCache(String source, String target) {
        InputStream in = null;
        OutputStream out = null;
        File dest = null;
        try {
            File cacheDir = AppDirectories.getModelCacheDir();
            // mkdir creates only the last level, so the parent directories must already exist.
            if (!cacheDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdir();
            }
            in = AppContextProvider.getContext().getAssets().open("jcc/" + season + "/" + source);
            dest = new File(cacheDir, target);
            out = new FileOutputStream(dest);
            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Throwable ignored) {
        } finally {
            CommonUtils.closeQuietly(in);
            CommonUtils.closeQuietly(out);
        }
        return dest != null ? dest.getAbsolutePath() : null;
    }

}
