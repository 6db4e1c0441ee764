/*
 * Runs PdfMergeHandle.margePdf for a fixed file list and output path on a JavaFX service thread.
 * The merge's true or false becomes the task value, so a failed merge does not fail the task.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import java.io.File;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 *  the process includes:
 *  first: load pdfs, then merge pdfs and save to outputPath
 */
public class PdfMergePdfsTask extends Service<Boolean> {
    private final String outputPath;
    private final List<File> files;
    public PdfMergePdfsTask(List<File> files,String outputPath) {
        this.outputPath = outputPath;
        this.files=files;
    }
    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                //合并文件
                return PdfMergeHandle.margePdf(files,outputPath);
            }
        };
    }

}
