package cn.valnetia.gamemaster.apksinstaller.model.filedescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * One package file to install, read from wherever it is kept.
 */
public interface FileDescriptorItem {

    String name() throws IOException;

    InputStream open() throws IOException;

    /**
     * The length in bytes, or -1 when it cannot be known in advance.
     */
    long length() throws IOException;
}
