/*
 * Registers this machine with the server in the background. The Task reads the device id, posts it
 * to pdfConverter/login and parses the reply into a StringBean. Without a device id it prompts the
 * user and sends nothing; a call that HttpHelper.checkHttpCall rejects is logged and yields null.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class DeviceInitInfoTask extends Service<StringBean> {
    private static final Logger logger = Logger.getLogger(DeviceInitInfoTask.class);

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                StringBean stringBean = null;
                HashMap<String, String> params = new HashMap<>();
                String deviceId = SystemInfoUtils.getDeviceId();
                // A null id stops the task before any request, so the caller gets null. The prompt
                // tells the user that device setup failed and only non-member features remain.
                if (deviceId == null) {
                    Prompt.prompt("设备初始化失败!只能使用非会员功能");
                    return null;
                }
                params.put("device", deviceId);
                HttpCall httpCall = HttpHelper.post("pdfConverter/login", params);
                if (HttpHelper.checkHttpCall(httpCall)) {
                    String json = httpCall.getResult().getBody().toString();
                    logger.info(json);
                    stringBean = JsonUtil.parse(json, StringBean.class);
                } else {
                    logger.error("DeviceInitInfoTask---------error!");
                }
                return stringBean;
            }
        };
    }
}
