/*
 * Builds the two-item right-click menu for one RectangleBox, which toggles its deleted flag. The
 * list passed in is the full set of boxes. After each toggle, the menu broadcasts an update event
 * through EventManager and renumbers every box that is not deleted. Renumbering also runs once
 * when the menu is built.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class RectangleBoxContextMenu extends ContextMenu {
    public RectangleBoxContextMenu(RectangleBox rectangleBox, List<RectangleBox> rectangleBoxList){

        MenuItem itemDelete = new MenuItem("删除");
        MenuItem itemRest = new MenuItem("恢复");

        this.getItems().add(itemDelete);
        this.getItems().add(itemRest);
        
        // Exactly one item is enabled: itemDelete for a live box and itemRest for a deleted one.
        itemDelete.setDisable(rectangleBox.isDeleted());
        itemRest.setDisable(!rectangleBox.isDeleted());

        EventHandler<ActionEvent> eventHandler = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // Both items share this handler. Toggling is correct for either one, because only
                // the item matching the current state can be clicked.
                rectangleBox.setDeleted(!rectangleBox.isDeleted());
                itemDelete.setDisable(rectangleBox.isDeleted());
                itemRest.setDisable(!rectangleBox.isDeleted());
                EventManager.dispatchEvent("UpdateRectsDivisionPdfController", null);
                order(rectangleBoxList);
            }
        };

        // Brings the numbering in line with the current deleted flags as soon as the menu is
        // created, before any action.
        order(rectangleBoxList);

        itemDelete.setOnAction(eventHandler);
        itemRest.setOnAction(eventHandler);
    }

    // Renumber the boxes that are not deleted, starting at 1
    private void order(List<RectangleBox> rectangleBoxList){
        int n = 0;
        for(RectangleBox rectangleBox: rectangleBoxList){
            if(!rectangleBox.isDeleted()){
                n++;
                rectangleBox.setIndexProperty(n);
            }
        }
    }
}
