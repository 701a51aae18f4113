/*
 * Describes one launchable installed app by uid, package name and label, with a settable flag that
 * marks the app itself. fromJson builds one such entry from a JsonReader positioned at the start
 * of that entry's object.
 */
package com.dalvolin.common.intf;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * An app installed on the phone that can be started from the launcher.
 */
public class InstalledApplication {

    public final int uid;
    @NonNull
    public final String packageName;
    @NonNull
    public final String appName;
    /** This app itself. */
    private boolean self;

    public InstalledApplication(int uid, @NonNull String packageName, @NonNull String appName) {
        this.uid = uid;
        this.packageName = packageName;
        this.appName = appName;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /** One entry of an app list: {"uid": int, "packageName": string, "appName": string}. */
    @NonNull
    public static InstalledApplication fromJson(@NonNull JsonReader reader) throws IOException {
        // Defaults apply to absent keys: an entry {} yields uid 0 and empty package and app names.
        int uid = 0;
        String packageName = "";
        String appName = "";
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "uid":
                    uid = reader.nextInt();
                    break;
                case "packageName":
                    packageName = reader.nextString();
                    break;
                case "appName":
                    appName = reader.nextString();
                    break;
                default:
                    // Unknown keys are skipped whole, nested values included, so extra fields
                    // don't break parsing.
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace, leaving the reader at the next array element or at the end
        // of the enclosing array.
        reader.endObject();
        return new InstalledApplication(uid, packageName, appName);
    }
}
