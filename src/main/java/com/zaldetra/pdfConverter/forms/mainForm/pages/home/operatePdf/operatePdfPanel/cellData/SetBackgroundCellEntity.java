/*
 * The row type for the set-background table. It adds nothing to DeletableCellEntity except its own
 * type, and creating one starts the same background PDF load.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

public class SetBackgroundCellEntity extends DeletableCellEntity {
    public SetBackgroundCellEntity(String filePath) {
        super(filePath);
    }
}
