/*
 * Runs one OCR conversion as a strict sequence of blocking calls on the task's background thread:
 * get an upload token, upload the local file to Qiniu, tell the server the upload finished, read
 * the processing result, get a download URL, then download the output into the temp directory.
 * Each step depends on the previous step's result, so the order cannot change. A failure at any
 * step stops the chain. The matching ItemStatus is both pushed with updateValue and returned, so
 * UI bound to the value sees the same outcome as the task result.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.enums.OcrLanguageEnum;
import com.zaldetra.pdfConverter.enums.PdfTypeEnum;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.responseBean.GetFileHandleBean;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

/**
 * ocr转换
 */
public class OcrConverMakerTask extends Service<ItemStatus> {

    private static final Logger logger = Logger.getLogger(OcrConverMakerTask.class);
    private final String token;
    private final String fileName;
    private final String uploadFileName;
    private final PdfTypeEnum pdfType;
    private final OcrLanguageEnum ocr_language;
    private final DocFileType docFileType;
    private final boolean accuracyOrMultiCol;

    public OcrConverMakerTask(String token, String fileName, String uploadFileName, PdfTypeEnum pdfType, OcrLanguageEnum ocr_language, DocFileType docFileType, boolean accuracyOrMultiCol) {
        this.token = token;
        this.fileName = fileName;
        this.uploadFileName = uploadFileName;
        this.pdfType = pdfType;
        this.ocr_language = ocr_language;
        this.docFileType = docFileType;
        this.accuracyOrMultiCol = accuracyOrMultiCol;
    }

    private static String path;

    final Object object = new Object();

