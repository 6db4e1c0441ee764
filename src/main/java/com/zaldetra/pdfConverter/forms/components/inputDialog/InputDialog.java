/*
 * Builds an input dialog drawn inside a scene whose root is a StackPane or AnchorPane. Setters
 * chain on the instance from builder and only store options; nothing is applied until show. show
 * loads the FXML form, attaches it to the root, then render applies size, buttons and text, and
 * initEvent wires the button actions. Each button removes the panel and then passes the event and
 * the text field's text to the callback, if one is set. The controller field is filled only by
 * show, so render, initEvent and handleEvent rely on show having run first.
 */
package com.zaldetra.pdfConverter.forms.components.inputDialog;

import com.zaldetra.pdfConverter.commons.StringUtils;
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

public class InputDialog {

    public static final String DEFAULT_ROOT_NAME = "DialogRoot";
    private static final Logger logger = Logger.getLogger(InputDialog.class);

    private static final double DEFAULT_WIDTH = 400.0;
    private static final double DEFAULT_HEIGHT = 320.0;

    private Double width;
    private Double height;
    private IInputDialogEvent dialogEvent;

    private String title;
    private String content;
    private String leftBtnStr;
    private String rightBtnStr;

    private Parent parent;
    private Parent dialogPanel;
    /**
     * Default mask is 1 | 2 = 3: left and right buttons are listened to, the close button is not.
     */
    private int listenEvents = EInputDialogEvent.RIGHT.getCode() | EInputDialogEvent.LEFT.getCode();
    private DefaultActivationButton defaultActivationButton = DefaultActivationButton.RIGHT;

    /*
    标题栏背景色
     */
    private Color titleBarColor;

    /*
    只允许输入数字
     */
    private Boolean numberOnly = null;

    /*
    对话框输入文本位置
     */
    private Pos pos = null;

    /*
    最大长度
     */
    private Integer maxLength = null;

    private boolean isAnchor;

    private InputDialogController inputDialogController;

    /**
     * Package-private, so outside code obtains instances through builder.
     */
    InputDialog() {

    }

    public static InputDialog builder(Scene scene) {
        InputDialog dialog = new InputDialog();

        /*
        查找根节点
         */
        dialog.parent = scene.getRoot();
        // instanceof on a null root yields false, so this line cannot throw, and the null check
        // below still reports a missing root.
        dialog.isAnchor = dialog.parent instanceof AnchorPane;
        if (dialog.parent == null) {
            throw new NullPointerException("找不到对话框的根节点!");
        }
        // 根节点必须是StackPane或AnchorPane
        if (!(dialog.parent instanceof StackPane) && !(dialog.parent instanceof AnchorPane)) {
            // A root of any other layout type is rejected with the same exception type.
            throw new NullPointerException("根节点必须是StackPane Or AnchorPane!");
        }

        return dialog;
    }

    public void show() {

        try {
            // If loading throws, dialogPanel keeps its previous value, which is null on a first
            // show, and the check below then logs and returns.
            dialogPanel = loadDialogForm();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dialogPanel == null) {
            logger.error("实例化失败!");
            return;
        }

        if (isAnchor) {
            ((AnchorPane) parent).getChildren().add(dialogPanel);

            // Anchoring all four sides at 0 stretches the overlay across the whole anchor root.
            AnchorPane.setBottomAnchor(dialogPanel, 0.0);
            AnchorPane.setLeftAnchor(dialogPanel, 0.0);
            AnchorPane.setRightAnchor(dialogPanel, 0.0);
            AnchorPane.setTopAnchor(dialogPanel, 0.0);
        } else {
            ((StackPane) parent).getChildren().add(dialogPanel);
            StackPane.setAlignment(dialogPanel, Pos.CENTER);
            StackPane.setMargin(dialogPanel, new Insets(0, 0, 0, 0));
        }

        // render runs after the panel is attached, so its focus requests target nodes that are
        // already in the scene.
        render();
        initEvent();
    }

    /**
     * 渲染样式
     */
    private void render() {
        renderBox();
        renderBtn();
        renderText();

        //设置焦点
        inputDialogController.content.requestFocus();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        //左侧按钮
        inputDialogController.leftBtn.setOnAction(actionEvent -> {
            // The dialog is removed before the callback runs; the text field can still be read
            // because the controller reference is kept.
            close();
            handleEvent(EInputDialogEvent.LEFT);
        });

        //右侧按钮
        inputDialogController.rightBtn.setOnAction(actionEvent -> {
            close();
            handleEvent(EInputDialogEvent.RIGHT);
        });

        //关掉按钮
        inputDialogController.closeBtn.setOnAction(actionEvent -> {
            close();
            handleEvent(EInputDialogEvent.CLOSE);
        });

        //重置样式
        inputDialogController.rightBtn.setOnMouseEntered(mouseEvent -> {
            // Entering either button clears the highlight id from both, dropping the
            // default-button style set in renderBtn.
            inputDialogController.rightBtn.setId("");
            inputDialogController.leftBtn.setId("");
        });
        inputDialogController.leftBtn.setOnMouseEntered(mouseEvent -> {
            inputDialogController.rightBtn.setId("");
            inputDialogController.leftBtn.setId("");
        });
    }

    private void handleEvent(EInputDialogEvent event) {
        // With no callback set, a button press only closes the dialog.
        if (dialogEvent != null) {
            dialogEvent.onEvent(event, inputDialogController.content.getText());
        }
    }

