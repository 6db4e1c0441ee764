/*
 * Draws a circular numbered marker: a filled circle with a centred label that shows an int held in
 * an observable property. The constructor lays out the circle and label, then links the property
 * to the label text. After construction, setIndexProperty or a binding on indexPropertyProperty
 * changes the number shown. The cursor becomes a hand while the pointer is over the marker.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.indexPoint;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

public class IndexPoint extends Pane {
    private final Label label;
    private final IntegerProperty indexProperty = new SimpleIntegerProperty(1);

    public IndexPoint(double radius, int index, Paint paint) {
        Circle circle = new Circle();
        circle.setRadius(radius);
        // Offsetting the circle by its radius puts its centre at (radius, radius), so it fills the
        // square from 0 to 2*radius that the label also spans; for radius 20 that is 0..40 on both
        // axes.
        circle.setLayoutX(radius);
        circle.setLayoutY(radius);
        circle.setFill(paint);

        label = new Label();
        label.setAlignment(Pos.CENTER);
        label.setPrefWidth(radius * 2);
        label.setPrefHeight(radius * 2);
        label.setText(String.valueOf(index));
        label.setTextFill(Color.WHEAT);
        // The font size in pixels equals the radius, so a 40px-wide marker gets 20px text and the
        // digits scale with the circle.
        label.setStyle("-fx-font-size: " + radius + "px");

        // This is set before the listener below is attached, so no change event fires here; the
        // label text was already set from the same index above.
        indexProperty.set(index);

        this.getChildren().add(circle);
        this.getChildren().add(label);

        // Keeps the label text in step with every later index change, including changes made by
        // RectangleBox.
        indexProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
                label.setText(String.valueOf(newValue.intValue()));
            }
        });

        // The hand cursor is set on enter and reset on exit, so it shows only while the pointer is
        // over this pane.
        this.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                IndexPoint.this.setCursor(Cursor.HAND);
            }
        });

        this.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                IndexPoint.this.setCursor(Cursor.DEFAULT);
            }
        });
    }

    /**
     * Despite its name, this returns the current int value; indexPropertyProperty returns the
     * property itself for listening or binding.
     */
    public int getIndexProperty() {
        return indexProperty.get();
    }

    public IntegerProperty indexPropertyProperty() {
        return indexProperty;
    }

    public void setIndexProperty(int indexProperty) {
        this.indexProperty.set(indexProperty);
    }
}
