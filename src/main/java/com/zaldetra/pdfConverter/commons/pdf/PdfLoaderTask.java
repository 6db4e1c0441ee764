/*
 * Runs PdfLoader.load on a JavaFX service thread and returns its PdfLoadResult as the task value.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfLoaderTask extends Service<PdfLoadResult> {
    private final String path;
    private String password;

    public PdfLoaderTask(String path) {
        this.path = path;
    }

    public PdfLoaderTask(String path, String password) {
        this.path = path;
        this.password = password;
    }

    @Override
    protected Task<PdfLoadResult> createTask() {
        return new Task<PdfLoadResult>() {
            @Override
            protected PdfLoadResult call() throws Exception {
                // Only a null password uses the one-argument load, which also treats arraycopy:
                // messages as password errors. An empty string still goes to the password
                // overload.
                if (password == null)
                    return PdfLoader.load(path);
                else return PdfLoader.load(path, password);
            }
        };
    }
}
