/*
 * Converts a PDF to another format, chosen by a Spire FileFormat, on a JavaFX service thread. It
 * writes either the whole document or only the selected pages to the destination path. Each run
 * fixes both paths and opens the source through PdfLoader. When only some pages are chosen, it
 * copies them into a fresh document before saving. It then closes both documents in the finally
 * block and returns the absolute destination path.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.FileFormat;
import com.spire.pdf.PdfDocument;
import com.zaldetra.pdfConverter.commons.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

@Deprecated
public class PdfFormatConverTaskTemp extends Service<String> {
    private final FileFormat destFormat;
    private String srcPdfFilePath;
    private String destDocFilePath;
    /**
     * Page positions passed straight to getPages().get; null or empty means every page is
     * converted.
     */
    private final List<Integer> handlePageNumberList;

    public PdfFormatConverTaskTemp(FileFormat destFormat, String srcPdfFilePath, String destDocFilePath, List<Integer> handlePageNumberList) {
        this.destFormat = destFormat;
        this.srcPdfFilePath = srcPdfFilePath;
        this.destDocFilePath = destDocFilePath;
        this.handlePageNumberList = handlePageNumberList;
    }

    @Override
    protected Task<String> createTask() {
        return new Task<String>() {
            @Override
            protected String call() throws Exception {
                // The fixed paths are written back to the fields, so a restarted service runs
                // fixPath again on values an earlier run already fixed.
                srcPdfFilePath = StringUtils.fixPath(srcPdfFilePath);
                destDocFilePath = StringUtils.fixPath(destDocFilePath);
                Thread.currentThread().setName("ConverPdfFormat-Thread:" + srcPdfFilePath);
                if (!new File(srcPdfFilePath).exists())
                    throw new FileNotFoundException(srcPdfFilePath);
                PdfDocument doc = null;
                PdfDocument newDoc = null;
                try {
                    //convert to destFormat
                    doc = PdfLoader.load(srcPdfFilePath).getDocument();
                    // Only a null document stops here, and the finally block still runs. A
                    // NEED_VIP result still carries a document and is converted like a SUCCESS.
                    if (doc == null) {
                        return null;
                    }
                    //if at least one page is selected and not all pages are selected, convert only the selected pages, otherwise convert all
                    if (handlePageNumberList != null && handlePageNumberList.size() >= 1 && handlePageNumberList.size() != doc.getPages().getCount()) {
                        newDoc = new PdfDocument();
                        for (Integer pageNum : handlePageNumberList)
                            newDoc.insertPage(doc, doc.getPages().get(pageNum));
                        //write converted file
                        newDoc.saveToFile(destDocFilePath, destFormat);
                    } else {
                        //write converted file
                        doc.saveToFile(destDocFilePath, destFormat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    //close document
                    if (newDoc != null)
                        newDoc.close();
                    if (doc != null)
                        doc.close();
                    System.gc();
                }
                return new File(destDocFilePath).getAbsolutePath();
            }
        };
    }

}
