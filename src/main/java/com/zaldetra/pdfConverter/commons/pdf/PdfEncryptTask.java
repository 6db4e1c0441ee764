package com.zaldetra.pdfConverter.commons.pdf;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * JavaFX Service that runs encryption off the UI thread. The value is false when the input is
 * already encrypted or saving fails.
 */
public class PdfEncryptTask extends Service<Boolean> {
    private final String inputFile;
    private final String outputFile;
    private final String pwd1;
    private String pwd2;

    public PdfEncryptTask(String inputFile, String outputFile, String pwd1){
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.pwd1 = pwd1;
    }

    public PdfEncryptTask(String inputFile, String outputFile, String pwd1,String pwd2){
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.pwd1 = pwd1;
        this.pwd2 = pwd2;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // pwd1 is the open password, pwd2 (null from the three-argument constructor) the permission password.
                return PdfEncryptHandle.encrypt(inputFile, outputFile, pwd1, pwd2);
            }
        };
    }
}
