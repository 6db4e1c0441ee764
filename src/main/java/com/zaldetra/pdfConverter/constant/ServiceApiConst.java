/*
 * Holds one base address and a set of relative endpoint paths grouped under three prefixes:
 * pdfConverter for account and file tasks, pdfConverterCount, and payPdfConverter for payment
 * calls. BASE_URL ends with a slash and no path starts with one, so plain concatenation of the two
 * gives a single separator. Adding a leading slash to a new path would produce a double slash when
 * joined that way.
 */
package com.zaldetra.pdfConverter.constant;

/**
 * 通信Const
 */
public class ServiceApiConst {
    // 基础url
    public static final String BASE_URL = "https://api.service.example:881/zaldetra/api/";
    // login
    public static final String LOGIN ="pdfConverter/login";
    // 获取验证码
    public static final String GET_VEF_CODE = "pdfConverter/email";
    // 获取验证码
    public static final String GET_SMS_VEF_CODE = "pdfConverter/sms";
    // 输入邮箱验证码登录
    public static final String EMAIL_LOGIN = "pdfConverter/tokenRegisterEmail";
    // 输入手机号验证码登录
    public static final String PHONE_LOGIN = "pdfConverter/takePhoneRegister";
    // 获取用户信息
    public static final String GET_INFO = "pdfConverter/getInfo";
    // 激活码激活vip
    public static final String ACTIVATION_VIP = "pdfConverter/activationKey";
    /**
     * This is the only path under the pdfConverterCount prefix, unlike every other constant here.
     */
    public static final String ALI_PAY_COUNT = "pdfConverterCount/ali_pay_count";
    // 获取上传文件key
    public static final String GET_UPLOAD_FILE_KEY = "pdfConverter/file/getUploadFileKey";
    // 获取上传文件key(高精度OCR)
    public static final String GET_UPLOAD_ACCURACY_FILE_KEY = "pdfConverter/file/getUploadAccuracyFileKey";
    // 获取上传多栏公式文件key
    public static final String GET_MULTI_COLUMN_FORMULA_PDF_FILE_KEY = "pdfConverter/file/getMultiColumnFormulaPdfFileKey";
    // 上传成功
    public static final String UPLOAD_SUCCEEDED = "pdfConverter/file/UploadSucceeded";
    // 获取任务信息
    public static final String GET_FILE_INFO = "pdfConverter/file/getFileInfo";
    // 获取文件授权url
    public static final String AUTHORIZE_FILE_URL = "pdfConverter/file/authorizeFileUrl";
    // 获取充值列表
    public static final String GET_PAY_LIST = "payPdfConverter/getPayList";
    // 微信充值
    public static final String WX_PAY_NATIVE = "payPdfConverter/wxPayNative";
    // 支付宝二维码充值
    public static final String ALI_QR_CODE_PAY = "payPdfConverter/aliQcCodePay";
    // 检查订单状态
    public static final String CHECK_ORDER_STATE = "payPdfConverter/CheckOrderState";
}
