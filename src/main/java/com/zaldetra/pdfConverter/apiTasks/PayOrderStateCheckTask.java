/*
 * Polls the server for an order's payment state until it reports paid or the service is cancelled.
 * Each round sends the same token and order number, and a failed request is simply retried after
 * the wait.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.HttpCall;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.responseBean.BoolBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class PayOrderStateCheckTask extends Service<BoolBean> {

    private static final Logger logger = Logger.getLogger(PayOrderStateCheckTask.class);
    private final String orderNumber;
    private final int interval; //查询订单状态的间隔时间，单位毫秒

    public PayOrderStateCheckTask(String orderNumber, int interval) {
        this.orderNumber = orderNumber;
        this.interval = interval;
    }

    @Override
    protected Task<BoolBean> createTask() {
        return new Task<BoolBean>() {
            @Override
            protected BoolBean call() throws Exception {
                BoolBean boolBean = null;
                HashMap<String,String> params=new HashMap<>();
                params.put("token", AppConfig.getConfig().getToken());
                params.put("order_ns", String.valueOf(orderNumber));

                // The loop has no attempt limit; it only stops on a paid reply or cancellation, in
                // which case null is returned.
                while (!isCancelled()){
                    HttpCall call = HttpHelper.get("payPdfConverter/CheckOrderState",params);
                    if(HttpHelper.checkHttpCall(call)){
                        String json = call.getResult().getBody().toString();
                        boolBean = JsonUtil.parse(json,BoolBean.class);
                        // An unpaid reply just falls through to the sleep and the next poll.
                        if(boolBean.getInfo()){
                            return boolBean; //如果info为false表示未支付，为true表示已支付
                        }
                    }
                    // The sleep runs after both unpaid replies and failed requests, so interval
                    // also paces retries; with 2000 a request starts at most about every two
                    // seconds plus request time. Cancelling a JavaFX Service interrupts the worker
                    // thread, which ends a sleep early.
                    Thread.sleep(interval);
                }
                return null;
            }
        };
    }
}
