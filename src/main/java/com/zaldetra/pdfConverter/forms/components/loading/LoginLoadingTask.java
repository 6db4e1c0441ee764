/*
 * Runs an email-code login as a JavaFX Service. Each task made by createTask waits one second,
 * then posts the email, device id and token to pdfConverter/tokenRegisterEmail without waiting for
 * the reply. On status 1 the returned info replaces the token in the shared AppConfig and the main
 * form is shown. Any other status only logs the response data.
 */
package com.zaldetra.pdfConverter.forms.components.loading;

import com.ejlchina.okhttps.HTTP;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class LoginLoadingTask extends Service<StringBean> {
    private static final Logger logger = Logger.getLogger(LoginLoadingTask.class);
    private final String email;
    private final String emailCode;
    private final String deviceId;
    private final String token;

    public LoginLoadingTask(String email, String emailCode, String deviceId, String token) {
        this.email = email;
        this.emailCode = emailCode;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    protected Task<StringBean> createTask() {
        // The task's value is always null, so the result never reaches the Service; the response
        // callback applies it instead.
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                HTTP http = HttpHelper.create();
                Thread.sleep(1000);
                // emailCode goes in the URL while the other values go in the JSON body. Because
                // the request is async, call returns before the callback below runs.
                http.async("pdfConverter/tokenRegisterEmail")
                        .bodyType("application/json")
                        .addUrlPara("emailCode", emailCode)
                        .addBodyPara("device", deviceId)
                        .addBodyPara("email", email)
                        .addBodyPara("token", token)
                        .setOnResponse(res -> {
                            String str = res.getBody().toString();
                            // the response body carries the session token, so it is not logged
                            logger.info("tokenRegisterEmail response received");
                            StringBean stringBean = JsonUtil.parse(str, StringBean.class);
                            // Only status 1 counts as success; any other status leaves the stored
                            // token unchanged.
                            if (stringBean.getStatus() == 1) {
                                AppConfig.getConfig().setToken(stringBean.getInfo());
                                Main.getMain().showMainForm();
                            } else {
                                logger.error(stringBean.getData());
                            }
                        })
                        .setOnException(e -> e.printStackTrace())
                        .post();
                return null;
            }
        };
    }
}
