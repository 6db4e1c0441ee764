/*
 * The merge table row, built directly on BaseCellEntity. Instead of DeletableCellEntity's boolean
 * flag it has its own integer sortIndex and delete properties; both start at 0 and are reached
 * only through their property accessors.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class MergeCellEntity extends BaseCellEntity {
    private final IntegerProperty sortIndex = new SimpleIntegerProperty();
    private final IntegerProperty delete = new SimpleIntegerProperty();
    /**
     * 选择的页数, -1 为全部
     */
    private int selectCount;

    public MergeCellEntity(String filePath) {
        super(filePath);
    }

    public IntegerProperty sortIndexProperty() {
        return sortIndex;
    }

    public IntegerProperty deleteProperty() {
        return delete;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }
}
