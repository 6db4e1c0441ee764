/*
 * Shows a loading overlay inside a given StackPane while a JavaFX Service runs. The overlay node
 * and its controller come from one FXML load done when the class initializes, so every Loading
 * instance shares the same node and hint text. A caller builds an instance with one of the of
 * factories, then calls show to insert the overlay and start the service, and later calls close to
 * hide the pane.
 */
package com.zaldetra.pdfConverter.forms.components.loading;

import com.zaldetra.pdfConverter.commons.fxmlUtils.ColorUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class Loading {
    private StackPane parent;
    private Service<?> work;
    private Color loadPanelColor;
    /**
     * Loaded once for the whole class. A node can have only one parent, so showing a second
     * Loading moves this same node out of the first pane.
     */
    private final static LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/loading.fxml");
    private final static LoadingController loadingController = loadFxmlResult.getController();

    private final StringProperty msgProperty = new SimpleStringProperty("加载中");

    {
        // Keeps the shared hint text in step with msgProperty. It fires only when the value
        // actually changes.
        msgProperty.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                loadingController.getHintText().setText(newValue);
            }
        });
    }

    private Loading() {
    }

    public static Loading of(StackPane parent, String msg, Service<?> work) {
        Loading loading = new Loading();
        // A null service fails here with NullPointerException. The parent is not checked here and
        // is first used in show.
        loading.work = Objects.requireNonNull(work);
        loading.parent = parent;
        LoadingController controller = loadFxmlResult.getController();
        loading.msgProperty.set(msg);
        // The text is also set directly because set above raises no change event when msg equals
        // the current value, such as the default.
        controller.hintText.setText(msg);
        return loading;
    }

    public static Loading of(StackPane parent, String msg, Service<?> work, Color loadPanelColor) {
        Loading loading = of(parent, msg, work);
        loading.loadPanelColor = loadPanelColor;
        LoadingController controller = loadFxmlResult.getController();
        // A null color falls back to a fixed semi-transparent rgba background. The style is
        // written to the shared container, so it stays for later instances until another call
        // replaces it.
        if (loading.loadPanelColor == null) {
            controller.loadingContainer.setStyle("-fx-background-color: rgba(199,193,193,0.53)");
        } else {
            controller.loadingContainer.setStyle("-fx-background-color: " + ColorUtils.color2WebColor(loadPanelColor));
        }
        return loading;
    }

    public void show() {
        // Whatever the pane held before is removed, so the overlay becomes its only child.
        parent.getChildren().clear();
        parent.setVisible(true);
        Parent loading = loadFxmlResult.getFxml();
        assert loading != null;
        // Pins the pane to all four edges. These anchors take effect only when the pane's own
        // parent is an AnchorPane.
        AnchorPane.setLeftAnchor(parent, 0D);
        AnchorPane.setRightAnchor(parent, 0D);
        AnchorPane.setTopAnchor(parent, 0D);
        AnchorPane.setBottomAnchor(parent, 0D);
        parent.getChildren().add(loading);
        // start requires the service to be in its READY state. A Service that has already run must
        // be reset or restarted instead.
        work.start();
    }

    public void close() {
        // Only hides the pane. The service is not cancelled and the overlay stays as its child.
        this.parent.setVisible(false);
    }


    public String getMsgProperty() {
        return msgProperty.get();
    }

    public StringProperty msgPropertyProperty() {
        return msgProperty;
    }
}
