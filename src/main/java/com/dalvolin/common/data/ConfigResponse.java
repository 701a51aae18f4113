package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One portal config as downloaded or cached: the server's ETag, the time it was fetched, the API
 * version it was fetched with, and the body.
 */
public class ConfigResponse {

    @Nullable
    public final String etag;
    public final long time;
    @Nullable
    public final String version;
    @Nullable
    public final byte[] data;

    /** Set when the body was just downloaded (not answered by 304 from the cache). */
    public boolean isNewData;
    /** Set when the body is the persisted copy. */
    public boolean fromCache;

    public ConfigResponse(@Nullable String etag, long time, @Nullable String version, @Nullable byte[] data) {
        this.etag = etag;
        this.time = time;
        this.version = version;
        this.data = data;
    }

    @Nullable
    public String getEtag() {
        return etag;
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    @Nullable
    public byte[] getData() {
        return data;
    }

    public int getDataSize() {
        return data == null ? 0 : data.length;
    }

    /** Writes the response in the form readFrom reads, and closes the stream. */
    public void writeTo(@NonNull OutputStream outputStream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(outputStream)) {
            out.writeUTF(etag == null ? "" : etag);
            out.writeLong(time);
            out.writeUTF(version == null ? "" : version);
            out.writeInt(data == null ? -1 : data.length);
            if (data != null) {
                out.write(data);
            }
        }
    }

    @NonNull
    public static ConfigResponse readFrom(@NonNull InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        String etag = in.readUTF();
        long time = in.readLong();
        String version = in.readUTF();
        int length = in.readInt();
        byte[] data = null;
        if (length >= 0) {
            data = new byte[length];
            in.readFully(data);
        }
        return new ConfigResponse(etag, time, version, data);
    }
}
