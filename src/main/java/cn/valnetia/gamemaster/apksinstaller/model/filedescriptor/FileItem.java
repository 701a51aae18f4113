/*
 * Adapts a File to the package-file interface; the name, the length and a fresh stream are each
 * read from the file system on every call.
 */
package cn.valnetia.gamemaster.apksinstaller.model.filedescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A package file on the file system.
 */
public class FileItem implements FileDescriptorItem {

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    @Override
    public String name() {
        return file.getName();
    }

    @Override
    public InputStream open() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public long length() {
        // File.length() returns 0, not -1, when the file is missing or cannot be read.
        return file.length();
    }
}
