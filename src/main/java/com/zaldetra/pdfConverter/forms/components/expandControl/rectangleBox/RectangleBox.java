/*
 * Overlays one area, described by a RectangleInfo, with a rectangle inset by a fixed margin and an
 * IndexPoint centred in it. Two observable properties drive it: deleted toggles a translucent red
 * fill and hides the point, and index is forwarded to the point's number. The constructor attaches
 * both listeners before the first draw. update later redraws new geometry while keeping the
 * current deleted state and index.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox;

import com.zaldetra.pdfConverter.forms.components.expandControl.indexPoint.IndexPoint;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class RectangleBox extends Pane {
    private RectangleInfo rectangleInfo;
    /**
     * Translucent red fill (alpha 0.6) shown while the box is marked deleted; otherwise the fill
     * is transparent.
     */
    private final Color deColor = new Color(0.8, 0, 0, 0.6);
    private final BooleanProperty deleted = new SimpleBooleanProperty(false);
    private final Rectangle rectangle;
    private final IndexPoint indexPoint;
    private final IntegerProperty indexProperty = new SimpleIntegerProperty(-1);
    private double radius = 60;

    /**
     * pointRadius always replaces the default radius field. The listeners are registered before
     * draw, so an initial deleted=true changes the property from false and hides the point.
     */
    public RectangleBox(RectangleInfo rectangleInfo, int index, double pointRadius, boolean deleted) {
        this.rectangleInfo = rectangleInfo;
        this.indexProperty.set(index);
        this.radius = pointRadius;

        this.rectangle = new Rectangle();
        this.indexPoint = new IndexPoint(radius, index, Color.RED);
        this.getChildren().add(rectangle);
        this.getChildren().add(indexPoint);

        this.deleted.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                // Only real changes reach this listener, so setting deleted to the value it
                // already has does nothing here.
                rectangle.setFill(newValue ? deColor : Color.TRANSPARENT);
                indexPoint.setVisible(!newValue);
            }
        });

        indexProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
                // Pushes every index change on this box into the point's own property, which in
                // turn updates its label.
                indexPoint.setIndexProperty(newValue.intValue());
            }
        });

        draw(rectangleInfo, deleted, index);
    }

    /**
     * Replaces only the geometry. The deleted flag and index are read from the current properties,
     * so a box marked deleted stays deleted after an update.
     */
    public void update(RectangleInfo rectangleInfo) {
        draw(rectangleInfo, deleted.get(), indexProperty.get());
    }

    private void draw(RectangleInfo rectangleInfo, boolean deleted, int index) {
        this.rectangleInfo = rectangleInfo;
        this.deleted.setValue(deleted);
        // The box is drawn 30 units inside the given area on every side. For example, x=100, y=50,
        // w=300, h=200 places the pane at (130, 80) with a 240 by 140 rectangle.
        double margin = 30;
        double x = rectangleInfo.getX() + margin;
        double y = rectangleInfo.getY() + margin;
        double w = rectangleInfo.getW() - 2 * margin;
        double h = rectangleInfo.getH() - 2 * margin;
        this.setLayoutX(x);
        this.setLayoutY(y);
        // With bounds picking off, mouse hits are decided by the children's shapes rather than by
        // the pane's bounding box.
        this.setPickOnBounds(false);

        rectangle.setX(0);
        rectangle.setY(0);
        rectangle.setWidth(w);
        rectangle.setHeight(h);
        // The fill is set here as well as in the listener, because setValue gives no notification
        // when deleted is unchanged, for example when redrawing an already deleted box.
        rectangle.setFill(deleted ? deColor : Color.TRANSPARENT);

        // Center the index point inside the rectangle
        double cx = w / 2, cy = h / 2;
        // For the 240 by 140 example with radius 20, the centre is (120, 70), so the point's
        // top-left is at (100, 50).
        indexPoint.setLayoutX(cx - radius);
        indexPoint.setLayoutY(cy - radius);
        indexPoint.setIndexProperty(index);
    }

    public RectangleInfo getRectangleInfo() {
        return rectangleInfo;
    }

    public boolean isDeleted() {
        return deleted.get();
    }

    public BooleanProperty deletedProperty() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted.set(deleted);
    }

    public int getIndexProperty() {
        return indexProperty.get();
    }

    public IntegerProperty indexPropertyProperty() {
        return indexProperty;
    }

    public void setIndexProperty(int indexProperty) {
        this.indexProperty.set(indexProperty);
    }

    public IndexPoint getIndexPoint() {
        return indexPoint;
    }

    @Override
    public String toString() {
        return "RectangleBox{" +
                "deleted=" + deleted +
                ", rectangle=" + rectangle +
                ", indexPoint=" + indexPoint +
                ", index=" + this.indexPropertyProperty().get() +
                "} ";
    }
}
