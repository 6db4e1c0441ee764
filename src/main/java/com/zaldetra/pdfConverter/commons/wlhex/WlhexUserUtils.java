/*
 * Answers account questions from the cached AppConfig user info: whether the user is VIP or bound,
 * and how many formula OCR pages remain. It also formats timestamps as Chinese date text. VIP
 * means the stored expiry time is at or after the current time.
 */
package com.zaldetra.pdfConverter.commons.wlhex;

import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.doo.GetUserInfoResult;

import java.util.Calendar;
import java.util.Date;

public class WlhexUserUtils {
    public static boolean isVip(Date date) {
        // The comparison is inclusive, so an expiry equal to the current millisecond still counts
        // as VIP.
        if (date.getTime() >= getCurTimeLong()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 如果是Vip成员,则返回true
     */
    public static boolean isVip() {
        // Unlike isBind, this also requires a non-null token, so a bound account without a token
        // is never VIP.
        if (AppConfig.getConfig() == null ||
                AppConfig.getConfig().getGetUserInfoBean() == null ||
                AppConfig.getConfig().getToken() == null ||
                AppConfig.getConfig().getGetUserInfoBean().getUserAccount() == null) {
            return false;
        }
        return isVip(new Date(AppConfig.getConfig().getGetUserInfoBean().getVip_expire_date()));
    }

    public static boolean isBind() {
        if (AppConfig.getConfig() == null ||
                AppConfig.getConfig().getGetUserInfoBean() == null ||
                AppConfig.getConfig().getGetUserInfoBean().getUserAccount() == null) {
            return false;
        }
        return true;
    }

    /**
     * 获得当前时间
     */
    private static long getCurTimeLong() {
        return new Date().getTime();
    }

    /**
     * 获得时间,格式如下 年 月 日 时 分
     */
    public static String getWholeTime(long date) {
        // Uses indexes 0 to 4 of the detail array, so seconds are dropped.
        int[] times = getWholeDetail(date);
        return (new StringBuilder().append(times[0]).append("年").append(times[1]).append("月").append(times[2])
                .append("日").append("  ").append(times[3]).append("时").append(times[4]).append("分")
                .toString());
    }

    /**
     * 得到时间,格式如下：年，月，日，时，分，秒
     * @param time
     */
    public static int[] getWholeDetail(long time){
        Calendar mCalendar = Calendar.getInstance();
        // Uses the default time zone; MONTH is zero-based in Calendar, which is why 1 is added
        // below.
        mCalendar.setTimeInMillis(time);
        return new int[]{
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DAY_OF_MONTH),
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE),
                mCalendar.get(Calendar.SECOND) };
    }

    /**
     * Assumes the config holds a user info bean. With formula_pdf enabled and VIP status, unused
     * free pages are added to paid ones: a limit of 10, 3 used and 5 paid gives 12. Once used
     * reaches 10 or more, only the 5 paid pages remain.
     */
    public static int getCanUseCount() {
        GetUserInfoResult getUserInfoResult = AppConfig.getConfig().getGetUserInfoBean();
        if (getUserInfoResult.isFormula_pdf() && WlhexUserUtils.isVip()) {
            int count;
            if (AppConfig.FORMULA_OCR_FREE_PAGE_LIMIT > getUserInfoResult.getFormula_pdf_count()) {
                count = (AppConfig.FORMULA_OCR_FREE_PAGE_LIMIT - getUserInfoResult.getFormula_pdf_count()) + getUserInfoResult.getPay_formula_count();
            } else {
                count = getUserInfoResult.getPay_formula_count();
            }
            return count;
        } else {
            return getUserInfoResult.getPay_formula_count();
        }
    }
}
