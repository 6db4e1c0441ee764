/*
 * Stamps one image onto every page of a PDF as its background and saves the result to a new file,
 * returning whether that worked.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class PdfImageWaterHandle {
    private static final Logger logger = Logger.getLogger(PdfImageWaterHandle.class);

    /**
     * 向pdf中追加imageWatermark
     *
     * @param inputFile      输入文件
     * @param outputFile     输出文件
     * @param imageWatermark watermark图片
     * @return 操作是否成功
     */
    public static boolean appendImageWatermark(String inputFile, String outputFile, BufferedImage imageWatermark) {
        // Only a null document returns false; a NEED_VIP load still has a document and is stamped.
        PdfDocument doc = PdfLoader.load(inputFile).getDocument();
        if (doc == null)
            return false;
        try {
            for (int i = 0; i < doc.getPages().getCount(); i++) {
                doc.getPages().get(i).setBackgroundImage(imageWatermark);
                setPageBackgroundRegion(doc.getPages().get(i));
            }
            logger.info(outputFile);
            doc.saveToFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //close document
            doc.close();
            System.gc();
        }
        return true;
    }


    /**
     * Limits the background to a 150 by 150 square centred on the page; for a 595 by 842 page the
     * square starts at 222.5, 346.
     */
    private static void setPageBackgroundRegion(PdfPageBase page) {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        rect.setRect(page.getSize().getWidth() / 2 - 75, page.getSize().getHeight() / 2 - 75, 150, 150);
        page.setBackgroundRegion(rect);
    }
}
