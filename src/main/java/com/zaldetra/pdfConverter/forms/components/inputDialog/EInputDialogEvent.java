/*
 * Names the three dialog buttons and gives each a distinct bit code (1, 2, 4), so several can be
 * OR-ed into one mask for InputDialog.setListenEvents.
 */
package com.zaldetra.pdfConverter.forms.components.inputDialog;

/**
 * 对话框事件
 */
public enum EInputDialogEvent {
    RIGHT("右边按钮", 1),
    LEFT("左边按钮", 1 << 1),
    CLOSE("关闭按钮", 1 << 2);

    private final String name;
    private final int code;

    EInputDialogEvent(String name, int value) {
        this.name = name;
        this.code = value;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "EDialogEvent{" + "code=" + code + ", name='" + name + '\'' + '}' + ' ';
    }
}
