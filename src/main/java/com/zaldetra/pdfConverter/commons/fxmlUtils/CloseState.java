/*
 * Installs a close handler on the main window that cancels the close and asks in a dialog whether
 * to quit, exiting only when the right button is chosen.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

// stage的关闭状态Util
public class CloseState {

    // 点击关闭时弹框提示是否退出程序 (作用于主窗口)
    public static void setStageCloseDefaultEvent(Stage stage){
        Main.getMain().getStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                // Consuming the request keeps the window open, so the program can only be closed
                // through the dialog.
                windowEvent.consume();
                Dialog.builder(Main.getMain().getStage().getScene())
                        .setTitle("提示")
                        .setContent("是否要退出程序")
                        .setDefaultActivationButton(Dialog.DefaultActivationButton.LEFT)
                        .setWidth(360.0)
                        .setHeight(200.0)
                        .setDialogEvent(eventTag -> {
                            if(eventTag == EDialogEvent.RIGHT){
                                // Platform.exit stops the JavaFX runtime, and System.exit then
                                // ends the JVM along with any threads still running.
                                Platform.exit();
                                System.exit(0);
                            }
                        }).show();
            }
        });
    }

}
