/*
 * Runs one activation request for a stored key off the JavaFX thread. Each Task the Service
 * creates posts the app token and the key to pdfConverter/activationKey and parses the reply into
 * an ActivationVipBean. When HttpHelper.checkHttpCall rejects the call, the task yields null.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.responseBean.ActivationVipBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class ActivationVipTask extends Service<ActivationVipBean> {

    private static final Logger logger = Logger.getLogger(ActivationVipTask.class);

    private String key;

    public ActivationVipTask(String key){
        this.key = key;
    }

    @Override
    protected Task<ActivationVipBean> createTask() {
        return new Task<ActivationVipBean>() {
            @Override
            protected ActivationVipBean call() throws Exception {
                ActivationVipBean activationVipBean = null;

                HashMap<String, String> params = new HashMap<>();
                // The token is read from AppConfig when the task runs, not when the service is
                // built, so a restart picks up a token that changed in between.
                params.put("token", AppConfig.getConfig().getToken());
                params.put("key",key);
                HttpCall httpCall = HttpHelper.postNoBody("pdfConverter/activationKey", params);
                if (HttpHelper.checkHttpCall(httpCall)) {
                    String json = httpCall.getResult().getBody().toString();
                    logger.info(json);
                    activationVipBean = JsonUtil.parse(json, ActivationVipBean.class);
                }

                return activationVipBean;
            }
        };
    }
}
