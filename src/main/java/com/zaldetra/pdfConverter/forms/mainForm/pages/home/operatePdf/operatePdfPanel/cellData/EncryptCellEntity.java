/*
 * The row type for the encrypt table. It adds nothing to DeletableCellEntity except its own type,
 * and creating one starts the same background PDF load.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

public class EncryptCellEntity extends DeletableCellEntity {
    public EncryptCellEntity(String filePath) {
        super(filePath);
    }
}
