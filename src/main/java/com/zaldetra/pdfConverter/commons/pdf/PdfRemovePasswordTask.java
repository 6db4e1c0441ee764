/*
 * Wraps the password removal in a JavaFX Service so it runs off the UI thread, and the Service
 * value is the returned state. The arguments are fixed at construction, so each restart repeats
 * the same removal on the same files.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfRemovePasswordTask extends Service<PdfLoadResult.STATE> {
    private final String inputFile;
    private final String outputFile;
    private final String userPassword;
    private final String permissionPassword;

    public PdfRemovePasswordTask(String inputFile, String outputFile, String userPassword,
                                 String permissionPassword) {
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.userPassword = userPassword;
        this.permissionPassword = permissionPassword;
    }

    @Override
    protected Task<PdfLoadResult.STATE> createTask() {
        return new Task<PdfLoadResult.STATE>() {
            @Override
            protected PdfLoadResult.STATE call() throws Exception {
                // An exception escaping removePassword makes the Task fail instead of producing a
                // state.
                return PdfRemovePasswordHandle.removePassword(inputFile, outputFile, userPassword,
                        permissionPassword);
            }
        };
    }
}
