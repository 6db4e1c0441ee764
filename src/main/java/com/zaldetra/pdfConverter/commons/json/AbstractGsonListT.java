/*
 * Parses a JSON array string into a List<T> using the element type a subclass supplies through
 * getT(), and returns null when parsing fails.
 */
package com.zaldetra.pdfConverter.commons.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public abstract class AbstractGsonListT<T> {
    protected abstract Type getT();

    public List<T> getListFromGson(String str) {
        try {
            // A new default Gson is created on every call.
            return new Gson().fromJson(str, getT());
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return null;
    }
}
