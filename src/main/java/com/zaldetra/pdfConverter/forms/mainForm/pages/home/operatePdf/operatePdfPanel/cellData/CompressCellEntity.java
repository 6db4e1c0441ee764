/*
 * The compress table row. It adds a per-file compression level that starts at 50, so image quality
 * also starts at 50. There is no setter, so changes go through compressLevelProperty.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

public class CompressCellEntity extends DeletableCellEntity {
    /**
     * 压缩等级 0-100, 图片质量 = 100 - 压缩等级
     */
    private final LongProperty compressLevel = new SimpleLongProperty(50);

    public CompressCellEntity(String filePath) {
        super(filePath);
    }

    public long getCompressLevel() {
        return compressLevel.get();
    }

    public LongProperty compressLevelProperty() {
        return compressLevel;
    }
}
