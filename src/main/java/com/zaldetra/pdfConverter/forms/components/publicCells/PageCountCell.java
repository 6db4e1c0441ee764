/*
 * A centred table cell for a page count. It stays blank for 0, the row's count before loading
 * finishes, and for negative counts.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;

/**
 * 显示页数,加载完成前(0页)为空
 */
public class PageCountCell<E> extends TableCell<E, Integer> {
    @Override
    protected void updateItem(Integer item, boolean empty) {
        super.updateItem(item, empty);
        setAlignment(Pos.CENTER);
        setText(empty || item == null || item < 1 ? null : String.valueOf(item));
    }
}
