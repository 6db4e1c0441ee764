/*
 * Splits a PDF with Spire.PDF, either into one file per page or into one file holding a page
 * range. The File overloads turn the file into a path and delegate to the String overloads. The
 * per-page variant rethrows failures and returns the expected output paths, while the range
 * variant catches failures and returns false.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;
import com.spire.pdf.graphics.PdfMargins;
import com.zaldetra.pdfConverter.commons.StringUtils;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * pdf文件拆分操作
 */
public class PdfSplitHandle {
    private static final Logger logger = Logger.getLogger(PdfSplitHandle.class);

    /**
     * 把pdf文件的所有页面拆分成单页pdf文件，并保存至outputPath
     *
     * @param pdfFile    输入的pdf文件
     * @param outputPath 输出的路径
     * @return 拆分出来的文件列表
     */
    public static List<File> splitPdf(File pdfFile, String outputPath) {
        List<String> paths = splitPdf(pdfFile.getPath(), outputPath);
        List<File> files = new ArrayList<>();
        if (paths == null) {
            return null;
        }
        for (String path : paths) {
            files.add(new File(path));
        }
        return files;
    }

    /**
     * 把pdf文件的所有页面拆分成单页pdf文件，并保存至outputPath
     *
     * @param pdfFile    输入的pdf文件
     * @param outputPath 输出的路径
     * @return 拆分出来的文件列表
     */
    public static List<String> splitPdf(String pdfFile, String outputPath) {
        List<String> paths = new ArrayList<>();
        PdfDocument doc = new PdfDocument();
        try {
            pdfFile = StringUtils.fixPath(pdfFile);
            outputPath = StringUtils.fixPath(outputPath);
            // The document is loaded directly, not through PdfLoader, so no password is supplied.
            doc.loadFromFile(pdfFile);
            String fileBaseName = FilenameUtils.getBaseName(pdfFile);
            // A trailing slash is removed so the pattern gets exactly one separator; "/tmp/out/"
            // becomes "/tmp/out".
            if (outputPath.endsWith("/")) {
                outputPath = outputPath.substring(0, outputPath.length() - 1);
            }
            // Spire puts each page number in place of {0}, counting from the start value 0, so a
            // three-page a.pdf gives a-0.pdf, a-1.pdf and a-2.pdf.
            doc.split(outputPath + "/" + fileBaseName + "-{0}.pdf", 0);
            // 获取所有pdf页数，再生成被分割的文件列表
            int pageCount = doc.getPages().getCount();

            File outputDir = new File(outputPath);
            // The returned list repeats that naming with absolute paths. It stays empty when
            // outputPath is not an existing directory, even though split has already run.
            if (outputDir.isDirectory()) {
                for (int i = 0; i < pageCount; i++) {
                    paths.add(outputDir.getAbsolutePath() + "/" + fileBaseName + "-" + i + ".pdf");
                }
            }
            return paths;
        } catch (Exception e) {
            logger.info(e.getLocalizedMessage());
            e.printStackTrace();
            // The exception is rethrown after logging, and the finally block still closes the
            // document.
            throw e;
        } finally {
            doc.close();
            System.gc();
        }

    }

    /**
     * 从pdf中分离指定页数
     * 以 @pdfFile 第一页的序号为0开始，例如从第二页开始分割出4页，应该为(1,4);
     *
     * @param pdfFile    输入pdf文件，含路径和后缀
     * @param outputPath 输出pdf文件，含路径（文件夹）
     * @param startIndex 开始的序号
     * @param count      分离的页数
     * @return 是否成功
     */
    public static boolean splitPdf(File pdfFile, String outputPath, int startIndex, int count) {
        return splitPdf(pdfFile.getPath(), outputPath, startIndex, count);
    }

    /**
     * 从pdf文件中分离指定页数，文件名= 源文件名 开始页码-结束页码.pdf
     * 以 @pdfFile 第一页的序号为0开始，例如从第二页开始分割出4页，应该为(1,4);
     *
     * @param pdfFile    输入pdf文件，含路径和后缀
     * @param outputPath 输出pdf文件，含路径（文件夹）
     * @param startIndex 开始的序号
     * @param count      分离的页数
     * @return 是否成功
     */
    public static Boolean splitPdf(String pdfFile, String outputPath, int startIndex, int count) {
        // Loaded through PdfLoader without a password. A null document makes the first getPages
        // call inside the try throw, and the method then returns false.
        PdfDocument doc = PdfLoader.load(pdfFile).getDocument();
        PdfDocument newDoc = new PdfDocument();
        try {
            pdfFile = StringUtils.fixPath(pdfFile);
            outputPath = StringUtils.fixPath(outputPath);
            // An out-of-range start falls back to the first page; on a 10-page file, -3 and 12
            // both become 0.
            if (startIndex > doc.getPages().getCount() || startIndex < 0) {
                startIndex = 0;
            }
            int end = startIndex + count;
            // The end index is exclusive and capped at the page count: on 10 pages, (1,4) gives
            // end 5 and (8,4) gives end 10.
            if (end >= doc.getPages().getCount()) {
                end = doc.getPages().getCount();
            }
            for (int i = startIndex; i < end; i++) {
                // Each new page takes the source page size with zero margins, so drawing the
                // template at the origin reproduces the page without offset.
                PdfPageBase page = newDoc.getPages().add(doc.getPages().get(i).getSize(), new PdfMargins(0));
                //绘制原始页面到新的文档页面上
                doc.getPages().get(i).createTemplate().draw(page, new Point2D.Float(0, 0));
            }
            String fileBaseName = FilenameUtils.getBaseName(pdfFile);
            String saveFullName;
            // File names are one-based and inclusive: (1,4) on a.pdf saves "a 2-5.pdf", and a
            // count of 1 at index 1 saves "a 2.pdf".
            if (count == 1) {
                saveFullName = outputPath + "/" + fileBaseName + " " + (startIndex + 1) + ".pdf";
            } else {
                saveFullName = outputPath + "/" + fileBaseName + " " + (startIndex + 1) + "-" + end + ".pdf";
            }
            newDoc.saveToFile(saveFullName);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info(e.getLocalizedMessage());
            return false;
        } finally {
            if (doc != null)
                doc.close();
            newDoc.close();
            System.gc();
        }
        return true;
    }
}
