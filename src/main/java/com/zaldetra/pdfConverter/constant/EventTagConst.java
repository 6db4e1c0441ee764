package com.zaldetra.pdfConverter.constant;

/**
 * 事件标签
 */
public class EventTagConst {
    /**
     * 图片项被选中事件
     */
    public static final String ImageItemSelectEvent = "ImageItemSelectEvent";
    /**
     * 选择页面完成事件
     */
    public static final String SelectPagesCompleteEvent = "SelectPagesCompleteEvent";
    /**
     * 会员激活成功
     */
    public static final String ActivationVipSuccess = "ActivationVipSuccess";
    /**
     * 更新分割的矩形组事件
     */
    public static final String UpdateRectsDivisionPdfController = "UpdateRectsDivisionPdfController";
    /**
     * 显示充值面板事件
     */
    public static final String ShowBuyVipForm = "ShowBuyVipForm";
    /**
     * 更新用户信息事件
     */
    public static final String UpdateUserInfo = "UpdateUserInfo";

    /**
     * 显示绑定邮箱面板
     */
    public static final String ShowBindEmailForm = "ShowBindEmailForm";
}
