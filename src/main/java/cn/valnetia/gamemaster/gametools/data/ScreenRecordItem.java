package cn.valnetia.gamemaster.gametools.data;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * A recorded or cut video file in the game moments list.
 */
public class ScreenRecordItem {
    @NonNull
    private final File file;

    public ScreenRecordItem(@NonNull File file) {
        this.file = file;
    }

    public String getFileName() {
        return file.getName();
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public long getSizeBytes() {
        return file.length();
    }
}
