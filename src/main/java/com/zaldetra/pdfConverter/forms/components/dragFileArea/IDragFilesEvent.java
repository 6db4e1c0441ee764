/*
 * Callback receiving the files that a drop area or its file chooser produced.
 */
package com.zaldetra.pdfConverter.forms.components.dragFileArea;

import java.io.File;
import java.util.List;

public interface IDragFilesEvent {

    void onSelectedFiles(List<File> files);
}