    @Override
    protected Task<ItemStatus> createTask() {
        return new Task<ItemStatus>() {
            @Override
            protected ItemStatus call() throws Exception {

                // Publishing RUNING before the first network call lets bound UI show progress
                // while the blocking steps run.
                updateValue(ItemStatus.RUNING);

                //以下的步骤必须同步执行
                //获取上传的key
                GetUploadFileKeyTask getUploadFileKeyTask = new GetUploadFileKeyTask(token,uploadFileName,pdfType,ocr_language,docFileType,accuracyOrMultiCol);
                // A null bean here means no usable response came back, so it is reported as a
                // network failure rather than a server refusal.
                StringBean getUploadKeyBean = GetUploadFileKeyTask.workInTask(getUploadFileKeyTask);
                String uploadToken = null;

                if(getUploadKeyBean == null){
                    updateValue(ItemStatus.NET_FIELD);
                    return ItemStatus.NET_FIELD;
                }

                // Status 1 is the only accepted answer; any other status carries a human-readable
                // message in data, which is logged and shown as a toast.
                if (getUploadKeyBean.getStatus() != 1) {
                    logger.info(getUploadKeyBean.getData());
                    // The toast goes through Platform.runLater because call() runs off the JavaFX
                    // thread.
                    Platform.runLater(() -> ToastUtil.showToMainApp(getUploadKeyBean.getData()));
                    // Membership refusals are recognised only by this text inside the server
                    // message; any other refusal becomes UNKNOWN_ERROR.
                    if (getUploadKeyBean.getData().contains("不是会员")) {
                        updateValue(ItemStatus.FUNCTION_NEED_VIP);
                        return ItemStatus.FUNCTION_NEED_VIP;
                    }
                    updateValue(ItemStatus.UNKNOWN_ERROR);
                    return ItemStatus.UNKNOWN_ERROR;
                }

                // On success info holds the Qiniu upload token consumed by the next step.
                uploadToken = getUploadKeyBean.getInfo();

                //上传文件到七牛云
                String uploadFileKey = UploadFileTask.UploadFile(fileName,uploadFileName,uploadToken);
                // UploadFile returns null when the Qiniu SDK throws, so null means the file never
                // reached storage.
                if(uploadFileKey == null){
                    logger.warn("文件上传失败");
                    updateValue(ItemStatus.FILE_UPLOAD_ERROR);
                    return ItemStatus.FILE_UPLOAD_ERROR;
                }

                //通知服务器文件上传成功
                StringBean uploadedBean = UploadSucceededTask.workInTask(new UploadSucceededTask(token,uploadFileName));
                // workInTask yields null both when the HTTP call fails and when the server status
                // is not 1.
                if(uploadedBean == null){
                    logger.warn("文件上传失败2");
                    updateValue(ItemStatus.FILE_UPLOAD_ERROR);
                    return ItemStatus.FILE_UPLOAD_ERROR;
                }
                //获取文件处理状态
                GetFileHandleBean fileHandleBean = GetFileHandleInfoTask.workInTask(new GetFileHandleInfoTask(token, uploadFileName));
                // Operation status 2 is the only value treated as finished processing; any other
                // status, or no bean, ends the task.
                if(fileHandleBean == null || fileHandleBean.getInfo().getOperation_status() != 2){
                    logger.warn("文件处理失败!");
                    updateValue(ItemStatus.FILE_HANDLE_ERROR);
                    return ItemStatus.FILE_HANDLE_ERROR;
                }

                //文件处理成功，获取下载连接
                String outputFileName = fileHandleBean.getInfo().getOut_file_name();
                // The server output name is sent to get an authorised URL; the unmodified name is
                // needed here, before any trimming below.
                StringBean authFileUrl = AuthorizeFileUrlTask.workInTask(new AuthorizeFileUrlTask(token,outputFileName));
                if(authFileUrl == null){
                    logger.warn("获取不到下载链接!");
                    updateValue(ItemStatus.FIELD);
                    return ItemStatus.FIELD;
                }


                String downloadUrl = authFileUrl.getInfo();
                // For PDF outputs only the local file name loses its first three characters, e.g.
                // server name "abcreport.pdf" is saved as "report.pdf"; other types keep the
                // server name.
                if(docFileType == DocFileType.PDF_A || docFileType == DocFileType.PDF){ //PDF类型时去掉文件名的前3个字符
                    outputFileName = fileHandleBean.getInfo().getOut_file_name().substring(3);
                }

                //下载文件
                String tempFilePath = SystemInfoUtils.getTempPath()+"/"+outputFileName;
                tempFilePath = StringUtils.fixPath(tempFilePath);
                // Rejects names that resolve outside the temp directory, such as one containing
                // "../", before anything is written.
                if(!isInsideTempPath(tempFilePath)){
                    logger.warn("下载文件路径无效!");
                    updateValue(ItemStatus.FILE_DOWNLOAD_ERROR);
                    return ItemStatus.FILE_DOWNLOAD_ERROR;
                }

                // The download goes to tempFilePath; a false result maps to the same status as a
                // rejected path.
                boolean downResult = DownloadFileTask.work(new DownloadFileTask(downloadUrl,tempFilePath));
                if(!downResult){
                    logger.warn("下载文件失败!");
                    updateValue(ItemStatus.FILE_DOWNLOAD_ERROR);
                    return ItemStatus.FILE_DOWNLOAD_ERROR;
                }

                if(pdfType == PdfTypeEnum.FORMULA_PDF && docFileType == DocFileType.DOCX){
                }

                logger.warn(tempFilePath);

                updateValue(ItemStatus.SUCCESS);
                return ItemStatus.SUCCESS;
            }

        };
    }

    /**
     * Both paths are made absolute and normalised, so "tmp/a/../b" becomes "tmp/b" and passes,
     * while "tmp/../etc/x" becomes "etc/x" and fails. startsWith compares whole path components,
     * not characters, so a sibling like "tmp2/x" does not count as inside "tmp". The temp
     * directory itself is refused because a file must sit below it. A string the platform cannot
     * parse as a path also returns false.
     */
    private static boolean isInsideTempPath(String filePath) {
        try {
            Path base = Paths.get(SystemInfoUtils.getTempPath()).toAbsolutePath().normalize();
            Path target = Paths.get(filePath).toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

}
