/*
 * Abstraction over a file-system location, offering queries, child lookup, whole-file reads and
 * opening streams. Implementations may return null from read and readBytes when the content can't
 * be returned whole, and from getChildren when no listing is available.
 */
package com.dalvolin.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileEntry {

    String getAbsolutePath();

    @NonNull
    FileEntry getChild(String relativePath);

    boolean isDirectory();

    boolean isFile();

    boolean delete();

    boolean exists();

    String getName();

    @Nullable
    Iterable<FileEntry> getChildren();

    @Nullable
    byte[] read() throws IOException;

    @Nullable
    byte[] readBytes(int maxLength) throws IOException;

    @NonNull
    InputStream openInput() throws IOException;

    @NonNull
    OutputStream openOutput() throws IOException;

    @NonNull
    OutputStream openAppend() throws IOException;

}
