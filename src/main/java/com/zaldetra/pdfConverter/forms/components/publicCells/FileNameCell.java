/*
 * A table cell that shows only the file name of a path and puts the full path in a tooltip.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

import org.apache.commons.io.FilenameUtils;

/**
 * 显示路径中的文件名,完整路径作为提示
 */
public class FileNameCell<E> extends TableCell<E, String> {
    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused for other rows, so the text and tooltip must both be cleared here, or
        // stale values would remain.
        if (empty || item == null) {
            setText(null);
            setTooltip(null);
        } else {
            // FilenameUtils.getName accepts both separators, so "C:\docs\a.pdf" and "/home/a.pdf"
            // both show "a.pdf".
            setText(FilenameUtils.getName(item));
            setTooltip(new Tooltip(item));
        }
    }
}
