/*
 * Merges the pages of several PDFs, in list order, into one new Spire document saved at
 * outputPath. Returns false if anything throws.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;

import java.io.File;
import java.util.List;

public class PdfMergeHandle {

    public static Boolean margePdf(List<File> files, String outputPath) {
        PdfDocument[] docs = new PdfDocument[files.size()];
        PdfDocument doc = new PdfDocument();
        try {
            // A file that fails to load leaves a null slot and is left out of the merge; a
            // NEED_VIP load keeps its document and is merged.
            for (int i = 0; i < files.size(); i++)
                docs[i] = PdfLoader.load(files.get(i).getAbsolutePath()).getDocument();
            //通过循环把PDF文档中的页添加进来
            for (int i = 0; i < docs.length; i++)
                if (docs[i] != null)
                    doc.appendPage(docs[i]);
            //保存文件
            doc.saveToFile(outputPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //资源回收
            for (PdfDocument pdfDocument : docs)
                if (pdfDocument != null)
                    pdfDocument.close();
            doc.close();
            System.gc();
        }
        return true;
    }

}
