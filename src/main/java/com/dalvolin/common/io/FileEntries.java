/*
 * Factory for FileEntry objects. wrap backs an entry with a real java.io.File, while wrapPath
 * returns a placeholder that only carries a path string and reports itself as absent. File-backed
 * entries create missing parent directories in getChild, read whole files into a byte array with
 * an optional size cap, and list children through an iterable that wraps each File as it is
 * reached. Placeholder entries throw FileNotFoundException from every read or stream call, and
 * return false or null from every query.
 */
package com.dalvolin.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class FileEntries {

    private FileEntries() {
    }

    @NonNull
    public static FileEntry wrap(@NonNull final File file) {
        return new FileEntryImpl(file);
    }

    @NonNull
    public static FileEntry wrapPath(final String path) {
        return new PathEntry(path);
    }

    /**
     * Path-only entry that never touches the file system. getName and getAbsolutePath both return
     * the raw string.
     */
    private static class PathEntry implements FileEntry {

        private final String path;

        private PathEntry(String path) {
            this.path = path;
        }

        @Override
        public String getAbsolutePath() {
            return path;
        }

        @NonNull
        @Override
        public FileEntry getChild(String name) {
            // Joins with a slash without checking for one already there, so "a/" and "b" give
            // "a//b". The result is another placeholder.
            return new PathEntry(String.format("%s/%s", path, name));
        }

        @Override
        public boolean isDirectory() {
            return false;
        }

        @Override
        public boolean isFile() {
            return false;
        }

        @Override
        public boolean delete() {
            return false;
        }

        @Override
        public boolean exists() {
            return false;
        }

        @Override
        public String getName() {
            return path;
        }

        @Nullable
        @Override
        public Iterable<FileEntry> getChildren() {
            // Null, matching what FileEntryImpl returns when a listing fails, so callers must
            // handle it.
            return null;
        }

        @Override
        public @Nullable byte[] read() throws IOException {
            throw new FileNotFoundException();
        }

        @Nullable
        @Override
        public byte[] readBytes(int maxLength) throws IOException {
            throw new FileNotFoundException();
        }

        @NonNull
        @Override
        public InputStream openInput() throws IOException {
            throw new FileNotFoundException();
        }

        @NonNull
        @Override
        public OutputStream openOutput() throws IOException {
            throw new FileNotFoundException();
        }

        @NonNull
        @Override
        public OutputStream openAppend() throws IOException {
            throw new FileNotFoundException();
        }
    }


    private static class FileEntryImpl implements FileEntry {

        private static class FileArrayIterable implements Iterable<FileEntry> {

            /**
             * Non-static inner class, so it reads the enclosing iterable's array. Its index starts
             * at zero.
             */
            private class FileArrayIterator implements Iterator<FileEntry> {

                private int index;

                @Override
                public boolean hasNext() {
                    return index < mFiles.length;
                }

                @Override
                public FileEntry next() {
                    // Callers must check hasNext first, because past the end the array access
                    // throws ArrayIndexOutOfBoundsException.
                    return new FileEntryImpl(mFiles[index++]);
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            }

            @NonNull
            private final File[] mFiles;

            FileArrayIterable(@NonNull File[] files) {
                mFiles = files;
            }

            @NonNull
            @Override
            public Iterator<FileEntry> iterator() {
                return new FileArrayIterator();
            }

        }

        @NonNull
        private final File mFile;

        FileEntryImpl(@NonNull final File file) {
            mFile = file;
        }

        @Override
        public String getAbsolutePath() {
            return mFile.getAbsolutePath();
        }

        @NonNull
        @Override
        public FileEntry getChild(final String name) {
            // Creates the directory chain for this entry when it is missing or is not a directory,
            // so the child can then be written. The mkdirs result is not checked, and if a plain
            // file already sits here it stays a file.
            if (!mFile.exists() || !mFile.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                mFile.mkdirs();
            }
            return new FileEntryImpl(new File(mFile, name));
        }

        @Override
        public boolean isDirectory() {
            return mFile.isDirectory();
        }

        @Override
        public boolean isFile() {
            return mFile.isFile();
        }

        @Override
        public boolean delete() {
            return mFile.delete();
        }

        @Override
        public boolean exists() {
            return mFile.exists();
        }

        @Override
        public String getName() {
            return mFile.getName();
        }

        @Nullable
        @Override
        public byte[] read() throws IOException {
            // Zero turns off the size cap in readBytes.
            return readBytes(0);
        }

        @Nullable
        @Override
        public byte[] readBytes(int maxLength) throws IOException {
            // The length is cast to int, so this method assumes files shorter than 2 GiB. A cap of
            // zero or less means no limit. With a cap of 100, a 150-byte file returns null without
            // being opened. A missing file makes the FileInputStream constructor throw
            // FileNotFoundException.
            int fileLength = (int) mFile.length();
            if (maxLength > 0 && fileLength > maxLength) {
                return null;
            }
            InputStream inputStream = new FileInputStream(mFile);
            try {
                byte[] buffer = new byte[fileLength];
                int readCount = inputStream.read(buffer);
                // A single read call must fill the buffer. A short read returns null rather than a
                // partial array, while an empty file returns an empty array. The stream is closed
                // in finally on every path.
                if (readCount != fileLength) {
                    return null;
                }
                return buffer;
            } finally {
                CommonUtils.closeQuietly(inputStream);
            }
        }

        @Nullable
        @Override
        public Iterable<FileEntry> getChildren() {
            // listFiles returns null when this entry is not a directory or an I/O error occurs,
            // and that null is passed on.
            File[] files = mFile.listFiles();
            if (files == null) {
                return null;
            }
            return new FileArrayIterable(files);
        }

        @NonNull
        @Override
        public InputStream openInput() throws IOException {
            return new FileInputStream(mFile);
        }

        @NonNull
        @Override
        public OutputStream openOutput() throws IOException {
            // Truncates any existing content; openAppend writes after it instead.
            return new FileOutputStream(mFile);
        }

        @NonNull
        @Override
        public OutputStream openAppend() throws IOException {
            return new FileOutputStream(mFile, true);
        }
    }

}
