/*
 * Carries one public mutable String, null until it is assigned.
 */
package com.zaldetra.pdfConverter.data;

/**
 * String 类型的IData
 */
public class StringIData implements IData {
    public String data;
}
