package com.zaldetra.pdfConverter.commons.okhttpsHelper;

import com.ejlchina.data.Array;
import com.ejlchina.data.Mapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

/**
 * GsonMapper
 */
public class GsonMapper implements Mapper {

    /**
     * Gson JsonObject adapted to the OkHttps Mapper interface.
     */
    private final JsonObject json;

    public GsonMapper(JsonObject json) {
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
    public Mapper getMapper(String key) {
        JsonElement subJson = json.get(key);
        // Returns null when the key is missing or its value is not an object.
        return subJson != null && subJson.isJsonObject() ? new GsonMapper(subJson.getAsJsonObject()) : null;
    }

    @Override
    public Array getArray(String key) {
        JsonElement subJson = json.get(key);
        return subJson != null && subJson.isJsonArray() ? new GsonArray(subJson.getAsJsonArray()) : null;
    }

    @Override
    public boolean getBool(String key) {
        JsonElement val = json.get(key);
        // A missing key, JSON null, an object or an array all give false. The string "yes" also
        // gives false.
        return val != null && val.isJsonPrimitive() ? val.getAsBoolean() : false;
    }

    @Override
    public int getInt(String key) {
        JsonElement val = json.get(key);
        // A missing key or a non-primitive value gives 0. A string primitive such as "12" is
        // parsed to 12. A non-numeric string throws.
        return val != null && val.isJsonPrimitive() ? val.getAsInt() : 0;
    }

    @Override
    public long getLong(String key) {
        JsonElement val = json.get(key);
        return val != null && val.isJsonPrimitive() ? val.getAsLong() : 0L;
    }

    @Override
    public float getFloat(String key) {
        JsonElement val = json.get(key);
        return val != null && val.isJsonPrimitive() ? val.getAsFloat() : 0F;
    }

    @Override
    public double getDouble(String key) {
        JsonElement val = json.get(key);
        return val != null && val.isJsonPrimitive() ? val.getAsDouble() : 0D;
    }

    @Override
    public String getString(String key) {
        JsonElement val = json.get(key);
        // Returns null for a missing key and for JSON null, so use has to tell the two apart.
        return val != null && val.isJsonPrimitive() ? val.getAsString() : null;
    }

    @Override
    public boolean has(String key) {
        // Also true when the key is present with a JSON null value.
        return json.has(key);
    }

    @Override
    public Set<String> keySet() {
        return json.keySet();
    }

    @Override
    public String toString() {
        return json.toString();
    }

}
