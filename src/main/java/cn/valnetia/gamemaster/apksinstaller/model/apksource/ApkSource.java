package cn.valnetia.gamemaster.apksinstaller.model.apksource;

import java.io.InputStream;

/**
 * The APKs of one install, handed out one after another: nextApk moves to the next APK, and the
 * other calls describe the current one.
 */
public interface ApkSource extends AutoCloseable {

    boolean nextApk() throws Exception;

    InputStream openApkInputStream() throws Exception;

    /**
     * Length of the current APK in bytes, or -1 when unknown.
     */
    long getApkLength() throws Exception;

    String getApkName() throws Exception;

    @Override
    default void close() throws Exception {
    }
}
