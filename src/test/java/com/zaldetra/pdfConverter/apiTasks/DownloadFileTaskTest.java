/*
 * Checks that DownloadFileTask.work returns true after downloading the update JSON to a file, and
 * false when the output path is a folder.
 */
package com.zaldetra.pdfConverter.apiTasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.config.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadFileTaskTest {
    @TempDir
    File dir;

    @Test
    void returnsWhenTheDownloadHasEndedAndFalseWhenItFailed() throws Exception {
        // Starts the server and the program, so update.url points at the local update file.
        FxTest.app();
        String url = System.getProperty("update.url");
        File file = new File(dir, "version.json");
        assertTrue(DownloadFileTask.work(new DownloadFileTask(url, file.getPath())));
        // The served file holds only the client's own version.
        assertEquals("{\"version\":\"" + AppConfig.CLIENT_VERSION + "\"}", Files.readString(file.toPath(), StandardCharsets.UTF_8));
        // A folder cannot be opened as the output file.
        assertFalse(DownloadFileTask.work(new DownloadFileTask(url, dir.getPath())));
    }
}
