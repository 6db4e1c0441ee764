/*
 * Carries the settings for one file area: which document types it accepts, the texts shown to the
 * user, single or multiple choice, and where selected files are sent. The controller reads it in
 * reshow and again on every add-file click, so a setter called later changes the next dialog.
 */
package com.zaldetra.pdfConverter.forms.components.dragFileArea;

import com.zaldetra.pdfConverter.data.IData;
import com.zaldetra.pdfConverter.enums.DocFileType;

import java.util.List;

public class DragFilesInitData implements IData {
    /**
     * 回调事件
     */
    private IDragFilesEvent dragFilesEvent;
    /**
     * 转换的目标doc文件类型
     */
    private List<DocFileType> destDocFileTypes;
    /**
     * 文件格式描述
     */
    private String extensionFilterDescription = "文件";
    /**
     * 提示用户消息
     */
    private String hintUserText = "*提示:请添加待处理的文档";
    /**
     * 文件选择器的标题
     */
    private String fileChooserTitle = "选择文件";
    /**
     * 是否多文件模式
     */
    private boolean multiFileModel = true;

    public IDragFilesEvent getDragFilesEvent() {
        return dragFilesEvent;
    }

    public void setDragFilesEvent(IDragFilesEvent dragFilesEvent) {
        this.dragFilesEvent = dragFilesEvent;
    }

    public List<DocFileType> getDestDocFileTypes() {
        return destDocFileTypes;
    }

    /**
     * Has no default, so it must be set before the controller runs; its add-file handler loops
     * over this list without a null check.
     */
    public void setDestDocFileTypes(List<DocFileType> destDocFileTypes) {
        this.destDocFileTypes = destDocFileTypes;
    }

    public String getExtensionFilterDescription() {
        return extensionFilterDescription;
    }

    public void setExtensionFilterDescription(String extensionFilterDescription) {
        this.extensionFilterDescription = extensionFilterDescription;
    }

    public String getHintUserText() {
        return hintUserText;
    }

    /**
     * A null or blank value makes the controller keep the label's existing text rather than clear
     * it.
     */
    public void setHintUserText(String hintUserText) {
        this.hintUserText = hintUserText;
    }

    public String getFileChooserTitle() {
        return fileChooserTitle;
    }

    public void setFileChooserTitle(String fileChooserTitle) {
        this.fileChooserTitle = fileChooserTitle;
    }

    public boolean isMultiFileModel() {
        return multiFileModel;
    }

    /**
     * True by default, which gives a multiple-selection dialog; false gives a single-file dialog
     * whose result still arrives as a one-element list.
     */
    public void setMultiFileModel(boolean multiFileModel) {
        this.multiFileModel = multiFileModel;
    }
}
