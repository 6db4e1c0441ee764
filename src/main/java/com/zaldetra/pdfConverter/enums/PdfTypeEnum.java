/*
 * Defines two PDF kinds, each tied to a fixed integer code (0 and 1) that getType returns.
 */
package com.zaldetra.pdfConverter.enums;

public enum PdfTypeEnum {
    COMMON_PDF(0),
    FORMULA_PDF(1);

    private final int type;

    PdfTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
