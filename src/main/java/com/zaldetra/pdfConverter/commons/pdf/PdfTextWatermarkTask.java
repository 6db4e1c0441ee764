/*
 * Runs the text watermark operation as a JavaFX Service. Each start creates a fresh Task from the
 * input path, output path, text and color fixed at construction. The value is true only when the
 * watermarked file was saved, because the handler turns every exception into false.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.graphics.PdfRGBColor;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfTextWatermarkTask extends Service<Boolean> {
    private final String inputFile;
    private final String outputFile;
    private final String textWatermark;
    private final PdfRGBColor color;

    public PdfTextWatermarkTask(String inputFile, String outputFile, String textWatermark, PdfRGBColor color) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.textWatermark = textWatermark;
        this.color = color;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return PdfTextWatermarkHandle.appendTextWatermark(inputFile, outputFile, textWatermark, color);
            }
        };
    }
}
