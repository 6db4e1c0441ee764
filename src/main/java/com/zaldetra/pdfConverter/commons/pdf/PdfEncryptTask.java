/*
 * Runs PdfEncryptHandle.encrypt as a JavaFX Service. The four-argument constructor adds an owner
 * password, and each start builds a new Task using the stored inputs.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfEncryptTask extends Service<Boolean> {
    private final String inputFile;
    private final String outputFile;
    private final String openPassword;
    /**
     * This field is not final because the three-argument constructor never assigns it.
     */
    private String permissionPassword;

    public PdfEncryptTask(String inputFile, String outputFile, String openPassword){
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.openPassword = openPassword;
    }

    public PdfEncryptTask(String inputFile, String outputFile, String openPassword,String permissionPassword){
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.openPassword = openPassword;
        this.permissionPassword = permissionPassword;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // permissionPassword is null from the three-argument constructor.
                return PdfEncryptHandle.encrypt(inputFile, outputFile, openPassword, permissionPassword);
            }
        };
    }
}
