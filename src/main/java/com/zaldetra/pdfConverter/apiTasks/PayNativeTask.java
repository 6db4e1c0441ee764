/*
 * Requests a native payment order for a price option and parses the reply into a PayNativeBean.
 * The session token comes from the shared AppConfig, and the payment mode picks which of two
 * endpoints is called.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.responseBean.PayNativeBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class PayNativeTask extends Service<PayNativeBean> {

    private static final Logger logger = Logger.getLogger(PayNativeTask.class);
    private final long id;
    private final String email;
    private final int payModel; //缴费模式 0微信  1支付宝

    /**
     * Note the argument order: payment mode first, then the option id.
     */
    public PayNativeTask(int payModel,long id, String email) {
        this.payModel = payModel;
        this.id = id;
        this.email = email;
    }

    @Override
    protected Task<PayNativeBean> createTask() {
        return new Task<PayNativeBean>() {
            @Override
            protected PayNativeBean call() throws Exception {
                PayNativeBean payNativeBean = null;
                HashMap<String,String> params=new HashMap<>();
                // The token is read at task run time from global config, not captured when the
                // service is built.
                params.put("token", AppConfig.getConfig().getToken());
                params.put("type_id", String.valueOf(id));


                // Only 0 selects the WeChat endpoint; every other value, not just 1, goes to the
                // Alipay endpoint.
                HttpCall call = HttpHelper.get(payModel == 0 ? "payPdfConverter/wxPayNative" : "payPdfConverter/aliQcCodePay",params);
                // A failed HTTP check gives a null result rather than an exception, so callers
                // must handle null.
                if(HttpHelper.checkHttpCall(call)){
                    String json = call.getResult().getBody().toString();
                    payNativeBean = JsonUtil.parse(json,PayNativeBean.class);
                    return payNativeBean;
                }
                return null;
            }
        };
    }
}
