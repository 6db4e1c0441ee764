/*
 * Logs in or registers with a verification code in the background. The Task puts the device, the
 * token and the mail address or phone number in one map, and the code in another. It posts both to
 * an endpoint chosen by the account text and parses the reply into a StringBean, returning null
 * when HttpHelper.checkHttpCall rejects the call.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class LoginTask extends Service<StringBean> {
    private final String vefCode;
    private final String account;
    private final String device;
    private final String token;

    public LoginTask(String account, String vefCode, String device, String token) {
        this.vefCode = vefCode;
        this.account = account;
        this.device = device;
        this.token = token;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                StringBean stringBean = null;
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> urlParams = new HashMap<>();
                boolean isEmail = account.contains("@");
                params.put("device", device);
                if (isEmail) {
                    urlParams.put("emailCode", vefCode);
                    params.put("email", account);
                } else {
                    urlParams.put("smsCode", vefCode);
                    params.put("phone", account);
                }
                params.put("token", token);
                // params is passed as the second argument and urlParams, holding only the code, as
                // the third.
                HttpCall httpCall = HttpHelper.post(isEmail ? "pdfConverter/tokenRegisterEmail" : "pdfConverter/takePhoneRegister", params, urlParams);
                if (HttpHelper.checkHttpCall(httpCall)) {
                    String json = httpCall.getResult().getBody().toString();
                    stringBean = JsonUtil.parse(json, StringBean.class);
                }
                return stringBean;
            }
        };
    }
}
