package com.zaldetra.pdfConverter.forms.components.inputDialog;

/**
 * 为对话框实现此接口以处理监听的事件
 */
public interface IInputDialogEvent {
    /**
     * 根据指定Event和输入内容进行事件处理
     *
     * @param event        事件
     * @param inputContent 输入的内容
     */
    void onEvent(EInputDialogEvent event, String inputContent);
}
