/*
 * Describes a content Uri as a package file. The name and the length each come from a fresh
 * resolver query, falling back to the Uri's last path segment or -1, and the stream comes from the
 * resolver.
 */
package cn.valnetia.gamemaster.apksinstaller.model.filedescriptor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A package file behind a content Uri; name and size come from the provider when it has them.
 */
public class UriItem implements FileDescriptorItem {

    private final Context context;
    private final Uri uri;

    public UriItem(Context context, Uri uri) {
        // Only the application context is kept, so an item that lives long holds no Activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public String name() {
        // The try-with-resources block closes the cursor; a null cursor or an empty result falls
        // through to the last path segment, which can itself be null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    @Override
    public InputStream open() throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // ContentResolver returns null when the provider fails, so that case becomes an
        // IOException naming the Uri.
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    @Override
    public long length() {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // A null SIZE value means the provider does not know the size, which is reported as
            // -1.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
