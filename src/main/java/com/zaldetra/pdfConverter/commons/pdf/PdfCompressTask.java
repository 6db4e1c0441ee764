/*
 * Runs PdfCompressHandle.compress as a JavaFX Service. Each start or restart creates a new Task
 * using the inputs fixed at construction, and the Task's Boolean result is the handle's return
 * value.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfCompressTask extends Service<Boolean> {
    /**
     * These values are final, so restarting the service repeats the same compression job.
     */
    private final String inputFile;
    private final String outputFile;
    private final Long quality;

    public PdfCompressTask(String inputFile, String outputFile, Long quality){
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.quality = quality;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return PdfCompressHandle.compress(inputFile, outputFile, quality);
            }
        };
    }
}
