/*
 * Shrinks a PDF by recompressing its embedded images with Spire.PDF and saving the result to a new
 * file. Each image's effective resolution is measured against its page size. Images above 300 DPI
 * are scaled down, and every image is re-embedded at the given quality. The method returns true on
 * success and false when loading or processing fails.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.FileFormat;
import com.spire.pdf.PdfCompressionLevel;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;
import com.spire.pdf.exporting.PdfImageInfo;
import com.spire.pdf.graphics.PdfBitmap;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ImageUtils;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class PdfCompressHandle {
    private static final Logger logger = Logger.getLogger(PdfCompressHandle.class);
    public static Boolean compress(String inputFile, String outputFile, Long quality){
        // A null document means loading failed, and the method returns false before it enters the
        // try block.
        PdfDocument document = PdfLoader.load(inputFile).getDocument();
        if(document == null){
            return false;
        }
        try {
            // Turning off incremental update and choosing the best compression level make the
            // saved file a full rewrite.
            document.getFileInfo().setIncrementalUpdate(false);
            document.setCompressionLevel(PdfCompressionLevel.Best);
            for (int i = 0; i < document.getPages().getCount(); i++) {
                PdfPageBase page = document.getPages().get(i);
                // 获得PDF页的图像信息集合
                PdfImageInfo[] images = page.getImagesInfo();
                if (images != null && images.length > 0) {
                    for (int j = 0; j < images.length; j++) {

                        // Every image on the page is replaced, including ones that are not
                        // resized, so quality applies to all of them.
                        BufferedImage bufferedImage = images[j].getImage();
                        // 分别获得调整图片清晰度的X轴与Y轴分辨率
                        double xdpi = bufferedImage.getWidth() / (page.getSize().getWidth() / 72);
                        double ydpi = bufferedImage.getHeight() / (page.getSize().getHeight() / 72);
                        // Resolution is pixels divided by the page size in inches, and 72 points
                        // make one inch. For example, on a 612 by 792 point page, a 5100 by 6600
                        // px image gives xdpi 600, ydpi 600, and dpi 600.
                        int dpi = (int) ((xdpi + ydpi) / 2);

                        // 如果图片清晰度大于300DPI，则调整成300DPI
                        if (dpi > 300) {
                            // The scale uses the X resolution only. Example: 3000 px wide at 600
                            // DPI gives scale = 2 and a new width of 1500.
                            double scale = xdpi / 300;
                            bufferedImage = ImageUtils.resizeImage(images[j].getImage(),(int)(bufferedImage.getWidth() / scale));
                        }

                        // 用调整后的图片创建位图
                        PdfBitmap bitmap = new PdfBitmap(bufferedImage);
                        // 设置图片质量并把图片重绘至相应页面
                        bitmap.setQuality(quality);
                        // The index j refers to the position in the array returned by
                        // getImagesInfo for this page.
                        page.replaceImage(j, bitmap);
                    }
                }
            }
            // 保存生成PDF文件
            document.saveToFile(outputFile, FileFormat.PDF);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including in saving, returns false after the stack trace is printed.
            return false;
        } finally {
            // The document is closed in every path after a successful load, including the failure
            // path.
            document.close();
            System.gc();
        }
        return true;
    }


}
