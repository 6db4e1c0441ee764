/*
 * Shows how to chain the builder: a 400 by 230 dialog on the main stage's scene with all three
 * buttons enabled, the right one focused by default, and a callback that logs which button was
 * pressed.
 */
package com.zaldetra.pdfConverter.forms.components.dialog;

import com.zaldetra.pdfConverter.forms.mainForm.Main;

import org.apache.log4j.Logger;

public class ShowDialogDemo {
	private static final Logger logger = Logger.getLogger(ShowDialogDemo.class);

	private void Demo() {
		// Dialog.builder throws if the main scene's root is not a StackPane or AnchorPane.
		Dialog dialog = Dialog.builder(Main.getMain().getStage().getScene())
				.setTitle("Test-Title")
				.setContent("TestContent\n1\r\n2\r\n3")
				.setListenEvents(EDialogEvent.LEFT.getCode() | EDialogEvent.RIGHT.getCode() | EDialogEvent.CLOSE.getCode())
				.setLeftBtnStr("cancel")
				.setRightBtnStr("ok")
				.setDefaultActivationButton(Dialog.DefaultActivationButton.RIGHT)
				.setWidth(400)
				.setHeight(230)
				.setDialogEvent(eventTag -> {
					logger.info(eventTag.toString());
					if (eventTag == EDialogEvent.RIGHT)
						logger.info("点击了右侧按钮");
					if (eventTag == EDialogEvent.LEFT)
						logger.info("点击了左侧按钮");
					if (eventTag == EDialogEvent.CLOSE)
						logger.info("点击了关闭按钮");
				});
		dialog.show();
	}
}
