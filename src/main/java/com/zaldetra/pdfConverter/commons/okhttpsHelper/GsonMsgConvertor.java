/*
 * Plugs the Gson data convertor into OkHttps as its JSON message convertor and states the media
 * type it handles.
 */
package com.zaldetra.pdfConverter.commons.okhttpsHelper;

import com.ejlchina.okhttps.ConvertProvider;
import com.ejlchina.okhttps.MsgConvertor;
import com.google.gson.Gson;

/**
 * 基于Gson的消息转换器
 */
public class GsonMsgConvertor extends GsonDataConvertor implements MsgConvertor, ConvertProvider {


    public GsonMsgConvertor() {
        super();
    }

    public GsonMsgConvertor(Gson gson) {
        super(gson);
    }

    @Override
    public String mediaType() {
        // The {charset} part is a placeholder filled in with the request charset.
        return "application/json; charset={charset}";
    }

    @Override
    public MsgConvertor getConvertor() {
        // Each call returns a new convertor with a default Gson, not the one passed to the
        // constructor.
        return new GsonMsgConvertor();
    }

}
