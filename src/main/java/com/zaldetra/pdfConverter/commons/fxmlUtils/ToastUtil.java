/*
 * Shows a toast message on a window, by default for 2.5 seconds or on the main stage, with the
 * message text taken from toString.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import com.zaldetra.pdfConverter.forms.mainForm.Main;

import javafx.stage.Window;
import javafx.util.Duration;

// Toast窗口辅助类
public class ToastUtil {
    // 到mainapp的
    public static void showToMainApp(Object msg){
        show(Main.getMain().getStage(),msg.toString(), Duration.seconds(2.5));
    }

    public static void show(Window window,Object msg){
        show(window,msg.toString(), Duration.seconds(2.5));
    }

    public static void show(Window window,Object msg , Duration duration){
        Toast.makeText(msg.toString(), duration).show(window);
    }
}
