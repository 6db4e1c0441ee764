/*
 * Stamps a semi-transparent, rotated text watermark on every page using PDFBox, saves the result
 * and returns false on any exception. Only the red, green and blue parts of the Spire color are
 * used. The input stream and the document are closed by try-with-resources.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.graphics.PdfRGBColor;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

/**
 * @Description: PDF文件文字水印操作
 */
public class PdfTextWatermarkHandle {

    /**
     * 添加文字水印
     *
     * @param inputFile     输入文件的地址
     * @param outputFile    输出文件的地址
     * @param textWatermark 文字水印
     * @param color         文字水印的颜色
     * @return 转换是否成功
     */

    public static Boolean appendTextWatermark(String inputFile, String outputFile, String textWatermark, PdfRGBColor color) {
        try (InputStream input = new FileInputStream(inputFile);
             PDDocument doc = new PDFParser(new RandomAccessReadBuffer(input)).parse()) {
            // The saved copy is written without the source file's encryption.
            doc.setAllSecurityToBeRemoved(true);
            for (PDPage page : doc.getPages()) {
                // Appending with a reset context wraps the existing content, so its graphics state
                // cannot change the watermark. The middle flag compresses the new stream.
                PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
                float fontSize = 50f;
                page.getResources();
                PDExtendedGraphicsState graphicsState = new PDExtendedGraphicsState();
                // The font is read from the classpath and embedded again for every page.
                InputStream inputStream = Main.class.getResourceAsStream("/fonts/font1715.ttf");
                PDFont font = PDType0Font.load(doc, inputStream);
                inputStream.close();

                // The alpha of 0.2 applies to fills, and the text is filled, so the watermark
                // shows at 20% opacity.
                graphicsState.setNonStrokingAlphaConstant(0.2f);
                graphicsState.setAlphaSourceFlag(true);
                cs.setGraphicsStateParameters(graphicsState);
                cs.setNonStrokingColor(color.getRed(), color.getGreen(), color.getBlue());
                cs.beginText();
                cs.setFont(font, fontSize);
//                  旋转矩阵：第一个参数为旋转角度（弧度），后面两个参数为坐标
                cs.setTextMatrix(Matrix.getRotateInstance(20, 350, 490));
                cs.showText(textWatermark);
                cs.endText();
                cs.close();
            }
            doc.save(new File(outputFile));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
