package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.Download;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

/**
 * Downloads remoteUrl to outputPath. The result is true unless the failure callback has run.
 */
public class DownloadFileTask extends Service<Boolean> {
    private static final Logger logger = Logger.getLogger(DownloadFileTask.class);
    private final String remoteUrl;
    private final String outputPath;
    private Boolean hasError = false;
    private final DownloadFileTask downloadFileTask;

    /**
     *
     * @param remoteUrl 远程下载地址
     * @param outputPath 输出文件地址
     */
    public DownloadFileTask(String remoteUrl,String outputPath) {
        this.remoteUrl = remoteUrl;
        this.outputPath = outputPath;
        this.downloadFileTask = this;
    }

    @Override
    protected Task<Boolean> createTask() {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
               return work(downloadFileTask);
            }
        };
    }

    /**
     * The return value depends only on hasError, and only the failure callback sets it.
     */
    public static Boolean work(DownloadFileTask downloadFileTask) {
        HttpHelper.create()
                .sync(downloadFileTask.remoteUrl)
                .get()
                .getBody()
                .toFile(downloadFileTask.outputPath)
                .setOnFailure(event -> {
                    // The failure event is cast to Download.Failure to reach its exception for
                    // logging.
                    Download.Failure failure =(Download.Failure) event;
                    logger.error(failure.getException().getLocalizedMessage());
                    downloadFileTask.hasError = true;
                })
                .start();

        return !downloadFileTask.hasError;
    }
}
