/*
 * Runs PdfFormatConverHandle.formatConver as a JavaFX Service. Each start builds a new Task using
 * the inputs fixed at construction and returns the conversion's Boolean result.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.zaldetra.pdfConverter.enums.DocFileType;

import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfFormatConverTask extends Service<Boolean> {
    private final String inputFile;
    private final String outputFile;
    /**
     * A null or empty list converts every page. The list is passed to the handle as is, and the
     * handle only reads it.
     */
    private final List<Integer> handlePageNumberList;
    private final DocFileType destFormat;

    public PdfFormatConverTask(String inputFile, String outputFile,List<Integer> handlePageNumberList, DocFileType destFormat){
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.handlePageNumberList = handlePageNumberList;
        this.destFormat = destFormat;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return PdfFormatConverHandle.formatConver(inputFile,outputFile,handlePageNumberList,destFormat);
            }
        };
    }
}
