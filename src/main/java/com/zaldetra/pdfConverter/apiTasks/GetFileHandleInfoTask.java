/*
 * Polls the server for the processing state of one uploaded file. work repeats a GET to
 * pdfConverter/file/getFileInfo every two seconds. It stops when the state is 2 (done) or 3
 * (failed), or when three requests have come back null. workInTask runs the same loop on the
 * caller's thread and keeps only a state-2 result.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.zaldetra.pdfConverter.responseBean.GetFileHandleBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class GetFileHandleInfoTask extends Service<GetFileHandleBean> {

    private final String token;
    private final String fileName;

    private final GetFileHandleInfoTask fileHandleInfoTask;

    public GetFileHandleInfoTask(String token, String fileName) {
        this.token = token;
        this.fileName = fileName;
        this.fileHandleInfoTask = this;
    }

    @Override
    protected Task<GetFileHandleBean> createTask() {
        return new Task<GetFileHandleBean>() {
            @Override
            protected GetFileHandleBean call() throws Exception {
                return work(fileHandleInfoTask);
            }
        };
    }

    public static GetFileHandleBean workInTask(GetFileHandleInfoTask workTask) throws Exception {
        GetFileHandleBean work = work(workTask);
        // A state-3 reply becomes null here, so a failed job and three lost replies both reach the
        // caller as null.
        if (work != null && work.getInfo().getOperation_status() == 2) {
            return work;
        }
        return null;
    }

    public static GetFileHandleBean work(GetFileHandleInfoTask workTask) throws Exception {
        GetFileHandleBean fileHandleBean = null;

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("token", workTask.token);
        queryParams.put("fileName", workTask.fileName);

        /*
         * 文件操作的状态，0未处理 1正在处理 2处理成功 3处理失败
         * */
        long speepTime = 2000L;  //文件操作查询间隔
        int maxErrorTime = 3;   //查询文件列表的最大错误次数

        // Counts null replies over the whole loop, not in a row. The sequence null, state 1, null,
        // null ends after the third null and returns null, while states 0 and 1 alone keep polling
        // without limit.
        int errorTime = 0;//查询文件列表的错误次数
        while (true) {
            fileHandleBean = HttpGetHandle.get("pdfConverter/file/getFileInfo", queryParams, GetFileHandleBean.class);
            if (fileHandleBean != null) {
                if (fileHandleBean.getInfo().getOperation_status() == 3 || fileHandleBean.getInfo().getOperation_status() == 2) {
                    return fileHandleBean;
                }
            } else {
                errorTime++;
            }
            if (errorTime >= maxErrorTime) {
                return fileHandleBean;
            }
            Thread.sleep(speepTime);
        }
    }

}
