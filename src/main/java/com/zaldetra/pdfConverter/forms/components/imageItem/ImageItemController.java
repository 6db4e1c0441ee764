/*
 * Shows one page image with its index label and a select marker, and keeps the marker's visibility
 * tied to a boolean selection flag. reshow copies the image and index from render data. A click on
 * the image flips the flag. An observer handed to EventManager under "ImageItemSelectEvent" during
 * initialize sets the flag from broadcast point data. Until reshow or setIndex runs, the index is
 * -1, so range matches compare against -1.
 */
package com.zaldetra.pdfConverter.forms.components.imageItem;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.eventService.Observer;
import com.zaldetra.pdfConverter.data.ImageItemEventData;
import com.zaldetra.pdfConverter.data.ImageItemRenderData;
import com.zaldetra.pdfConverter.forms.BaseController;

import java.awt.Point;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class ImageItemController implements BaseController<ImageItemRenderData> {

    public ImageView imageView;
    public Button selectTag;
    public Label indexLabel;
    private int index = -1;

    /**
     * Starts true, so a freshly created item shows as selected until a click or an event clears
     * it.
     */
    private final BooleanProperty selectProperty = new SimpleBooleanProperty(true);

    @Override
    public void reshow(ImageItemRenderData data) {
        imageView.setImage(data.getImage());
        // Reads the current flag instead of resetting it, so an item shown again keeps its
        // selection.
        selectTag.setVisible(selectProperty.get());
        indexLabel.setText(data.getIndex() + "");
        index = data.getIndex();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        SelectEvent selectEvent = new SelectEvent();
        EventManager.registerEvent("ImageItemSelectEvent", selectEvent);

        // After setup, this listener keeps the marker in sync with every later change; reshow
        // covers the initial state.
        selectProperty.addListener((observable, oldValue, newValue) -> selectTag.setVisible(newValue));
        imageView.setOnMouseClicked(mouseEvent -> selectProperty.setValue(!selectProperty.getValue()));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelectProperty() {
        return selectProperty.get();
    }

    public BooleanProperty selectPropertyProperty() {
        return selectProperty;
    }

    class SelectEvent implements Observer {
        @Override
        public void onEvent(Object data) {
            ImageItemEventData itemEventData = (ImageItemEventData) data;

            // a single point with x == -4 toggles the current selection
            if (itemEventData.getPoints().size() == 1 && itemEventData.getPoints().get(0).x == -4) {
                selectProperty.setValue(!selectProperty.get());
                return;
            }

            // otherwise select when the index lies within any [x, y] range
            boolean inRange = false;
            for (Point point : itemEventData.getPoints()) {
                // Each point is an inclusive range with x as start and y as end, e.g. index 4
                // against points (0,2),(3,5) fails the first and matches the second.
                if (index >= point.x && index <= point.y) {
                    inRange = true;
                    break;
                }
            }
            // An empty point list, or an index outside every range, deselects the item.
            selectProperty.setValue(inRange);
        }
    }
}
