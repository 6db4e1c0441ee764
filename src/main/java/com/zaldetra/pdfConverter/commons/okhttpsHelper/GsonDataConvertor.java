/*
 * Converts between JSON streams and Java objects with Gson, for use by OkHttps. Parsed results
 * come back as GsonMapper and GsonArray wrappers, as beans or as lists. Outgoing objects are
 * serialized to JSON bytes in the requested charset.
 */
package com.zaldetra.pdfConverter.commons.okhttpsHelper;

import com.ejlchina.data.DataConvertor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基于Gson的数据转换器
 */
public class GsonDataConvertor implements DataConvertor {

    /**
     * The Gson instance can be replaced through setGson, which affects only conversions made after
     * that call.
     */
    private Gson gson;

    public GsonDataConvertor() {
        this(new Gson());
    }

    public GsonDataConvertor(Gson gson) {
        this.gson = gson;
    }

    @Override
    public GsonMapper toMapper(InputStream in, Charset charset) {
        // The whole stream is read, decoded with the given charset, as a single JSON object.
        return new GsonMapper(gson.fromJson(new InputStreamReader(in, charset), JsonObject.class));
    }

    @Override
    public GsonArray toArray(InputStream in, Charset charset) {
        return new GsonArray(gson.fromJson(new InputStreamReader(in, charset), JsonArray.class));
    }

    public byte[] serialize(Object object, Charset charset) {
        // The wrappers are written from their toString JSON text. Passing them to gson.toJson
        // would serialize the wrapper object itself, not the JSON it holds.
        if (object instanceof GsonMapper || object instanceof GsonArray) {
            return object.toString().getBytes(charset);
        }
        return gson.toJson(object).getBytes(charset);
    }

    public <T> T toBean(Type type, InputStream in, Charset charset) {
        // This takes a full Type, so generic targets such as a parameterized List can be parsed.
        return gson.fromJson(new InputStreamReader(in, charset), type);
    }

    @Override
    public <T> List<T> toList(Class<T> type, InputStream in, Charset charset) {
        // The JSON is parsed as a T[] through TypeToken.getArray and then copied into an
        // ArrayList, so the caller receives a mutable list.
        T[] beans = gson.fromJson(new InputStreamReader(in, charset), TypeToken.getArray(type).getType());
        List<T> list = new ArrayList<>();
        Collections.addAll(list, beans);
        return list;
    }

    public Gson getGson() {
        return gson;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

}
