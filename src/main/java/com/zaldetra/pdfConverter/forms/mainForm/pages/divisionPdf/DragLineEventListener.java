/*
 * Wires mouse and context-menu behaviour onto one DragLine on the PDF division page; the
 * constructor does all the wiring and the object keeps no state of its own. Pressing the line or
 * any of its three handle rectangles stops the scroll pane from panning, so dragging moves the
 * line rather than the view. Dragging moves the line along its axis, clamped inside the image.
 * Releasing turns panning back on and dispatches "UpdateRectsDivisionPdfController" so the
 * rectangles can be rebuilt.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.divisionPdf;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.forms.components.expandControl.dragLine.DragLine;
import com.zaldetra.pdfConverter.forms.components.expandControl.dragLine.DragLineContextMenu;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

class DragLineEventListener {
    private static final Logger logger = Logger.getLogger(DragLineEventListener.class);
    

    public DragLineEventListener(DragLine dragLine, ScrollPane divisionScroll, ImageView mainImageView, Pane pane, List<DragLine> dragLineList) {

        // The same handler instances go on the line and on all three handles, so grabbing any part
        // of the line behaves the same way.
        final EventHandler<MouseEvent> mousePressedEventHandler = new EventHandler<>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                divisionScroll.setPannable(false);
            }
        };
        final EventHandler<MouseEvent> mouseReleasedEventHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                divisionScroll.setPannable(true);
                // 更新矩形框
                EventManager.dispatchEvent("UpdateRectsDivisionPdfController", null);
            }
        };

        // addEventHandler stacks these handlers with any others already on the nodes. The drag
        // handler below uses setOnMouseDragged instead, which replaces any earlier drag handler.
        dragLine.addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEventHandler);
        dragLine.addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEventHandler);
        dragLine.getRectCenter().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEventHandler);
        dragLine.getRectCenter().addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEventHandler);
        dragLine.getRectBegin().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEventHandler);
        dragLine.getRectBegin().addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEventHandler);
        dragLine.getRectEnd().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEventHandler);
        dragLine.getRectEnd().addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEventHandler);

        // 右键菜单
        DragLineContextMenu dragLineContextMenu = new DragLineContextMenu(pane, dragLine, dragLineList);
        dragLine.setOnContextMenuRequested(new EventHandler<>() {
            @Override
            public void handle(ContextMenuEvent contextMenuEvent) {
                // The menu is built once per line and shown, owned by the main stage, at the
                // screen position of the right-click.
                dragLineContextMenu.show(Main.getMain().getStage(), contextMenuEvent.getScreenX(),contextMenuEvent.getScreenY());
          }});

        // 拖动
        final EventHandler<MouseEvent> mouseDraggedEventHandler = new EventHandler<>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Scene coordinates are turned into the image view's local space before clamping,
                // so line positions are in image coordinates.
                Point2D p = clamp(mainImageView.sceneToLocal(mouseEvent.getSceneX(), mouseEvent.getSceneY()), mainImageView);
                // A horizontal line keeps its X endpoints and sets both Y values to the pointer; a
                // pointer at y=300 gives (x1,300)-(x2,300). A vertical line does the same with X.
                if (dragLine.getOrientation() == Orientation.HORIZONTAL) {
                    dragLine.setCursor( Cursor.V_RESIZE);
                    dragLine.update(dragLine.getX1(), p.getY(), dragLine.getX2(), p.getY());
                } else {
                    dragLine.setCursor( Cursor.H_RESIZE);
                    dragLine.update(p.getX(), dragLine.getY1(), p.getX(), dragLine.getY2());
                }
            }
        };
        dragLine.setOnMouseDragged(mouseDraggedEventHandler);
        dragLine.getRectBegin().setOnMouseDragged(mouseDraggedEventHandler);
        dragLine.getRectCenter().setOnMouseDragged(mouseDraggedEventHandler);
        dragLine.getRectEnd().setOnMouseDragged(mouseDraggedEventHandler);
    }
    

    /**
     * Keeps a point at least 120 units from each edge of the image's fit size; with fitWidth 800,
     * x=50 becomes 120 and x=700 becomes 680. The upper-bound checks test the original coordinates
     * and run last, so if a fit dimension is below 240 the upper bound wins and the result falls
     * under 120.
     */
    private Point2D clamp(Point2D point2D, ImageView imageView) {
        final double minPadding = 120;
        double x = point2D.getX();
        double y = point2D.getY();
        if (x < minPadding) x = minPadding;
        if (y < minPadding) y = minPadding;
        if (point2D.getX() >= imageView.getFitWidth() - minPadding) {
            x = imageView.getFitWidth() - minPadding;
        }

        if (point2D.getY() >= imageView.getFitHeight() - minPadding) {
            y = imageView.getFitHeight() - minPadding;
        }

        return new Point2D(x, y);
    }

    
}
