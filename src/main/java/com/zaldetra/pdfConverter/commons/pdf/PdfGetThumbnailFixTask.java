/*
 * Renders a list of pages from one PDF to thumbnails with ICEpdf, opening the file once per run
 * and publishing each page as the task's value as soon as it is drawn. The document is opened
 * directly with setFile, so PdfLoader's page limit and load states do not apply here. A bad path
 * or file fails the task before any page is drawn. After the loop the document is disposed and the
 * last item is returned, or null for an empty list.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.zaldetra.pdfConverter.forms.showImagesView.ImageItemInfo;

import java.awt.image.BufferedImage;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;
import org.icepdf.core.pobjects.Document;

/**
 * 在一个线程中加载一次文档，依次解析pageNumList中的多个页面
 */
public class PdfGetThumbnailFixTask extends Service<ImageItemInfo> {
    private static final Logger logger = Logger.getLogger(PdfGetThumbnailFixTask.class);
    private final ObjectProperty<ImageItemInfo> imageItemInfoProperty = new SimpleObjectProperty<>();
    private final String pdfPath;
    private final List<Integer> pageNumList;

    public PdfGetThumbnailFixTask(String pdfPath, List<Integer> pageNumList) {
        this.pdfPath = pdfPath;
        this.pageNumList = pageNumList;
    }
    @Override
    synchronized protected Task<ImageItemInfo> createTask() {
        return new Task<ImageItemInfo>() {
            @Override
            protected ImageItemInfo call() throws Exception {
                // The thread name carries how many pages will be rendered, not their indexes.
                Thread.currentThread().setName("PdfGetThumbnailFixTask|" + pageNumList.size());
                logger.info(Thread.currentThread().getId() + "\t" + Thread.currentThread().getName());
                Document document = new Document();
                document.setFile(pdfPath);
                ImageItemInfo imageItemInfo = null;
                BufferedImage img = null;
                for (Integer index :
                        pageNumList) {
                    try {
                        //等50ms,让当前线程休息一会
                        Thread.sleep(50);
                        // Renders with no extra rotation at half zoom.
                        img = (BufferedImage) document.getPageImage(index, 1, 2, 0f, 0.5f);
                    } catch (Exception e) {
                        logger.error("get bufferedImage error - pageIndex:" + index);
                        // The failure is recorded on the task's exception property while the loop
                        // moves on to the next index.
                        this.setException(e);
                        img = null;
                    }
                    // If rendering fails, the item published for this index has no image, not the
                    // previous page's.
                    imageItemInfo = new ImageItemInfo();
                    // updateValue may merge quick successive values, so a listener can miss some
                    // pages; each item carries its own page index to tell them apart.
                    imageItemInfo.setBufferedImage(img);
                    imageItemInfo.setPageIndex(index);
                    //每页解析后都更新一次任务的value
                    updateValue(imageItemInfo);
                }

                document.dispose();
                System.gc();
                return imageItemInfo;
            }
        };
    }

    public ImageItemInfo getImageItemInfoProperty() {
        return imageItemInfoProperty.get();
    }

    public ObjectProperty<ImageItemInfo> imageItemInfoPropertyProperty() {
        return imageItemInfoProperty;
    }

}
