/*
 * Bean for one user-info record: identity, contact, token, membership expiry, device and bind
 * counts, formula and OCR usage counters, and loosely typed extras held as Object. Every field has
 * a plain getter and setter with the snake_case spelling kept. getUserAccount is the one derived
 * value: it picks phone over email. toString prints all nineteen fields, token and password
 * included, so anything that logs this object writes them too.
 */
package com.zaldetra.pdfConverter.doo;

public class GetUserInfoResult {

    private int id;
    /**
     * Like error_phone, channel and device, this field is an Object, so its runtime type depends
     * on whoever sets it.
     */
    private Object password;
    private String email;
    private long register_time;
    /**
     * A primitive long, so an unset expiry reads as 0; no unit is defined here.
     */
    private long vip_expire_date;
    private String token;
    private int device_number;
    /**
     * These two counts are stored independently and nothing here keeps bind_number within
     * allow_bind_number.
     */
    private int bind_number;
    private int allow_bind_number;
    private Object error_phone;
    /**
     * The usage and paid counters are primitive ints that default to 0; no arithmetic on them
     * happens in this class.
     */
    private int formula_pdf_count;
    private int pay_formula_count;
    private Object channel;
    private int pdf_ocr_count;
    private int pay_ocr_pdf_count;
    private String phone;
    private String ip;
    private Object device;
    /**
     * Defaults to false when never set.
     */
    private boolean formula_pdf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getPassword() {
        return password;
    }

    public void setPassword(Object password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getRegister_time() {
        return register_time;
    }

    public void setRegister_time(long register_time) {
        this.register_time = register_time;
    }

    public long getVip_expire_date() {
        return vip_expire_date;
    }

    public void setVip_expire_date(long vip_expire_date) {
        this.vip_expire_date = vip_expire_date;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDevice_number() {
        return device_number;
    }

    public void setDevice_number(int device_number) {
        this.device_number = device_number;
    }

    public int getBind_number() {
        return bind_number;
    }

    public void setBind_number(int bind_number) {
        this.bind_number = bind_number;
    }

    public int getAllow_bind_number() {
        return allow_bind_number;
    }

    public void setAllow_bind_number(int allow_bind_number) {
        this.allow_bind_number = allow_bind_number;
    }

    public Object getError_phone() {
        return error_phone;
    }

    public void setError_phone(Object error_phone) {
        this.error_phone = error_phone;
    }

    public int getFormula_pdf_count() {
        return formula_pdf_count;
    }

    public void setFormula_pdf_count(int formula_pdf_count) {
        this.formula_pdf_count = formula_pdf_count;
    }

    public int getPay_formula_count() {
        return pay_formula_count;
    }

    public void setPay_formula_count(int pay_formula_count) {
        this.pay_formula_count = pay_formula_count;
    }

    public Object getChannel() {
        return channel;
    }

    public void setChannel(Object channel) {
        this.channel = channel;
    }

    public int getPdf_ocr_count() {
        return pdf_ocr_count;
    }

    public void setPdf_ocr_count(int pdf_ocr_count) {
        this.pdf_ocr_count = pdf_ocr_count;
    }

    public int getPay_ocr_pdf_count() {
        return pay_ocr_pdf_count;
    }

    public void setPay_ocr_pdf_count(int pay_ocr_pdf_count) {
        this.pay_ocr_pdf_count = pay_ocr_pdf_count;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Object getDevice() {
        return device;
    }

    public void setDevice(Object device) {
        this.device = device;
    }

    public boolean isFormula_pdf() {
        return formula_pdf;
    }

    public void setFormula_pdf(boolean formula_pdf) {
        this.formula_pdf = formula_pdf;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Prefers phone whenever it is non-null, even if it is empty. With phone "a" and email "b" it
     * returns "a"; with phone null it returns email, which may itself be null.
     */
    public String getUserAccount() {
        if(phone != null){
            return phone;
        }
        return email;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, while Object fields are printed through their own
        // toString, or as null.
        return "GetUserInfoResult{" +
                "id=" + id +
                ", password=" + password +
                ", email='" + email + '\'' +
                ", register_time=" + register_time +
                ", vip_expire_date=" + vip_expire_date +
                ", token='" + token + '\'' +
                ", device_number=" + device_number +
                ", bind_number=" + bind_number +
                ", allow_bind_number=" + allow_bind_number +
                ", error_phone=" + error_phone +
                ", formula_pdf_count=" + formula_pdf_count +
                ", pay_formula_count=" + pay_formula_count +
                ", channel=" + channel +
                ", pdf_ocr_count=" + pdf_ocr_count +
                ", pay_ocr_pdf_count=" + pay_ocr_pdf_count +
                ", phone='" + phone + '\'' +
                ", ip='" + ip + '\'' +
                ", device=" + device +
                ", formula_pdf=" + formula_pdf +
                '}';
    }
}
