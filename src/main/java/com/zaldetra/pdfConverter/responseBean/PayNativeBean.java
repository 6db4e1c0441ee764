/*
 * Server response for a pay order; its info carries an order number and a pay text, and both
 * fields have getters only.
 */
package com.zaldetra.pdfConverter.responseBean;

public class PayNativeBean extends ResponseBase<PayNativeBean.PayNativeInfo> {

    public static class PayNativeInfo {
        private String orderNo;
        private String payInfo;

        public String getOrderNo() {
            return orderNo;
        }

        public String getPayInfo() {
            return payInfo;
        }
    }
}
