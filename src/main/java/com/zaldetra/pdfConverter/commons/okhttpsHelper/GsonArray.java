/*
 * Exposes a Gson JsonArray through the OkHttps Array interface for reads by index. Nested objects
 * and arrays come back wrapped as GsonMapper and GsonArray. The scalar getters return false, 0 or
 * null when an element is not a JSON primitive.
 */
package com.zaldetra.pdfConverter.commons.okhttpsHelper;

import com.ejlchina.data.Array;
import com.ejlchina.data.Mapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * GsonArray
 */
public class GsonArray implements Array {

    /**
     * This holds the reference passed in, so later changes to that JsonArray show through this
     * wrapper.
     */
    private final JsonArray json;

    public GsonArray(JsonArray json) {
        this.json = json;
    }

    @Override
    public int size() {
        return json.size();
    }

    @Override
    public boolean isEmpty() {
        return json.size() == 0;
    }

    @Override
    public Mapper getMapper(int i) {
        JsonElement subJson = json.get(i);
        // Returns null when the element is not an object, for example a number, an array or JSON
        // null.
        return subJson != null && subJson.isJsonObject() ? new GsonMapper(subJson.getAsJsonObject()) : null;
    }

    @Override
    public Array getArray(int i) {
        JsonElement subJson = json.get(i);
        return subJson != null && subJson.isJsonArray() ? new GsonArray(subJson.getAsJsonArray()) : null;
    }

    @Override
    public boolean getBool(int i) {
        JsonElement val = json.get(i);
        // A JSON null element is a JsonNull, which is not a primitive, so it yields the default. A
        // primitive is converted by Gson, which parses strings, so the text "true" gives true.
        return val != null && val.isJsonPrimitive() ? val.getAsBoolean() : false;
    }

    @Override
    public int getInt(int i) {
        JsonElement val = json.get(i);
        // Gson parses a string primitive, so "12" gives 12, but "x" throws NumberFormatException
        // rather than returning 0.
        return val != null && val.isJsonPrimitive() ? val.getAsInt() : 0;
    }

    @Override
    public long getLong(int i) {
        JsonElement val = json.get(i);
        return val != null && val.isJsonPrimitive() ? val.getAsLong() : 0L;
    }

    @Override
    public float getFloat(int i) {
        JsonElement val = json.get(i);
        return val != null && val.isJsonPrimitive() ? val.getAsFloat() : 0F;
    }

    @Override
    public double getDouble(int i) {
        JsonElement val = json.get(i);
        return val != null && val.isJsonPrimitive() ? val.getAsDouble() : 0D;
    }

    @Override
    public String getString(int i) {
        JsonElement val = json.get(i);
        return val != null && val.isJsonPrimitive() ? val.getAsString() : null;
    }

    @Override
    public String toString() {
        // The result is the compact JSON text, which GsonDataConvertor.serialize writes out
        // directly.
        return json.toString();
    }

}
