/*
 * Context menu with a single item that deletes one given DragLine.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.dragLine;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Pane;

public class DragLineContextMenu extends ContextMenu {

    public DragLineContextMenu(Pane pane, DragLine dragLine, List<DragLine> dragLineList) {
        MenuItem itemDelete = new MenuItem("删除线条");
        getItems().add(itemDelete);
        itemDelete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // The line leaves both the pane and the shared list before the update event is
                // dispatched. The pane is then laid out again so the removal shows at once.
                pane.getChildren().remove(dragLine);
                dragLineList.remove(dragLine);
                EventManager.dispatchEvent("UpdateRectsDivisionPdfController", true);
                pane.layout();
            }
        });
    }
}
