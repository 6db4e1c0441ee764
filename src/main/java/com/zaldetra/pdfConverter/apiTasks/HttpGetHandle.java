/*
 * Shared GET helper for the task classes. It sends the query parameters to a URL and, when
 * HttpHelper.checkHttpCall accepts the call, parses the body into cls. Otherwise it logs the URL
 * and parameters and returns null.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.responseBean.ResponseBase;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class HttpGetHandle {
    private static final Logger logger = Logger.getLogger(HttpGetHandle.class);

    @SuppressWarnings("unchecked")
    public static <T extends ResponseBase<?>> T get(String url, HashMap<String, ?> queryParams, Class<?> cls) {
        T bean = null;
        HttpCall httpCall = HttpHelper.get(url, queryParams);
        if (HttpHelper.checkHttpCall(httpCall)) {
            String json = httpCall.getResult().getBody().toString();
            // cls is not tied to T, so a mismatch only shows as a ClassCastException where the
            // caller assigns the result.
            bean = (T) JsonUtil.parse(json, cls);
        } else {
            logger.error("http request error!->" + url + "\r\n" + queryParams);
        }
        return bean;
    }
}
