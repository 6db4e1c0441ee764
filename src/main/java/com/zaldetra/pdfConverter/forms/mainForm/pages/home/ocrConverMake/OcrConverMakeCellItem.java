/*
 * Row model for one file in the OCR conversion table: besides the state inherited from
 * BaseCellEntity, it holds an observable delete flag, an upload name and an observable save-as
 * path. The upload name is worked out from the file path by GetUploadFileKeyTask.getUploadFileName
 * when the row is built. The controller binds the two properties to table columns and sets the
 * save-as path after a conversion succeeds.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.ocrConverMake;

import com.zaldetra.pdfConverter.apiTasks.GetUploadFileKeyTask;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.log4j.Logger;

public class OcrConverMakeCellItem extends BaseCellEntity {
	
	
	private static final Logger logger = Logger.getLogger(OcrConverMakeCellItem.class);
	
	 private final BooleanProperty deleteItem = new SimpleBooleanProperty();

	 private String uploadFileName;

	 /**
	  * Starts as null, so the save-as column has nothing to show until a successful run stores the
	  * output path here.
	  */
	 private final StringProperty saveAsFilePath = new SimpleStringProperty(null);

	 public OcrConverMakeCellItem(String fileAbsolutePath) {
		 super(fileAbsolutePath);
		 // Computed once here from the path; the controller computes it again just before each
		 // run, so the stored value can be replaced.
		 this.setUploadFileName(GetUploadFileKeyTask.getUploadFileName(fileAbsolutePath));
	 }

	public OcrConverMakeCellItem(String fileAbsolutePath, DocFileType docFileType) {
		super(fileAbsolutePath, docFileType);
		this.setUploadFileName(GetUploadFileKeyTask.getUploadFileName(fileAbsolutePath));
	}

	public boolean isDeleteItem() {
		return deleteItem.get();
	}

	public BooleanProperty deleteItemProperty() {
		return deleteItem;
	}

	public void setDeleteItem(boolean deleteItem) {this.deleteItem.set(deleteItem);}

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
