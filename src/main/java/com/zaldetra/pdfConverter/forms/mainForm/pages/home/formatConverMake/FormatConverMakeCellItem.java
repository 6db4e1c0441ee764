/*
 * Row model for the format-conversion table, built on BaseCellEntity. It adds a delete flag for
 * the delete column and a save-as path that is filled in only after a conversion succeeds. It also
 * holds an upload file name, derived once from the constructor path. The two JavaFX properties let
 * bound table cells redraw when either value changes.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.formatConverMake;

import com.zaldetra.pdfConverter.apiTasks.GetUploadFileKeyTask;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.log4j.Logger;

public class FormatConverMakeCellItem extends BaseCellEntity {

    private static final Logger logger = Logger.getLogger(FormatConverMakeCellItem.class);

    private final BooleanProperty deleteItem = new SimpleBooleanProperty();       // 单元格状态 -- 删除
    /**
     * Starts as null and stays null until a conversion task reports success, so any reader must
     * allow for null.
     */
    private final StringProperty saveAsFilePath = new SimpleStringProperty(null); // 转换后的另存为路径
    /**
     * Plain field rather than a property, so table cells are not told when it changes.
     */
    private String uploadFileName;                                                // 上传文件名


    public FormatConverMakeCellItem(String filePath) {
        super(filePath);

        // Computed only here from the constructor path; a later setFilePath call does not
        // recompute it.
        setUploadFileName(GetUploadFileKeyTask.getUploadFileName(filePath));
    }

    public boolean isDeleteItem() {
        return deleteItem.get();
    }

    public BooleanProperty deleteItemProperty() {
        return deleteItem;
    }

    public void setDeleteItem(boolean deleteItem) {
        this.deleteItem.set(deleteItem);
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public String getSaveAsFilePath() {
        return saveAsFilePath.get();
    }

    public StringProperty saveAsFilePathProperty() {
        return saveAsFilePath;
    }

    public void setSaveAsFilePath(String saveAsFilePath) {
        this.saveAsFilePath.set(saveAsFilePath);
    }
}
