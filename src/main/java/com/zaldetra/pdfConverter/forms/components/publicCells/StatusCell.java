/*
 * Status column cell that shows the ItemStatus name in its color, with the same name as a tooltip,
 * and by default disables the whole row while the status is RUNING.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;

/**
 * @Description 状态表格列
 * @see BaseCellEntity
 **/
public class StatusCell<T extends BaseCellEntity> extends TableCell<T, ItemStatus> {

    /**
     * Defaults to true; passing false to the other constructor keeps rows clickable while RUNING.
     */
    private boolean disableCell = true;
    
    public StatusCell() {
    }

    public StatusCell(boolean disableCell) {
        this.disableCell = disableCell;
    }

    @Override
    protected void updateItem(ItemStatus item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            // Evaluated on every render, so a row is re-enabled as soon as this cell renders it
            // with any status other than RUNING.
            getTableRow().setDisable(item == ItemStatus.RUNING && disableCell);

            Label label = new Label(item.getName());
            label.setTextFill(item.getColor());

            StackPane stackPane = new StackPane(label);

            setTooltip(new Tooltip(item.getName()));
            setGraphic(stackPane);
        }
    }
}
