/*
 * The base for table rows that carry a delete flag alongside the loaded PDF data.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * 带删除列的行
 */
public class DeletableCellEntity extends BaseCellEntity {
    /**
     * Starts false. It has a property and a setter but no getter, so read it through
     * deleteItemProperty.
     */
    private final BooleanProperty deleteItem = new SimpleBooleanProperty();

    public DeletableCellEntity(String filePath) {
        super(filePath);
    }

    public BooleanProperty deleteItemProperty() {
        return deleteItem;
    }

    public void setDeleteItem(boolean deleteItem) {
        this.deleteItem.set(deleteItem);
    }
}
