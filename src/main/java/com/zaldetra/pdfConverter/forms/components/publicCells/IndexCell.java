/*
 * Table cell that shows a centered, 1-based row number. It takes the number from the cell's index
 * rather than from the item.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;

public class IndexCell<E extends BaseCellEntity> extends TableCell<E, Integer> {

    /**
     * Once true, later updates no longer write the raw item, so the index-based text wins.
     */
    boolean indexTextSet = false;
    boolean indexListened = false;

    @Override
    protected void updateItem(Integer item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            // Index 0 shows "1". After the first update the flag stops the raw item from
            // overwriting the text. The listener is added once per cell.
            if (!indexListened) {
                indexListened = true;
                // Fires only when the index changes after this point. Until then, the text comes
                // from the item instead.
                indexProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        setText(String.valueOf(newValue.intValue() + 1));
                        indexTextSet = true;
                    }
                });
            }

            if (!indexTextSet) {
                setText(String.valueOf(item));

            }
            setAlignment(Pos.CENTER);
        }
    }
}
