/*
 * The observable row model that every file table shares: cells bind to its JavaFX properties for
 * index, path, page count, status and selected pages. The constructor starts the PDF load, and the
 * result callbacks write the page count and then the status back into these properties, so a bound
 * table updates itself when loading ends.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData;

import com.zaldetra.pdfConverter.commons.pdf.PdfLoadResult;
import com.zaldetra.pdfConverter.commons.pdf.PdfLoaderTask;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;

/**
 * 文件表格的一行. 创建时在后台加载PDF, 状态从 NONE 变为 READY、HAS_PASSWORD、PAGE_LIMIT_NEED_VIP、
 * OCR_PAGE_LIMIT(OCR文件超过最大页数) 或 FIELD, 并填入页数.
 */
public class BaseCellEntity {
    private final IntegerProperty index = new SimpleIntegerProperty();
    private final StringProperty filePath = new SimpleStringProperty();
    private final IntegerProperty pageCount = new SimpleIntegerProperty();
    private final StringProperty browseDocument = new SimpleStringProperty();
    private final ObjectProperty<ItemStatus> itemStatusObjectProperty = new SimpleObjectProperty<>(ItemStatus.NONE);
    /**
     * Stays null until setSelectPages is called.
     */
    private final ObjectProperty<List<Integer>> selectPages = new SimpleObjectProperty<>();
    /**
     * Holds a Service that other code sets through setTask; the loader started in the constructor
     * is not stored here.
     */
    private Service<?> task;

    public BaseCellEntity(String filePath) {
        // This constructor passes no DocFileType, so the OCR page limit never applies to rows
        // created this way.
        this(filePath, null);
    }

    public BaseCellEntity(String filePath, DocFileType docFileType) {
        // The path is set before loading starts, so the row can show its file name while its
        // status is still NONE.
        setFilePath(filePath);
        PdfLoaderTask loaderTask = new PdfLoaderTask(filePath);
        loaderTask.setOnSucceeded(event -> {
            PdfLoadResult result = loaderTask.getValue();
            // The page count is read here and the document is closed at once. When the load
            // returns no document, the count stays 0, which PageCountCell shows as blank.
            if (result.getDocument() != null) {
                setPageCount(result.getDocument().getPages().getCount());
                result.getDocument().close();
            }
            if (result.getState() == PdfLoadResult.STATE.SUCCESS) {
                // The OCR test relies on running after setPageCount. When a DocFileType is given,
                // a file with more pages than AppConfig.OCR_MAX_PAGE_LIMIT becomes OCR_PAGE_LIMIT,
                // while a count equal to the limit still gives READY.
                setItemStatusObjectProperty(docFileType != null && getPageCount() > AppConfig.OCR_MAX_PAGE_LIMIT ? ItemStatus.OCR_PAGE_LIMIT : ItemStatus.READY);
            } else if (result.getState() == PdfLoadResult.STATE.FAIL_HAS_PASSWORD) {
                setItemStatusObjectProperty(ItemStatus.HAS_PASSWORD);
            } else if (result.getState() == PdfLoadResult.STATE.NEED_VIP) {
                setItemStatusObjectProperty(ItemStatus.PAGE_LIMIT_NEED_VIP);
            } else {
                // Any other load state ends as FIELD, the same status a loader that throws gets.
                setItemStatusObjectProperty(ItemStatus.FIELD);
            }
        });
        // A loader that throws leaves the page count at 0.
        loaderTask.setOnFailed(event -> setItemStatusObjectProperty(ItemStatus.FIELD));
        loaderTask.start();
    }

    public int getIndex() {
        return index.get();
    }

    public IntegerProperty indexProperty() {
        return index;
    }

    public void setIndex(int index) {
        this.index.set(index);
    }

    public String getFilePath() {
        return filePath.get();
    }

    public StringProperty filePathProperty() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath.set(filePath);
    }

    public int getPageCount() {
        return pageCount.get();
    }

    public IntegerProperty pageCountProperty() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount.set(pageCount);
    }

    public String getBrowseDocument() {
        return browseDocument.get();
    }

    public StringProperty browseDocumentProperty() {
        return browseDocument;
    }

    public void setBrowseDocument(String browseDocument) {
        this.browseDocument.set(browseDocument);
    }

    public ItemStatus getItemStatusObjectProperty() {
        return itemStatusObjectProperty.get();
    }

    public ObjectProperty<ItemStatus> itemStatusObjectPropertyProperty() {
        return itemStatusObjectProperty;
    }

    public void setItemStatusObjectProperty(ItemStatus itemStatus) {
        this.itemStatusObjectProperty.set(itemStatus);
    }

    public List<Integer> getSelectPages() {
        return selectPages.get();
    }

    public ObjectProperty<List<Integer>> selectPagesProperty() {
        return selectPages;
    }

    public void setSelectPages(List<Integer> selectPages) {
        this.selectPages.set(selectPages);
    }

    public Service<?> getTask() {
        return task;
    }

    public void setTask(Service<?> task) {
        this.task = task;
    }
}
