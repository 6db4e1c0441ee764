/*
 * Tells the server a file upload has finished, using the session token and the uploaded file name
 * as query parameters. The static methods can be called directly without starting the Service;
 * workInTask also turns any non-success reply into null.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.util.HashMap;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class UploadSucceededTask extends Service<StringBean> {

    private static final Logger logger = Logger.getLogger(UploadSucceededTask.class);
    private final String token;
    private final String fileName;
    /**
     * Holds a reference to this instance so the anonymous Task can pass it to the static work
     * method.
     */
    public UploadSucceededTask uploadSucceededTask;

    public UploadSucceededTask(String token, String fileName) {
        this.token = token;
        this.fileName = fileName;
        this.uploadSucceededTask = this;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                return work(uploadSucceededTask);
            }
        };
    }

    /**
     * Returns the bean only when the call succeeded and status is 1; a missing reply and a refusal
     * both come back as null.
     */
    public static StringBean workInTask(UploadSucceededTask workTask){
        StringBean bean = work(workTask);
        if(bean!=null && bean.getStatus() == 1){
            return bean;
        }else{
            return null;
        }
    }

    /**
     * Reads the private fields of the given instance, so it needs a constructed task even when no
     * Service is started.
     */
    public static StringBean work(UploadSucceededTask workTask){
        HashMap<String,Object> queryParams = new HashMap<>();
        queryParams.put("token",workTask.token);
        queryParams.put("fileName",workTask.fileName);
        return HttpGetHandle.get("pdfConverter/file/UploadSucceeded",queryParams,StringBean.class);
    }

}
