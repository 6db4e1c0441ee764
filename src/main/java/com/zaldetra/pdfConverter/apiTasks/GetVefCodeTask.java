/*
 * Asks the server to send a verification code to a mail address or phone number. The Task uses the
 * account text to choose the parameter name and endpoint, then posts them with the device id. It
 * parses the reply into a StringBean, or logs and returns null when the call is rejected.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class GetVefCodeTask extends Service<StringBean> {
    private static final Logger logger = Logger.getLogger(GetVefCodeTask.class);

    private final String account;
    private final String deviceID;

    public GetVefCodeTask(String account, String deviceID) {
        this.account = account;
        this.deviceID = deviceID;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                StringBean stringBean = null;
                HashMap<String, String> params = new HashMap<>();
                boolean isEmail = account.contains("@");
                if (isEmail) {
                    params.put("mail", account);
                } else {
                    params.put("phoneNumber", account);
                }
                params.put("deviceID", deviceID);
                // Parameters go in the third argument with null as the second, unlike LoginTask,
                // which fills both maps.
                HttpCall httpCall = HttpHelper.post(isEmail ? "pdfConverter/email" : "pdfConverter/sms", null, params);
                if (HttpHelper.checkHttpCall(httpCall)) {
                    String json = httpCall.getResult().getBody().toString();
                    stringBean = JsonUtil.parse(json, StringBean.class);
                } else {
                    logger.error("获取验证码失败!");
                }
                return stringBean;
            }
        };
    }
}
