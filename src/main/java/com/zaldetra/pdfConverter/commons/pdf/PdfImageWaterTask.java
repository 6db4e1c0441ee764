/*
 * Runs PdfImageWaterHandle.appendImageWatermark on a JavaFX service thread with a fixed input,
 * output and image, and reports its boolean result as the task value. A failed load or save
 * therefore gives false rather than a failed task.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import java.awt.image.BufferedImage;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * 向pdf追加BufferedImage水印
 */
public class PdfImageWaterTask extends Service<Boolean> {
    private final String inputFile;
    private final String outputFile;
    private final BufferedImage imageWatermark;

    public PdfImageWaterTask(String inputFile, String outputFile, BufferedImage imageWatermark) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.imageWatermark = imageWatermark;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                //往pdf中追加imageWatermark
                return PdfImageWaterHandle.appendImageWatermark(inputFile, outputFile, imageWatermark);
            }
        };
    }
}
