/*
 * Places a purchase request off the JavaFX thread. The Task posts type, count and token as text
 * parameters to pdfConverterCount/ali_pay_count and parses the reply into a StringBean. It returns
 * null when HttpHelper.checkHttpCall rejects the call.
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

public class BuyServiceTask extends Service<StringBean> {

    private static final Logger logger = Logger.getLogger(BuyServiceTask.class);

    private final int type;
    private final int count;
    private final String token;

    public BuyServiceTask(int type, int count, String token) {
        this.type = type;
        this.count = count;
        this.token = token;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                StringBean stringBean = null;
                HashMap<String, String> params = new HashMap<>();
                // Numbers go out as decimal text, so type 1 and count 3 are sent as "1" and "3".
                params.put("type", String.valueOf(type));
                params.put("count", String.valueOf(count));
                // String.valueOf sends a null token as the four-letter text null.
                params.put("token", String.valueOf(token));

                HttpCall httpCall = HttpHelper.postNoBody("pdfConverterCount/ali_pay_count", params);
                if (HttpHelper.checkHttpCall(httpCall)) {
                    String json = httpCall.getResult().getBody().toString();
                    logger.info(json);
                    stringBean = JsonUtil.parse(json, StringBean.class);
                }
                return stringBean;
            }
        };
    }
}
