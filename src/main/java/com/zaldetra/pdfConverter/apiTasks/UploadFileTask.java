/*
 * Uploads a local file to Qiniu cloud storage under a given key using a server-issued upload
 * token. The static UploadFile does the work and is called directly by other tasks; the Service
 * wrapper only puts its result into a StringBean for asynchronous use.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.google.gson.Gson;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class UploadFileTask extends Service<StringBean> {

    private static final Logger logger = Logger.getLogger(UploadFileTask.class);
    private final String localFilePath;
    private final String key;
    private final String QiNiuUploadToken;

    public UploadFileTask(String localFilePath, String key, String QiNiuUploadToken) {
        this.localFilePath = localFilePath;
        this.key = key;
        this.QiNiuUploadToken = QiNiuUploadToken;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                StringBean stringBean = new StringBean();
                // Only info is set; a failed upload yields a bean whose info is null, with no
                // status set.
                String uKey = UploadFile(localFilePath,key,QiNiuUploadToken);
                stringBean.setInfo(uKey);
                return stringBean;
            }
        };
    }
    /**
     * Returns the key Qiniu reports for the stored object, or null when the SDK throws; nothing
     * else is thrown to the caller.
     */
    public static String UploadFile(String localFilePath, String key, String QiNiuUploadToken) {
        //构造一个带指定 Region 对象的配置类; 设置了 upload.host 时固定上传到该地址(http)
        String host = System.getProperty("upload.host");
        // Without the upload.host system property the SDK picks the region itself; with it, every
        // upload, storage and API host is pointed at that one address under region "z0".
        Configuration cfg = new Configuration(host == null ? Region.autoRegion() : new Region.Builder().region("z0").srcUpHost(host)
                .accUpHost(host).iovipHost(host).rsHost(host).rsfHost(host).apiHost(host).build());
        // HTTPS domains are used only with automatic regions, so an overridden host is reached
        // over plain HTTP.
        cfg.useHttpsDomains = host == null;
        UploadManager uploadManager = new UploadManager(cfg);
        //这里的key实际上设置的是上传的文件名
        try {
            //调用put方法上传
            logger.info( "key:"+key);

            // Blocks until the upload finishes; the token must have been issued for this key,
            // since it is used unchanged here.
            Response response = uploadManager.put(localFilePath, key, QiNiuUploadToken);
            //解析返回的信息
            DefaultPutRet putRet = new Gson().fromJson(response.bodyString(), DefaultPutRet.class);
            return putRet.key;
        } catch (QiniuException ex) {
            // The error body, when present, goes to standard error instead of the logger, and a
            // failure reading it is ignored so the method still returns null.
            Response r = ex.response;
            if (r != null) {
                System.err.println(r.toString());
                try {
                    System.err.println(r.bodyString());
                } catch (QiniuException ex2) {
                    //ignore
                }
            }
            return null;
        }
    }
}
