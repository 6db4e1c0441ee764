/*
 * Draws a guide line as a Pane holding a thin rectangle for the line and three square handles at
 * its start, middle and end. update takes two endpoints, picks horizontal or vertical from
 * whichever span is larger, moves the pane to the first point and lays out the children relative
 * to it. The class itself only changes cursors and exposes the rectangles and coordinates through
 * getters.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.dragLine;

import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

public class DragLine extends Pane {
    private final static Logger logger = Logger.getLogger(DragLine.class);

    private final Rectangle rectLine; // 线条本身
    private final Rectangle rectBegin; //开始坐标 水平模式以为左边坐标  垂直方向为顶部坐标
    private final Rectangle rectCenter; //中点坐标
    private final Rectangle rectEnd; // 结束坐标 水平模式为右边  垂直方向为底部

    private double x1;
    private double y1;
    private double x2;
    private double y2;
    /**
     * Stays null if the constructor's first update rejected a too-short span, because only an
     * accepted update assigns it.
     */
    private Orientation orientation;
    private final double rectSize;
    /**
     * Both size and rectSize hold the constructor's size argument; the line is drawn a quarter of
     * it thick.
     */
    private final double size; //取中间也就中线4分之1宽度

    /**
     * 水平模式只需提供2个x
     * 垂直模式 只需提供2个y
     */
    public DragLine(double x1, double y1, double x2, double y2, double size) {
        this.size = size;
        rectSize = size;

        rectLine = new Rectangle(0, 0, 1, 1);
        getChildren().add(rectLine);

        rectBegin = createPointRect(size, size);
        rectCenter = createPointRect(size, size);
        rectEnd = createPointRect(size, size);

        // 事件监听
        EventHandler<MouseEvent> rectMouseEnterEventHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                setCursor(Cursor.HAND);
            }
        };
        EventHandler<MouseEvent> rectMouseExitEventHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                setCursor(Cursor.DEFAULT);
            }
        };
        // A vertical line moves sideways, so it gets the horizontal-resize cursor; a horizontal
        // line gets the vertical-resize cursor.
        EventHandler<MouseEvent> mousePreEventHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (orientation != Orientation.HORIZONTAL) {
                    setCursor(Cursor.H_RESIZE);
                } else {
                    setCursor(Cursor.V_RESIZE);
                }
            }
        };
        // The line shows the resize cursor on hover. The handles show a hand on hover and switch
        // to the resize cursor when pressed.
        rectLine.addEventHandler(MouseEvent.MOUSE_ENTERED, mousePreEventHandler);
        rectLine.addEventHandler(MouseEvent.MOUSE_EXITED, rectMouseExitEventHandler);

        rectBegin.addEventHandler(MouseEvent.MOUSE_PRESSED, mousePreEventHandler);
        rectBegin.addEventHandler(MouseEvent.MOUSE_ENTERED, rectMouseEnterEventHandler);
        rectBegin.addEventHandler(MouseEvent.MOUSE_EXITED, rectMouseExitEventHandler);

        rectCenter.addEventHandler(MouseEvent.MOUSE_PRESSED, mousePreEventHandler);
        rectCenter.addEventHandler(MouseEvent.MOUSE_ENTERED, rectMouseEnterEventHandler);
        rectCenter.addEventHandler(MouseEvent.MOUSE_EXITED, rectMouseExitEventHandler);

        rectEnd.addEventHandler(MouseEvent.MOUSE_PRESSED, mousePreEventHandler);
        rectEnd.addEventHandler(MouseEvent.MOUSE_ENTERED, rectMouseEnterEventHandler);
        rectEnd.addEventHandler(MouseEvent.MOUSE_EXITED, rectMouseExitEventHandler);

        // When the endpoints are less than 60 apart, this call returns early and leaves the
        // coordinates at zero and the orientation null.
        update(x1, y1, x2, y2);
    }

    public void update(double x1, double y1, double x2, double y2) {
        // Only the larger of the two spans counts, and a tie goes to vertical. For example, from
        // (100,50) to (300,70), xd 200 beats yd 20, so the line is horizontal with its centre
        // handle at 100.
        double xd = Math.abs(x2 - x1);
        double yd = Math.abs(y2 - y1);
        double minPadding = 60;
        double cx = 0;
        double cy = 0;
        if (xd > yd) {
            // A rejected update returns before anything is stored, so the line keeps its previous
            // position and shape.
            if (xd < minPadding) return;
            orientation = Orientation.HORIZONTAL;
            cx = xd / 2;
        } else {
            if (yd < minPadding) return;
            orientation = Orientation.VERTICAL;
            cy = yd / 2;
        }

        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        double offset = 0;
        // Children are placed relative to the first point using only the span length, so the line
        // always extends right or down from x1,y1.
        setLayoutX(x1);
        setLayoutY(y1);
        double lineWide = rectSize / 4;
        // Centres each square on the line's thickness. With size 16 the line is 4 thick (0 to 4)
        // and rectOffset is -6, so the square spans -6 to 10; both are centred on 2.
        double rectOffset = -rectSize / 2 + lineWide / 2;
        if (orientation == Orientation.HORIZONTAL) {
            rectLine.setX(offset);
            rectLine.setY(offset);
            rectBegin.setX(offset);
            rectBegin.setY(rectOffset);
            rectCenter.setLayoutX(cx);
            rectCenter.setLayoutY(rectOffset);
            // Shifting back by one handle width keeps the end square inside the span, with its far
            // edge on the line's end.
            rectEnd.setLayoutX(xd - rectSize);
            rectEnd.setLayoutY(rectOffset);

            rectLine.setHeight(lineWide);
            rectLine.setWidth(xd);
        } else {
            rectLine.setX(offset);
            rectLine.setY(offset);
            rectBegin.setX(rectOffset);
            rectBegin.setY(offset);
            rectCenter.setLayoutX(rectOffset);
            rectCenter.setLayoutY(cy);
            rectEnd.setLayoutX(rectOffset);
            rectEnd.setLayoutY(yd - rectSize);

            rectLine.setWidth(lineWide);
            rectLine.setHeight(yd);
        }
    }

    /**
     * Each square is added as a child when it is created after the line, so the handles are drawn
     * over the line rectangle.
     */
    private Rectangle createPointRect(double w, double h) {
        Rectangle rectangle = new Rectangle(0, 0, w, h);
        rectangle.setStroke(Color.RED);
        getChildren().add(rectangle);
        return rectangle;
    }


    public Rectangle getRectLine() {
        return rectLine;
    }

    public Rectangle getRectBegin() {
        return rectBegin;
    }

    public Rectangle getRectCenter() {
        return rectCenter;
    }

    public Rectangle getRectEnd() {
        return rectEnd;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getSize() {
        return size;
    }

    public Orientation getOrientation() {
        return orientation;
    }


    @Override
    public String toString() {
        return "DragLine{" +
                "x1=" + x1 +
                ", y1=" + y1 +
                ", x2=" + x2 +
                ", y2=" + y2 +
                ", orientation=" + orientation +
                ", rectSize=" + rectSize +
                "} ";
    }
}
