/*
 * The split table row. splitMode is an observable property, while the per-file page count and the
 * custom page format are plain strings, so no listener sees them change.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class SplitCellEntity extends BaseCellEntity {
    /**
     * 0 按页模式, 1 自定义模式
     */
    private final IntegerProperty splitMode = new SimpleIntegerProperty();
    /**
     * Stored as text with default "1", so a number must be parsed from it before use.
     */
    private String eachFilePageCount = "1";
    /**
     * Empty until setSplitPageFormat is called.
     */
    private String splitPageFormat = "";

    public SplitCellEntity(String filePath) {
        super(filePath);
    }

    public IntegerProperty splitModeProperty() {
        return splitMode;
    }

    public int getSplitMode() {
        return splitMode.get();
    }

    public void setSplitMode(int splitMode) {
        this.splitMode.set(splitMode);
    }

    public String getEachFilePageCount() {
        return eachFilePageCount;
    }

    public void setEachFilePageCount(String eachFilePageCount) {
        this.eachFilePageCount = eachFilePageCount;
    }

    public String getSplitPageFormat() {
        return splitPageFormat;
    }

    public void setSplitPageFormat(String splitPageFormat) {
        this.splitPageFormat = splitPageFormat;
    }
}
