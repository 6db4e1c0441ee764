/*
 * Works out how many formula conversions the current user may still run: VIP users with
 * formula_pdf enabled get an allowance of 10 on top of their paid count.
 */
package com.zaldetra.pdfConverter.commons.wlhex;

import com.zaldetra.pdfConverter.commons.TimeUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.doo.GetUserInfoResult;

public class UserInfoUtils {

    public static int getCanUseCount() {
        GetUserInfoResult getUserInfoResult = AppConfig.getConfig().getGetUserInfoBean();
        if (getUserInfoResult.isFormula_pdf() && TimeUtil.isVip()) {
            int count;
            // A formula_pdf_count of 3 with 5 paid gives 10 - 3 + 5 = 12; at 10 or more only the
            // paid count is left.
            if (10 > getUserInfoResult.getFormula_pdf_count()) {
                count = 10 - getUserInfoResult.getFormula_pdf_count() + getUserInfoResult.getPay_formula_count();
            } else {
                count = getUserInfoResult.getPay_formula_count();
            }
            return count;
        } else {
            return getUserInfoResult.getPay_formula_count();
        }
    }
}
