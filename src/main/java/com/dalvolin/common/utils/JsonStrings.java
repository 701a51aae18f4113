/*
 * Reads one JSON value per call from an android.util.JsonReader and writes named members to a
 * JsonWriter. Each reader method peeks first and consumes exactly one value, so callers can use
 * them inside their own object loops. JSON null maps to null, 0 or false instead of throwing.
 * Containers read as text are rebuilt as org.json objects by a recursive readValue and printed
 * back.
 */
package com.dalvolin.common.utils;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Null-tolerant reads and writes of single JSON values with android.util.JsonReader/JsonWriter.
 */
public final class JsonStrings {

    private JsonStrings() {
    }

    /**
     * null for a JSON null; numbers and booleans as their text.
     */
    public static String readString(JsonReader reader) throws IOException {
        // Only peeked, so whichever next* call follows consumes the whole value.
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Needed because nextString accepts only string and number tokens; a boolean becomes
        // "true" or "false".
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(reader.nextBoolean());
        }
        return reader.nextString();
    }

    /**
     * 0 for a JSON null.
     */
    public static int readInt(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            // nextNull must consume the null, or the token would remain for the caller's next
            // read.
            reader.nextNull();
            return 0;
        }
        return reader.nextInt();
    }

    /**
     * false for a JSON null; "true"/"1" strings and non-zero numbers count as true.
     */
    public static boolean readBoolean(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        }
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return false;
        }
        String text = reader.nextString();
        // Worked cases: string "1" and number 1 pass the "1" test; number 2.5 parses non-zero and
        // gives true, 0.0 gives false; string "2" gives false because the numeric test covers
        // NUMBER tokens only.
        return "true".equalsIgnoreCase(text) || "1".equals(text) || (token == JsonToken.NUMBER && Double.parseDouble(text) != 0);
    }

    /**
     * Any value as text: objects and arrays as their JSON, scalars as readString does.
     */
    public static String readValueAsString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        // Containers go through readValue because nextString cannot take them.
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            return String.valueOf(readValue(reader));
        }
        return readString(reader);
    }

    private static Object readValue(JsonReader reader) throws IOException {
        try {
            switch (reader.peek()) {
                case BEGIN_OBJECT:
                    JSONObject object = new JSONObject();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // The recursion consumes each member's whole value, however deeply nested,
                        // before the next name is read.
                        object.put(reader.nextName(), readValue(reader));
                    }
                    reader.endObject();
                    return object;
                case BEGIN_ARRAY:
                    JSONArray array = new JSONArray();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        array.put(readValue(reader));
                    }
                    reader.endArray();
                    return array;
                case BOOLEAN:
                    return reader.nextBoolean();
                case NUMBER:
                    String number = reader.nextString();
                    // Integer text becomes Long, text with a fraction or exponent becomes Double:
                    // "12" gives 12L, "1.5" gives 1.5, "1e3" gives 1000.0.
                    return number.contains(".") || number.contains("e") || number.contains("E")
                            ? (Object) Double.parseDouble(number) : (Object) Long.parseLong(number);
                case NULL:
                    reader.nextNull();
                    // JSONObject.NULL rather than Java null, because JSONObject.put with null
                    // removes the key and the member would vanish from the printed text.
                    return JSONObject.NULL;
                default:
                    return reader.nextString();
            }
        } catch (JSONException e) {
            // JSONObject.put throws JSONException, for instance for a non-finite double; wrapping
            // it leaves IOException as the only checked exception callers handle.
            throw new IOException(e);
        }
    }

    public static void writeString(JsonWriter writer, String name, String value) throws IOException {
        writer.name(name).value(value);
    }

    /**
     * The item's object; null for null.
     */
    public static void writeObject(JsonWriter writer, String name, JsonSerializable item) throws IOException {
        writer.name(name);
        if (item == null) {
            writer.nullValue();
        } else {
            // The name is already written, so writeJson must write exactly one value.
            item.writeJson(writer);
        }
    }

    /**
     * An array of the items; an empty array for null.
     */
    public static void writeIterable(JsonWriter writer, String name, Iterable<? extends JsonSerializable> items) throws IOException {
        writer.name(name).beginArray();
        if (items != null) {
            for (JsonSerializable item : items) {
                // Elements must be non-null, since writeJson is called on each one.
                item.writeJson(writer);
            }
        }
        writer.endArray();
    }
}
