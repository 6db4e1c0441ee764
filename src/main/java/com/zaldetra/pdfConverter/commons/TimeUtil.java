/*
 * Checks whether the stored user's VIP period is still running and turns epoch milliseconds into
 * local calendar fields or a display string. The no-argument isVip reads the shared AppConfig user
 * info and passes its expiry to the Date overload.
 */
package com.zaldetra.pdfConverter.commons;

import com.zaldetra.pdfConverter.config.AppConfig;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static boolean isVip(Date shouldExpiredDate) {
        // An expiry equal to the current millisecond still counts as VIP.
        return shouldExpiredDate.getTime() >= getCurTimeLong();
    }

    public static boolean isVip() {
        // Missing config, user info, token or email all mean not VIP, so the expiry below is never
        // read from them.
        if (AppConfig.getConfig() == null || AppConfig.getConfig().getGetUserInfoBean() == null || AppConfig.getConfig().getToken() == null || AppConfig.getConfig().getGetUserInfoBean().getEmail() == null)
            return false;
        return isVip(new Date(AppConfig.getConfig().getGetUserInfoBean().getVip_expire_date()));
    }

    private static long getCurTimeLong() {
        return new Date().getTime();
    }

    public static String getWholeTime(long time) {
        int[] obj = getWholeDetail(time);
        // Labels each field with a Chinese unit character and leaves out seconds.
        return obj[0] + "年" + obj[1] + "月" + obj[2] + "日" + "  " +
                obj[3] + "时" + obj[4] + "分";
    }

    public static int[] getWholeDetail(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        // Calendar months start at zero, hence the +1, so a time in January gives 1.
        return new int[]{
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DAY_OF_MONTH),
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE),
                mCalendar.get(Calendar.SECOND)
        };
    }
}
