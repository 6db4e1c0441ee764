/*
 * Builds OkHttps clients and sends POST and GET requests through them. create() sets the base URL
 * from the system property api.url, with a built-in default, registers Gson message conversion and
 * runs response callbacks on the JavaFX application thread. Each helper builds a fresh client with
 * create(), adds JSON body and URL parameters, then starts the request. The async helpers report
 * through an OnCallback, while the others return the HttpCall to the caller. checkHttpCall tells a
 * caller whether a call produced a result with a body.
 */
package com.zaldetra.pdfConverter.commons.http;

import com.ejlchina.okhttps.HTTP;
import com.ejlchina.okhttps.HttpCall;
import com.ejlchina.okhttps.HttpResult;
import com.ejlchina.okhttps.OnCallback;
import com.ejlchina.okhttps.internal.AsyncHttpTask;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.commons.okhttpsHelper.GsonMsgConvertor;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.responseBean.GetUserInfoBean;

import java.util.HashMap;

import javafx.application.Platform;

import org.apache.log4j.Logger;

public class HttpHelper {
    private final static Logger logger = Logger.getLogger(HttpHelper.class);
    private static final HashMap<String, String> DEFAULT_HEADER = new HashMap<String, String>();
    static {
        DEFAULT_HEADER.put("TEST_VALUE", "1");
    }

    /**
     * The property is read on every call, so setting api.url later changes only clients built
     * afterwards. Because callbacks go through Platform::runLater, handlers run on the FX thread
     * and may update UI but should not block.
     */
    public static HTTP create() {
        return HTTP.builder()
                .baseUrl(System.getProperty("api.url", "https://api.service.example:881/app/api/"))
                .addMsgConvertor(new GsonMsgConvertor())
                .callbackExecutor(Platform::runLater)
                .config(builder -> builder.addInterceptor(chain -> {
                    // The interceptor forwards each request unchanged.
                    return chain.proceed(chain.request());
                })).build();
    }

    /**
     * Posts the stored token to getInfo and passes the token from the reply to tokenRefresh. The
     * user info in AppConfig changes only when status is 1 and the account is not blank.
     */
    private static void requestTokenAndRefreshIfExpired(TokenRefresh tokenRefresh) {
        HttpHelper.create()
                .async("pdfConverter/getInfo")
                .skipSerialPreproc().addUrlPara("token", AppConfig.getConfig().getToken())
                .setOnResponse(result -> {
                    String res = result.getBody().toString();
                    final GetUserInfoBean userInfoBean = JsonUtil.parse(res, GetUserInfoBean.class);
                    if(userInfoBean.getStatus() == 1){
                        if(!StringUtils.isNullOrEmptyOrBlank(userInfoBean.getInfo().getUserAccount())){
                            AppConfig.getConfig().setGetUserInfoBean(userInfoBean.getInfo());
                        }
                    }
                    tokenRefresh.refToken(userInfoBean.getInfo().getToken());
                })
                .post();
    }

    /**
     * post提交
     * @param url url地址
     * @param urlParams url参数
     */
    public static void postNoBodyAsync(String url,HashMap<String,?> urlParams, OnCallback<HttpResult> callback) {
        // The body is null, but the four-argument postAsync still declares a JSON body type.
        postAsync(url,null,urlParams,callback);
    }

    public static void postAsync(String url,HashMap<String,?> bodyParams, OnCallback<HttpResult> callback) {
        postAsync(url,bodyParams,null,callback);
    }

    /**
     * Whatever the parameters, the body type is set to JSON. On any exception the callback is
     * invoked with null rather than a result, so every callback passed here must handle a null
     * HttpResult.
     */
    public static void postAsync(String url,HashMap<String,?> bodyParams,HashMap<String,?> urlParams, OnCallback<HttpResult> callback) {

        HTTP http = HttpHelper.create();
        final AsyncHttpTask async = http.async(url);
        async.bodyType("application/json");
        async.addBodyPara(bodyParams);
        async.addUrlPara(urlParams);
        async.setOnResponse(callback);
        async.setOnException(e -> callback.on(null));
        async.post();
    }

    public static HttpCall postNoBody(String url,HashMap<String,?> urlParams) {
        // This passes a null body, so post(url, body, urlParams) sets no body type and sends only
        // URL parameters.
        return post(url, null, urlParams);
    }

    public static HttpCall post(String url, HashMap<String,?> bodyParams) {
        HTTP http = HttpHelper.create();
        final AsyncHttpTask async = http.async(url);
        // This overload always declares a JSON body and adds no URL parameters.
        async.bodyType("application/json");
        async.addBodyPara(bodyParams);
        return async.post();
    }

    public static HttpCall post(String url, HashMap<String,?> bodyParams,HashMap<String,?> urlParams) {

        HTTP http = HttpHelper.create();
        final AsyncHttpTask async = http.async(url);
        // The JSON body and its type are added only for a non-empty map. For example, an empty
        // HashMap sends a POST with only URL parameters and no body type.
        if(bodyParams != null && bodyParams.size() != 0) {
            async.addBodyPara(bodyParams);
            async.bodyType("application/json");
        }

        async.addUrlPara(urlParams);
        return async.post();
    }

    public static HttpCall get(String url, HashMap<String,?> urlParams) {
        HTTP http = HttpHelper.create();
        final AsyncHttpTask async = http.async(url);
        async.addUrlPara(urlParams);
        return async.get();
    }

    // 检查响应
    public static boolean checkHttpCall(HttpCall call) {
        // Each link is checked in order, so a null call, a null result or a null body all give
        // false without throwing.
        if(call != null && call.getResult() != null && call.getResult().getBody() != null) {
            return true;
        }
        return false;
    }


    /**
     * The token found in the getInfo reply is passed to this callback.
     */
    interface TokenRefresh{
        void refToken(String token);
    }
}
