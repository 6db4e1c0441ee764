/*
 * Generic envelope for server replies; each subclass fixes T, the type of the info part.
 */
package com.zaldetra.pdfConverter.responseBean;

/**
 * 服务器返回 {"status":int,"data":"message","info":...}, status 为 1 表示成功
 */
public class ResponseBase<T> {
    private int status;
    private String data;
    private T info;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public T getInfo() {
        return info;
    }

    /**
     * info is the only field with a setter; status and data can only be read.
     */
    public void setInfo(T info) {
        this.info = info;
    }
}
