/*
 * Fetches the current user's info in the background. The Task posts the token held in AppConfig to
 * pdfConverter/getInfo and parses the reply into a GetUserInfoBean. When HttpHelper.checkHttpCall
 * rejects the call, it logs the call's error message and returns null.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.responseBean.GetUserInfoBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class GetUserInfoTask extends Service<GetUserInfoBean> {
    private static final Logger logger = Logger.getLogger(GetUserInfoTask.class);

    @Override
    protected Task<GetUserInfoBean> createTask() {
        return new Task<GetUserInfoBean>() {
            @Override
            protected GetUserInfoBean call() throws Exception {
                GetUserInfoBean getUserInfoBean = null;
                HashMap<String, String> params = new HashMap<>();
                // The token is read at run time, so each start or restart of the service uses
                // whatever token AppConfig holds then.
                params.put("token", AppConfig.getConfig().getToken());
                HttpCall httpCall = HttpHelper.postNoBody("pdfConverter/getInfo", params);
                if (HttpHelper.checkHttpCall(httpCall)) {
                    String json = httpCall.getResult().getBody().toString();
                    getUserInfoBean = JsonUtil.parse(json, GetUserInfoBean.class);
                } else {
                    logger.error(httpCall.getResult().getError().getMessage());
                }
                return getUserInfoBean;
            }
        };
    }
}
