/*
 * Callback interface that reports the outcome of a check as a single failure flag.
 */
package com.zaldetra.pdfConverter.commons.systemUtil;

public interface ICheckCallback {
    /**
     * 这个回调函数结果用来判断是否检测成功
     * @param isFailed true:失败 false:成功
     */
    void handle(boolean isFailed);
}
