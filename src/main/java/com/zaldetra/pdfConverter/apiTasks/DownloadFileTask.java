package com.zaldetra.pdfConverter.apiTasks;

import com.ejlchina.okhttps.Download;
import com.zaldetra.pdfConverter.commons.http.HttpHelper;

import java.util.concurrent.CountDownLatch;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

/**
 * Downloads remoteUrl to outputPath. The result comes once the download has ended: true only when
 * it finished (DONE).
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
     * Waits until the download has ended; any end other than DONE (failure, cancel) sets hasError.
     */
    public static Boolean work(DownloadFileTask downloadFileTask) throws InterruptedException {
        CountDownLatch ended = new CountDownLatch(1);
        HttpHelper.create()
                .sync(downloadFileTask.remoteUrl)
                .get()
                .getBody()
                .toFile(downloadFileTask.outputPath)
                .setOnFailure(failure -> {
                    logger.error(failure.getException().getLocalizedMessage());
                    downloadFileTask.hasError = true;
                })
                .nextOnIO()
                .setOnComplete(status -> {
                    // Runs on the IO thread once the file is closed, also when it could not be opened.
                    downloadFileTask.hasError = status != Download.Status.DONE;
                    ended.countDown();
                })
                .start();
        ended.await();
        return !downloadFileTask.hasError;
    }
}
