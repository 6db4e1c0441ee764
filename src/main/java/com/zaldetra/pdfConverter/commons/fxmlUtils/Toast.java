/*
 * Shows short-lived popup toasts. makeText only stores the text and the delay; each call to show
 * builds a fresh Label, Popup and fade Timeline, so toasts shown one after another stack instead
 * of replacing each other. show must run on the JavaFX application thread.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * 显示在窗口中下方的短暂提示,显示duration后淡出关闭
 */
public class Toast {
    private final String text;
    private final Duration duration;

    private Toast(String text, Duration duration) {
        this.text = text;
        this.duration = duration;
    }

    public static Toast makeText(String text, Duration duration) {
        return new Toast(text, duration);
    }

    public void show(Window window) {
        Label label = new Label(text);
        label.setFont(Font.font(14));
        label.setTextFill(Color.WHITE);
        label.setPadding(new Insets(10, 20, 10, 20));
        label.setStyle("-fx-background-color: rgba(0,0,0,0.75); -fx-background-radius: 6;");
        label.setWrapText(true);
        // Text wraps at 60% of the window width but never below 200, so a 1000-wide window allows
        // 600 and a 250-wide window allows 200.
        label.setMaxWidth(Math.max(200, window.getWidth() * 0.6));

        Popup popup = new Popup();
        popup.getContent().add(label);
        popup.setAutoFix(true);
        // The popup is placed in onShown because its width is known only after layout. It is
        // centred horizontally, with its top at three quarters of the window height.
        popup.setOnShown(event -> {
            popup.setX(window.getX() + (window.getWidth() - popup.getWidth()) / 2);
            popup.setY(window.getY() + window.getHeight() * 0.75);
        });
        popup.show(window);

        // Opacity holds at 1 until duration, then falls to 0 over the next 500 ms, and the popup
        // is hidden when the fade ends.
        Timeline timeline = new Timeline(
                new KeyFrame(duration, new KeyValue(label.opacityProperty(), 1)),
                new KeyFrame(duration.add(Duration.millis(500)), new KeyValue(label.opacityProperty(), 0)));
        timeline.setOnFinished(event -> popup.hide());
        timeline.play();
    }
}
