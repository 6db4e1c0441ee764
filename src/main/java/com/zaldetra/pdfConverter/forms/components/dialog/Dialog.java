/*
 * Builds and shows an in-window modal panel: builder binds to a scene's root pane, the chained
 * setters record text, size, colors and which buttons appear, and show loads dialog.fxml, attaches
 * its root to that pane and styles it through the DialogController the load returns. Each button
 * press removes the panel from the pane and then reports which control was used to the
 * IDialogEvent callback, if one is set. Setters only take effect when called before show, since
 * rendering reads the fields once.
 */
package com.zaldetra.pdfConverter.forms.components.dialog;

import com.zaldetra.pdfConverter.commons.fxmlUtils.ColorUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;

import java.io.IOException;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class Dialog {
	private static final Logger logger = Logger.getLogger(Dialog.class);
	private final static double DEFAULT_WIDTH = 400;
	private final static double DEFAULT_HEIGHT = 320;
	/**
	 * Boxed so that null means unset; renderBox then falls back to 400 by 320.
	 */
	private Double width;
	private Double height;
	private IDialogEvent dialogEvent;
	private String title;
	private String content;
	private String leftBtnStr;
	private String rightBtnStr;
	private Parent parent;
	/**
	 * Bitmask of EDialogEvent codes: the default 1|2 = 3 shows the left and right buttons but
	 * leaves the close bit (4) clear, hiding the close button.
	 */
	private int listenEvents = EDialogEvent.RIGHT.getCode() | EDialogEvent.LEFT.getCode();
	private DefaultActivationButton defaultActivationButton = DefaultActivationButton.RIGHT;
	private Color titleBarColor;
	private Color titleContentColor;
	private Color panelColor;
	private Color contentColor;
	private Color maskColor;
	private Color activationColor;
	private boolean showMask;
	private boolean showPanel;
	private boolean isAnchor;
	private Parent dialogPanel;
	private DialogController dialogController;

	Dialog(){}

	/**
	 * Rejects any root other than StackPane or AnchorPane because show and close cast the root to
	 * one of those two to add or remove the panel.
	 */
	public static Dialog builder(Scene scene) {
		Dialog dialog = new Dialog();
		dialog.parent = scene.getRoot();
		dialog.isAnchor = dialog.parent instanceof AnchorPane;
		if (dialog.parent == null)
			throw new NullPointerException("找不到对话框的根节点!");
		if (!(dialog.parent instanceof StackPane) && !(dialog.parent instanceof AnchorPane))
			throw new NullPointerException("根节点必须是StackPane Or AnchorPane!");
		return dialog;
	}

	public void show() {
		try {
			// Loading also sets dialogController, which render and initEvent read, so it must come
			// first.
			dialogPanel = loadDialogForm();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dialogPanel == null) {
			logger.error("实例化失败!");
			return;
		}
		// On an AnchorPane, zero anchors on all four sides stretch the panel over the whole root;
		// on a StackPane it is centered with no margin.
		if (isAnchor) {
			((AnchorPane)parent).getChildren().add(dialogPanel);
			AnchorPane.setBottomAnchor(dialogPanel,0D);
			AnchorPane.setLeftAnchor(dialogPanel,0D);
			AnchorPane.setRightAnchor(dialogPanel,0D);
			AnchorPane.setTopAnchor(dialogPanel,0D);
		} else {
			((StackPane)parent).getChildren().add(dialogPanel);
			StackPane.setAlignment(dialogPanel,Pos.CENTER);
			StackPane.setMargin(dialogPanel,new Insets(0,0,0,0));
		}
		render();
		initEvent();
	}

	private void render() {
		renderBox();
		renderBtn();
		renderText();
	}

	private void initEvent() {
		// Each handler closes before calling back, so the callback sees the panel already removed.
		dialogController.leftBtn.setOnAction((event) ->  {
			close();
			if (dialogEvent != null)
				dialogEvent.onEvent(EDialogEvent.LEFT);
		});
		dialogController.rightBtn.setOnAction((event) ->  {
			close();
			if (dialogEvent != null)
				dialogEvent.onEvent(EDialogEvent.RIGHT);
		});
		dialogController.closeBtn.setOnAction((event) ->  {
			close();
			if (dialogEvent != null)
				dialogEvent.onEvent(EDialogEvent.CLOSE);
		});
		// Hovering either button clears both ids, dropping the activation style set by renderBtn
		// so it no longer marks a default.
		dialogController.rightBtn.setOnMouseEntered((event) -> {
			dialogController.rightBtn.setId("");
			dialogController.leftBtn.setId("");
		});
		dialogController.leftBtn.setOnMouseEntered((event) -> {
			dialogController.rightBtn.setId("");
			dialogController.leftBtn.setId("");
		});
	}

	private void renderBox() {
		double width = this.width == null ? DEFAULT_WIDTH : this.width;
		double height = this.height == null ? DEFAULT_HEIGHT : this.height;
		// Pref, min and max are set to the same value so layout cannot resize the box.
		dialogController.container.setPrefWidth(width);
		dialogController.container.setMaxWidth(width);
		dialogController.container.setMinWidth(width);
		dialogController.container.setPrefHeight(height);
		dialogController.container.setMaxHeight(height);
		dialogController.container.setMinHeight(height);

		// setStyle replaces any inline style on the node, so each color overrides rather than adds
		// to styles set earlier on it.
		if (contentColor != null)
			dialogController.content.setStyle("-fx-text-fill: " + ColorUtils.color2WebColor(contentColor));
		if (panelColor != null)
			dialogController.container.setStyle("-fx-background-color: " + ColorUtils.color2WebColor(panelColor));
		if (titleBarColor != null)
			dialogController.titleBar.setStyle("-fx-background-color: " + ColorUtils.color2WebColor(titleBarColor));
		if (titleContentColor != null)
			dialogController.title.setStyle("-fx-fill: " + ColorUtils.color2WebColor(titleContentColor));
		if (activationColor != null) {
			dialogController.leftBtn.setStyle("-fx-text-fill: " + ColorUtils.color2WebColor(activationColor));
			dialogController.rightBtn.setStyle("-fx-text-fill: " + ColorUtils.color2WebColor(activationColor));
		}
	}
	
	
	private void renderBtn() {
		// A zero result of the AND means the bit is absent; e.g. mask 3 & CLOSE 4 = 0 hides the
		// close button. Left and right are removed from their container instead of hidden, so they
		// take no space in the row.
		if ((listenEvents & EDialogEvent.CLOSE.getCode()) <= 0)
			dialogController.closeBtn.setVisible(false);
		if ((listenEvents & EDialogEvent.LEFT.getCode()) <= 0)
			dialogController.buttonsContainer.getChildren().remove(dialogController.leftBtn);
		if ((listenEvents & EDialogEvent.RIGHT.getCode()) <= 0)
			dialogController.buttonsContainer.getChildren().remove(dialogController.rightBtn);
		// NONE falls to the empty default, leaving no button highlighted or focused.
		switch (defaultActivationButton) {
			case LEFT:
				dialogController.leftBtn.setId("m-btn-activation");
				dialogController.leftBtn.requestFocus();
				break;
			case RIGHT:
				dialogController.rightBtn.setId("m-btn-activation");
				dialogController.rightBtn.requestFocus();
				break;
			default:
		}
	}

	private void renderText() {
		if (title != null)
			dialogController.title.setText(title);
		if (content != null)
			dialogController.content.setText(content);
		if (leftBtnStr != null)
			dialogController.leftBtn.setText(leftBtnStr);
		if (rightBtnStr != null)
			dialogController.rightBtn.setText(rightBtnStr);
	}

	/**
	 * Called by every button handler; can also be called directly to dismiss the panel without
	 * firing the callback.
	 */
	public void close() {
		if (isAnchor) {
			((AnchorPane)parent).getChildren().remove(dialogPanel);
		} else {
			((StackPane)parent).getChildren().remove(dialogPanel);
		}
		resetParent();
	}

	private void resetParent() {
		parent.maxHeight(0);
		parent.maxWidth(0);
	}

	private Parent loadDialogForm() throws IOException {
		LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/dialog.fxml");
		dialogController = loadFxmlResult.getController();
		return loadFxmlResult.getFxml();
	}


	/**
	 * Each setter stores its value and returns this for chaining; none re-renders an already shown
	 * dialog.
	 */
	public Dialog setWidth(double width) {
		this.width = width;
		return this;
	}

	public Dialog setHeight(double height) {
		this.height = height;
		return this;
	}

	public Dialog setDialogEvent(IDialogEvent dialogEvent) {
		this.dialogEvent = dialogEvent;
		return this;
	}

	public Dialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public Dialog setContent(String content) {
		this.content = content;
		return this;
	}

	public Dialog setLeftBtnStr(String leftBtnStr) {
		this.leftBtnStr = leftBtnStr;
		return this;
	}

	public Dialog setRightBtnStr(String rightBtnStr) {
		this.rightBtnStr = rightBtnStr;
		return this;
	}

	/**
	 * Pass an OR of EDialogEvent codes, e.g. LEFT|RIGHT|CLOSE = 7 to show all three buttons.
	 */
	public Dialog setListenEvents(int listenEvents) {
		this.listenEvents = listenEvents;
		return this;
	}

	public Dialog setDefaultActivationButton(DefaultActivationButton defaultActivationButton) {
		this.defaultActivationButton = defaultActivationButton;
		return this;
	}

	public Dialog setTitleBarColor(Color titleBarColor) {
		this.titleBarColor = titleBarColor;
		return this;
	}

	public Dialog setTitleContentColor(Color titleContentColor) {
		this.titleContentColor = titleContentColor;
		return this;
	}

	public Dialog setPanelColor(Color panelColor) {
		this.panelColor = panelColor;
		return this;
	}

	public Dialog setMaskColor(Color maskColor) {
		this.maskColor = maskColor;
		return this;
	}

	public Dialog setActivationColor(Color activationColor) {
		this.activationColor = activationColor;
		return this;
	}

	public Dialog setShowMask(boolean showMask) {
		this.showMask = showMask;
		return this;
	}

	public Dialog setShowPanel(boolean showPanel) {
		this.showPanel = showPanel;
		return this;
	}

	public Dialog setContentColor(Color contentColor) {
		this.contentColor = contentColor;
		return this;
	}

	/**
	 * RIGHT is the default set in the field; NONE highlights and focuses neither button.
	 */
	public enum DefaultActivationButton {
		LEFT,
		RIGHT,
		NONE
	}

}
