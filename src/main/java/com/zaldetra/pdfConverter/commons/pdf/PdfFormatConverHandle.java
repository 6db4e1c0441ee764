/*
 * Converts a PDF into another document format or into one image per page. Image targets are
 * rendered with PDFBox into a folder named after the output file. Other targets are written in a
 * single save by Spire.PDF using the format's mapping. The method returns true on success and
 * false on any load or conversion failure.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.enums.DocFileType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfFormatConverHandle {
    private static final Logger logger = Logger.getLogger(PdfFormatConverHandle.class);
    public static boolean formatConver(String inputFile, String outputFile, List<Integer> handlePageNumberList, DocFileType destFormat){
        PdfDocument doc = PdfLoader.load(inputFile).getDocument();
        // This sets the JVM-wide default locale on every call, before the load result is checked,
        // so it affects the whole process even when loading fails.
        Locale.setDefault(Locale.ROOT);
        if(doc == null){
            return false;
        }
        try {
            // The folder is the output file's directory plus its base name. For example,
            // /out/report.png gives /out/report/.
            String path = FilenameUtils.getFullPath(outputFile) + FilenameUtils.getBaseName(outputFile) + "/";
            // 相关路径处理
            path = StringUtils.fixPath(path);
            File outputDir = new File(path);
            // The directory is created only for image targets; other formats write outputFile
            // directly.
            if(!outputDir.exists() && DocFileType.getImageTypes().contains(destFormat)) {
                boolean mkdirs = outputDir.mkdirs();
               assert mkdirs;
            }
            if(destFormat == DocFileType.PNG
                    || destFormat == DocFileType.JPEG
                    || destFormat == DocFileType.JPG){
                // 转换图片
                if(handlePageNumberList == null || handlePageNumberList.size() < 1){
                    //为空 转换所有页数
                    handlePageNumberList = new ArrayList<>();
                    for (int i = 0 ; i<doc.getPages().getCount();i++){
                        handlePageNumberList.add(i);
                    }
                }
                // 使用PDFBox逐页导出图片
                PdfLoadResult loadResult = PdfLoader.loadPdfBoxDocument(inputFile);
                if(loadResult.getState() == PdfLoadResult.STATE.SUCCESS){
                    convertToImagesByPageNumList(loadResult.getPdfBoxDocument(),outputFile,handlePageNumberList,destFormat);
                }else{
                    return false;
                }

            }else{
                // Non-image formats rely on getSpireFileFormat for the mapping to a Spire file
                // format.
                doc.saveToFile(outputFile,destFormat.getSpireFileFormat());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            return false;
        } finally {
            doc.close();
            System.gc();
        }
        return true;
    }

    /**
     * Renders each listed page at 300 DPI in RGB and writes it with ImageIO into the folder
     * derived from outputFile.
     */
    private static void convertToImagesByPageNumList(PDDocument doc,String outputFile,List<Integer> handlePageNumberList, DocFileType destFormat) throws IOException {
        String path = FilenameUtils.getFullPath(outputFile) + FilenameUtils.getBaseName(outputFile) + "/";
        // 相关路径处理
        path = StringUtils.fixPath(path);
        // 图片生成
        PDFRenderer pdfRenderer = new PDFRenderer(doc);
        // Closes the PDFBox document it was given, also when a page fails. The caller must not use
        // it afterwards.
        try (doc) {
            // The loop walks the document's pages and checks each against the list. Indices
            // outside the document are therefore ignored, and duplicates render only once.
            for (int page = 0; page < doc.getNumberOfPages(); page++) {
                if(handlePageNumberList.contains(page)){
                    //某页需生成
                    BufferedImage pageImage = pdfRenderer.renderImageWithDPI(page, 300, ImageType.RGB);
                    // The file name uses a one-based page number. For example, index 2 of
                    // report.png becomes report_3 followed by destFormat's suffix.
                    String imagePath = path + FilenameUtils.getBaseName(outputFile) + "_" + (page + 1) + destFormat.getSuffix();
                    File imageFile = new File(imagePath);
                    // ImageIO takes the format name as the suffix without its dot.
                    ImageIO.write(pageImage, destFormat.getSuffix().replace(".", ""), imageFile);
                    // Each rendered page installs a fresh ResourceCachePdfBox, so resources cached
                    // for earlier pages are no longer held by the document.
                    doc.setResourceCache(new ResourceCachePdfBox());
                }

            }
        }
    }


}
