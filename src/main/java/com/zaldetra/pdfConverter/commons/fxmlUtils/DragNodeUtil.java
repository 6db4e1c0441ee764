/*
 * Sets handlers for mouse press, drag and release on a node, and each handler logs the name of the
 * event type at info level.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;

public class DragNodeUtil {
    /**
     * Three phases of a drag: start, in progress and end.
     */
    public enum DragEventType{
        DRAG_START, DRAG_ING, DRAG_END
    }

    public interface DragEvent{
        void handle(DragEvent dragEvent);
    }

    private static final Logger logger = Logger.getLogger(DragNodeUtil.class);

    /**
     * Each call replaces any press, drag or release handler the node already had, because each
     * setOnMouse method holds only one handler.
     */
    public static void addNodeEventListener(Node node, DragEventType eventType, DragEvent event){


        node.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                logger.info(mouseEvent.getEventType().getName());
            }
        });

        node.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                logger.info(mouseEvent.getEventType().getName());
            }
        });

        node.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                logger.info(mouseEvent.getEventType().getName());
            }
        });

    }

}
