/*
 * Renders every page of a PDF at low resolution with PDFBox on a JavaFX service thread. Each image
 * is published through an observable property rather than as the task result, which is always
 * null. Loading goes through PdfLoader, so any state other than SUCCESS, NEED_VIP included, fails
 * the task with a PdfLoadException. The opened document and renderer are kept in fields and stay
 * reachable through the getters after the run.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.zaldetra.pdfConverter.commons.pdf.exceptions.PdfLoadException;

import java.awt.image.BufferedImage;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 *  Pdf page 2 BufferedImage
 */
public class PdfPage2ImageTask extends Service<BufferedImage> {
    private static final Logger logger = Logger.getLogger(PdfPage2ImageTask.class);
    private PDDocument pdfBoxDocument;
    private PDFRenderer pdfRenderer;
    private final String pdfFile;
    private final ObjectProperty<BufferedImage> bufferedImageObjectProperty = new SimpleObjectProperty<>();

    public PdfPage2ImageTask(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    @Override
    protected Task<BufferedImage> createTask() {
        return new Task<BufferedImage>() {
            @Override
            protected BufferedImage call() throws Exception {
                PdfLoadResult loadResult = PdfLoader.loadPdfBoxDocument(pdfFile);
                if (loadResult.getState() != PdfLoadResult.STATE.SUCCESS)
                    throw new PdfLoadException(loadResult.getState(), "加载过程出现错误");
                PDDocument pd = pdfBoxDocument = loadResult.getPdfBoxDocument();
                pd.setAllSecurityToBeRemoved(true);
                pdfRenderer = new PDFRenderer(pd);
                // The property is set on the worker thread, so its listeners run there. A fresh
                // ResourceCachePdfBox after each page replaces the cache the document used for the
                // previous page.
                for (int page = 0; page < pd.getNumberOfPages(); page++) {
                    // 20 DPI is small: a 595 by 842 point page comes out at about 165 by 233
                    // pixels, since PDFBox scales by DPI / 72.
                    BufferedImage pageImage = pdfRenderer.renderImageWithDPI(page, 20, ImageType.RGB);
                    //每页渲染后都更新一次bufferedImageObjectProperty
                    bufferedImageObjectProperty.setValue(pageImage);
                    //每页之后换一个新的资源缓存
                    pd.setResourceCache(new ResourceCachePdfBox());
                }
                return null;
            }
        };
    }

    public PDDocument getPdfBoxDocument() {
        return pdfBoxDocument;
    }

    public PDFRenderer getPdfRenderer() {
        return pdfRenderer;
    }

    public BufferedImage getBufferedImageObjectProperty() {
        return bufferedImageObjectProperty.get();
    }

    public ObjectProperty<BufferedImage> bufferedImageObjectPropertyProperty() {
        return bufferedImageObjectProperty;
    }

}
