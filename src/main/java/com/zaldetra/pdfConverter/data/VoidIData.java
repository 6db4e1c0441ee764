package com.zaldetra.pdfConverter.data;

/**
 * void类型的IData
 */
public class VoidIData implements IData {
}
