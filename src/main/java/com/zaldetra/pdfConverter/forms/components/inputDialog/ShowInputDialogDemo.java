/*
 * Shows how to chain InputDialog options on the main stage's scene. All three buttons are listened
 * to, the right one is highlighted by default, and the size is fixed at 400 x 190. The callback
 * logs the event and the entered text for whichever button closed the dialog.
 */
package com.zaldetra.pdfConverter.forms.components.inputDialog;

import com.zaldetra.pdfConverter.forms.mainForm.Main;

import org.apache.log4j.Logger;

public class ShowInputDialogDemo {
    private static final Logger logger = Logger.getLogger(ShowInputDialogDemo.class);

    private void Demo() {
       InputDialog dialog = InputDialog.builder(Main.getMain().getStage().getScene())
                .setTitle("Test-Title")
                .setContent("TestContent\n1\r\n2\r\n3")
                .setListenEvents(EInputDialogEvent.LEFT.getCode() | EInputDialogEvent.RIGHT.getCode() | EInputDialogEvent.CLOSE.getCode())
                .setLeftBtnStr("cancel")
                .setRightBtnStr("ok")
                .setDefaultActivationButton(InputDialog.DefaultActivationButton.RIGHT)
                .setWidth(400d)
                .setHeight(190d)
                .setDialogEvent((eventTag, inputContent) -> {
                    // Logs the enum's toString form, e.g. code=4 for the close button.
                    logger.info(eventTag.toString());
                    if (eventTag == EInputDialogEvent.LEFT) {
                        logger.info("点击了左侧按钮,输入的内容为:" + inputContent);
                    }
                    if (eventTag == EInputDialogEvent.RIGHT) {
                        logger.info("点击了右侧按钮,输入的内容为:" + inputContent);
                    }
                    if (eventTag == EInputDialogEvent.CLOSE) {
                        logger.info("点击了关闭按钮,输入的内容为:" + inputContent);
                    }

                });

        dialog.show();
    }
}
