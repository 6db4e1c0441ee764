/*
 * Carries the drag-file data from the panel controller into a parameter controller's reshow, where
 * the merge controller registers its drop handler on it.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.data.IData;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;

public class OperateData implements IData {
    private DragFilesInitData dragFilesInitData;

    public DragFilesInitData getDragFilesInitData() {
        return dragFilesInitData;
    }

    public void setDragFilesInitData(DragFilesInitData dragFilesInitData) {
        this.dragFilesInitData = dragFilesInitData;
    }
}
