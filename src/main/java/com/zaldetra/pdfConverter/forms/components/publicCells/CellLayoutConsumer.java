/*
 * Consumer that locks a table column's layout by turning off sorting, resizing and drag
 * reordering.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import java.util.function.Consumer;

import javafx.scene.control.TableColumn;

public class CellLayoutConsumer implements Consumer<TableColumn<?, ?>> {
    @Override
    public void accept(TableColumn tableColumn) {
        tableColumn.setSortable(false);
        tableColumn.setResizable(false);
        tableColumn.setReorderable(false);
    }
}
