package com.dalvolin.common;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * A value that writes itself as one JSON value.
 */
public interface JsonSerializable {

    void writeJson(JsonWriter writer) throws IOException;
}
