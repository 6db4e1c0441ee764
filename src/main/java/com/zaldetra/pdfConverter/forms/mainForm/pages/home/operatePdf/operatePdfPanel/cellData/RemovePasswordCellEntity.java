/*
 * The row type for the remove-password table. It adds nothing to DeletableCellEntity except its
 * own type, and creating one starts the same background PDF load.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

public class RemovePasswordCellEntity extends DeletableCellEntity {
    public RemovePasswordCellEntity(String filePath) {
        super(filePath);
    }
}
