/*
 * Opens a folder picker owned by the main stage. It starts in the given folder only when that path
 * is an existing directory, and returns the chosen folder's absolute path, or null when the dialog
 * is cancelled.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;

import javafx.stage.DirectoryChooser;

public class BrowseOutputPathHelper {
    public static String selectFolder(String title, String folder){
        DirectoryChooser directoryChooser = new DirectoryChooser();
        if(folder != null) {
            File file = new File(folder);
            if(file.isDirectory()) {
                directoryChooser.setInitialDirectory(file);
            }
        }
        directoryChooser.setTitle(title);
        File dir = directoryChooser.showDialog(Main.getMain().getStage());
        if(dir != null && dir.isDirectory()) {
            return dir.getAbsolutePath();
        } else {
            return null;
        }
    }
}
