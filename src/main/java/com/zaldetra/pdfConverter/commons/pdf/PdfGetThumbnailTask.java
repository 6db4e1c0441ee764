/*
 * Renders a contiguous range of PDF pages to thumbnails with ICEpdf, loading the file through
 * PdfLoader so the free page limit applies. Each rendered page is wrapped with its index and
 * written to an observable property that callers watch. The last item is also the task's result.
 * The document is disposed both on a failed load and after the loop.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.zaldetra.pdfConverter.forms.showImagesView.ImageItemInfo;

import java.awt.image.BufferedImage;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;
import org.icepdf.core.pobjects.Document;

/**
 *  Pdf page 2 BufferedImage
 */
public class PdfGetThumbnailTask extends Service<ImageItemInfo> {
    private static final Logger logger = Logger.getLogger(PdfGetThumbnailTask.class);
    private final String pdfPath;
    private final int startIndex;
    private final int endIndex;
    /**
     * Set from the worker thread, so its listeners run there and not on the JavaFX application
     * thread.
     */
    private final ObjectProperty<ImageItemInfo> itemInfoObjectProperty = new SimpleObjectProperty<>();

    public PdfGetThumbnailTask(String pdfPath, int startIndex, int endIndex) {
        this.pdfPath = pdfPath;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    protected Task<ImageItemInfo> createTask() {
        return new Task<ImageItemInfo>() {
            @Override
            protected ImageItemInfo call() throws Exception {
                Thread.currentThread().setName("PdfGetThumbnailTask|" + startIndex + "-" + endIndex);
                logger.info(Thread.currentThread().getId() + "\t" + Thread.currentThread().getName());
                PdfLoadResult loadResult = PdfLoader.loadIceDocument(pdfPath);
                Document document = loadResult.getIceDocument();
                // Any state other than SUCCESS, NEED_VIP included, disposes the loaded document and
                // ends the task with a null value and no pages rendered.
                if (loadResult.getState() != PdfLoadResult.STATE.SUCCESS) {
                    if (document != null)
                        document.dispose();
                    return null;
                }
                ImageItemInfo imageItemInfo = null;
                // startIndex is included and endIndex is not: 3 and 6 render pages 3, 4 and 5.
                // Equal values render nothing and return null.
                for (int i = startIndex; i < endIndex; i++) {
                    // No extra rotation, at zoom 0.3, which is smaller than the 0.5 used by
                    // PdfGetThumbnailFixTask.
                    BufferedImage img = (BufferedImage) document.getPageImage(i, 1, 2, 0f, 0.3f);
                    imageItemInfo = new ImageItemInfo();
                    imageItemInfo.setBufferedImage(img);
                    imageItemInfo.setPageIndex(i);
                    //每页解析后都更新一次itemInfoObjectProperty
                    itemInfoObjectProperty.setValue(imageItemInfo);
                }
                document.dispose();
                return imageItemInfo;
            }
        };
    }

    public ImageItemInfo getItemInfoObjectProperty() {
        return itemInfoObjectProperty.get();
    }

    public ObjectProperty<ImageItemInfo> itemInfoObjectPropertyProperty() {
        return itemInfoObjectProperty;
    }

    /**
     * Appends the service's current progress after the page range.
     */
    @Override
    public String toString() {
        return "PdfGetThumbnailTask{" +
                "pdfPath='" + pdfPath + '\'' +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                "} \t进度:"+this.getProgress();
    }
}
