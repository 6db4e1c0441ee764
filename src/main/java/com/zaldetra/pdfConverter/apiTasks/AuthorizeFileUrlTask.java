/*
 * Asks the server for an authorized URL for one file name. work sends the token and fileName as
 * GET query parameters through HttpGetHandle and returns the parsed StringBean. The Service runs
 * work on a background Task, while workInTask calls it on the caller's thread and keeps only
 * replies whose status is 1.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class AuthorizeFileUrlTask extends Service<StringBean> {
    private final String token;
    private final String fileName;

    /**
     * Holds this so the anonymous Task can hand the outer service to the static work method.
     */
    private final AuthorizeFileUrlTask authorizeFileUrlTask;

    public AuthorizeFileUrlTask(String token, String fileName) {
        this.token = token;
        this.fileName = fileName;
        this.authorizeFileUrlTask = this;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                return work(authorizeFileUrlTask);
            }
        };
    }


    public static StringBean workInTask(AuthorizeFileUrlTask authorizeFileUrlTask){
        StringBean work = work(authorizeFileUrlTask);
        if (work != null && work.getStatus() == 1){
            return work;
        }
        return null;
    }

    public static StringBean work(AuthorizeFileUrlTask authorizeFileUrlTask){
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("token", authorizeFileUrlTask.token);
        queryParams.put("fileName", authorizeFileUrlTask.fileName);

        return HttpGetHandle.get("pdfConverter/file/authorizeFileUrl",queryParams,StringBean.class);
    }



}
