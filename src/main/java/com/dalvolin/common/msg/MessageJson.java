/*
 * Offers two static JSON helpers for messages: one pulls the nested id out of a serialized object,
 * the other writes an Identifiable's integer id under a given name.
 */
package com.dalvolin.common.msg;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.dalvolin.common.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class MessageJson {

    /**
     * Returns the string under id inside the top-level id object, e.g. {"id":{"id":"abc"}} gives
     * abc; returns null for empty input, a missing key or any read or parse error, and the reader
     * is closed on every path.
     */
    static String parseId(byte[] jsonBytes) {
        if (jsonBytes == null || jsonBytes.length == 0) {
            return null;
        }
        JsonReader in = new JsonReader(new InputStreamReader(new ByteArrayInputStream(jsonBytes)));
        try {
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if ("id".equals(name)) {
                    in.beginObject();
                    while (in.hasNext()) {
                        name = in.nextName();
                        if ("id".equals(name)) {
                            return in.nextString();
                        }
                        in.skipValue();
                    }
                    in.endObject();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return null;
        } catch (IOException ignored) {
            return null;
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            CommonUtils.close(in);
        }
    }

    static void writeIdField(JsonWriter out, String attributeName, Identifiable value) throws IOException {
        // A null value writes neither name nor value, so the key is absent rather than null.
        if (value != null) {
            out.name(attributeName);
            out.value(value.getId());
        }
    }

}