    /**
     * 渲染窗体样式
     */
    private void renderBox() {
        // An unset size falls back to the defaults, e.g. calling only setHeight(190) gives 400 x
        // 190. Setting pref, min and max to the same value fixes the size.
        double width = this.width == null ? DEFAULT_WIDTH : this.width;
        double height = this.height == null ? DEFAULT_HEIGHT : this.height;
        inputDialogController.container.setPrefWidth(width);
        inputDialogController.container.setMaxWidth(width);
        inputDialogController.container.setMinWidth(width);
        inputDialogController.container.setPrefHeight(height);
        inputDialogController.container.setMaxHeight(height);
        inputDialogController.container.setMinHeight(height);

        //渲染标题栏颜色
        if (titleBarColor != null) {
            // Color channels run from 0 to 1 and are scaled by 255, e.g. red 0.5 becomes 127.5;
            // the alpha stays in 0..1 as CSS rgba wants.
            inputDialogController.titleBar.setStyle("-fx-background-color: rgba(" + titleBarColor.getRed() * 255 + "," + titleBarColor.getGreen() * 255 + "," + titleBarColor.getBlue() * 255 + "," + titleBarColor.getOpacity() + ");");
        }
    }

    /**
     * 渲染按钮
     */
    private void renderBtn() {
        // Each bit is tested against the mask, e.g. mask 3 & 4 = 0 hides close while 3 & 2 = 2
        // keeps left. The close button is only hidden, but unlisted left and right buttons are
        // removed from their container.
        if ((listenEvents & EInputDialogEvent.CLOSE.getCode()) <= 0) {
            inputDialogController.closeBtn.setVisible(false);
        }
        if ((listenEvents & EInputDialogEvent.LEFT.getCode()) <= 0) {
            inputDialogController.buttonsContainer.getChildren().remove(inputDialogController.leftBtn);
        }
        if ((listenEvents & EInputDialogEvent.RIGHT.getCode()) <= 0) {
            inputDialogController.buttonsContainer.getChildren().remove(inputDialogController.rightBtn);
        }

        // NONE matches no case, so no button is highlighted or focused.
        switch (defaultActivationButton) {
            case LEFT -> {
                inputDialogController.leftBtn.setId("m-btn-activation");
                inputDialogController.leftBtn.requestFocus();
            }
            case RIGHT -> {
                inputDialogController.rightBtn.setId("m-btn-activation");
                inputDialogController.rightBtn.requestFocus();
            }
        }
    }

    /**
     * 渲染文本
     */
    private void renderText() {
        // Any text left null keeps whatever the FXML form already shows.
        if (title != null) {
            inputDialogController.title.setText(title);
        }
        if (content != null) {
            inputDialogController.content.setText(content);
        }
        if (leftBtnStr != null) {
            inputDialogController.leftBtn.setText(leftBtnStr);
        }
        if (rightBtnStr != null) {
            inputDialogController.rightBtn.setText(rightBtnStr);
        }
        if (numberOnly != null && numberOnly) {
            // Each change replaces the text with StringUtils.getNumberOnly of the new value, so
            // every edit passes through that filter.
            inputDialogController.content.textProperty().addListener((observable, oldValue, newValue) -> inputDialogController.content.setText(StringUtils.getNumberOnly(newValue)));
        }
        if (pos != null) {
            inputDialogController.content.setAlignment(pos);
        }
        if (maxLength != null) {
            // An edit that would exceed the limit restores the previous text, e.g. with maxLength
            // 5 a sixth typed character is undone, and a longer paste is rejected whole.
            inputDialogController.content.textProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue.length() > maxLength)
                    inputDialogController.content.setText(oldValue);
            });
        }
    }

    /**
     * Removes the panel from whichever root type builder recorded; each button handler calls this
     * before reporting its event.
     */
    public void close() {
        // 在anchorpane下
        if (isAnchor) {
            ((AnchorPane) parent).getChildren().remove(dialogPanel);
        } else {
            ((StackPane) parent).getChildren().remove(dialogPanel);
        }

        resetParent();
    }

    private void resetParent() {
        parent.maxHeight(0);
        parent.maxWidth(0);
    }

    /**
     * 加载Fxml
     */
    private Parent loadDialogForm() throws IOException {
        // 加载fxml文件
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/inputDialog.fxml");
        // Stored so that render, initEvent and handleEvent can reach the form's nodes.
        inputDialogController = loadFxmlResult.getController();

        return loadFxmlResult.getFxml();
    }

    public InputDialog setWidth(double width) {
        this.width = width;
        return this;
    }

    public InputDialog setHeight(double height) {
        this.height = height;
        return this;
    }

    public InputDialog setDialogEvent(IInputDialogEvent dialogEvent) {
        this.dialogEvent = dialogEvent;
        return this;
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public InputDialog setLeftBtnStr(String leftBtnStr) {
        this.leftBtnStr = leftBtnStr;
        return this;
    }

    public InputDialog setRightBtnStr(String rightBtnStr) {
        this.rightBtnStr = rightBtnStr;
        return this;
    }

    /**
     * Takes a mask of EInputDialogEvent codes, e.g. LEFT | RIGHT | CLOSE = 7 shows all three
     * buttons.
     */
    public InputDialog setListenEvents(int listenEvents) {
        this.listenEvents = listenEvents;
        return this;
    }

    public InputDialog setDefaultActivationButton(DefaultActivationButton defaultActivationButton) {
        this.defaultActivationButton = defaultActivationButton;
        return this;
    }

    public InputDialog setTitleBarColor(Color titleBarColor) {
        this.titleBarColor = titleBarColor;
        return this;
    }

    /**
     * Both null and false leave the input unfiltered.
     */
    public InputDialog setNumberOnly(Boolean numberOnly) {
        this.numberOnly = numberOnly;
        return this;
    }

    public InputDialog setPos(Pos pos) {
        this.pos = pos;
        return this;
    }

    public InputDialog setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public enum DefaultActivationButton {LEFT, RIGHT, NONE}

}
