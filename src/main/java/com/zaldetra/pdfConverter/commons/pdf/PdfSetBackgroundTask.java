/*
 * Runs the background-image operation as a JavaFX Service that builds a new Task on each start
 * from the paths fixed at construction. The Service value is true only when the output was saved.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfSetBackgroundTask extends Service<Boolean> {
    private final String inputFile;
    private final String outputFile;
    private final String imagePath;

    public PdfSetBackgroundTask(String inputFile, String outputFile, String imagePath) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.imagePath = imagePath;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return PdfSetBackgroundHandle.setBackground(inputFile, outputFile, imagePath);
            }
        };
    }
}
