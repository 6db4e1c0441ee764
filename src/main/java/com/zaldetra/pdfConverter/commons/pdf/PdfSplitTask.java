/*
 * Cuts one PDF into several range files in sequence, one per Point, as a JavaFX Service whose
 * value tells whether every range succeeded.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import java.awt.Point;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PdfSplitTask extends Service<Boolean> {
    private final String path;
    private final String outputPath;
    private final List<Point> points;

    public PdfSplitTask(String path, String outputPath, List<Point> points) {
        this.path = path;
        this.outputPath = outputPath;
        this.points = points;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                for (Point point : points) {
                    // Each Point holds zero-based first and last page indexes, both inclusive, so
                    // Point(1,4) becomes start 1 and count 4. The loop stops at the first false
                    // and leaves the files already written. An empty list gives true.
                    if (!PdfSplitHandle.splitPdf(path, outputPath,
                            point.x, point.y - point.x + 1)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
