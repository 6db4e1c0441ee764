/*
 * Loads a PDF without a password, sets the same image as the background of every page and saves
 * the result to another path, reporting success as a boolean.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;

/**
 * 为pdf文件添加背景图片
 */
public class PdfSetBackgroundHandle {
    /**
     * 为pdf文件添加背景图片
     *
     * @param inputFile  输入的pdf文件地址
     * @param outputFile 输出的pdf文件地址
     * @param imagePath  背景图片地址
     * @return 是否成功
     */
    public static boolean setBackground(String inputFile, String outputFile, String imagePath) {
        PdfLoadResult loadResult = PdfLoader.load(inputFile);
        PdfDocument doc = loadResult.getDocument();
        try {
            // If the loader returns no document, the NullPointerException here is caught and the
            // method returns false, and the null check in finally skips close. A file with zero
            // pages is saved unchanged and gives true.
            int pageCount = doc.getPages().getCount();
            PdfPageBase page;
            for (int i = 0; i < pageCount; i++) {
                // 加载文档指定页
                page = doc.getPages().get(i);
                page.setBackgroundImage(imagePath);
            }
            doc.saveToFile(outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (doc != null)
                doc.close();
            System.gc();
        }
        return false;
    }

}
