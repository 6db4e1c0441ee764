/*
 * Requests the key for uploading a file to be converted. work turns the stored token, file name,
 * PDF type, OCR language and output type into GET query parameters. It picks one of three
 * endpoints from the PDF type and the accuracyOrMultiCol flag. The Service runs work in a
 * background Task, and workInTask calls it directly. getUploadFileName builds the name under which
 * a local file is uploaded.
 */
package com.zaldetra.pdfConverter.apiTasks;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.enums.OcrLanguageEnum;
import com.zaldetra.pdfConverter.enums.PdfTypeEnum;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class GetUploadFileKeyTask extends Service<StringBean> {
    private static final Logger logger = Logger.getLogger(GetUploadFileKeyTask.class);

    private final String token;
    private final String fileName;
    private final PdfTypeEnum pdfType;
    private final OcrLanguageEnum ocr_language;
    private final DocFileType docFileType;
    /**
     * Points at this so the anonymous Task can pass the outer service to the static work method.
     */
    private final GetUploadFileKeyTask taskWorker;
    /*是否是精确模式(普通PDF)或多栏模式(其他PDF)*/
    private final boolean accuracyOrMultiCol;

    public GetUploadFileKeyTask(String token, String fileName, PdfTypeEnum pdfType, OcrLanguageEnum ocr_language, DocFileType docFileType,boolean accuracyOrMultiCol) {
        this.token = token;
        this.fileName = fileName;
        this.pdfType = pdfType;
        this.ocr_language = ocr_language;
        this.docFileType = docFileType;
        this.accuracyOrMultiCol = accuracyOrMultiCol;
        this.taskWorker = this;
    }

    @Override
    protected Task<StringBean> createTask() {
        return new Task<StringBean>() {
            @Override
            protected StringBean call() throws Exception {
                return work(taskWorker);
            }
        };
    }

    /**
     * Returns exactly what work returns, null included.
     */
    public static StringBean workInTask(GetUploadFileKeyTask taskWorker) {

        StringBean work = work(taskWorker);
        if (work == null) {
            return null;
        }
        return work;
    }

    public static StringBean work(GetUploadFileKeyTask taskWorker) {
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("fileName", taskWorker.fileName);
        queryParams.put("token", taskWorker.token);
        queryParams.put("type", taskWorker.pdfType.getType());
        queryParams.put("ocr_language", taskWorker.ocr_language.getCode());
        // Every dot is stripped from the suffix, so ".docx" is sent as out_file_type docx.
        queryParams.put("out_file_type", taskWorker.docFileType.getSuffix().replace(".", ""));
        String getUploadFileKey;
        // A common PDF with the flag set goes to getUploadAccuracyFileKey. Any other PDF type with
        // the flag set goes to getMultiColumnFormulaPdfFileKey. Without the flag, both use
        // getUploadFileKey.
        if (taskWorker.pdfType == PdfTypeEnum.COMMON_PDF){
            getUploadFileKey = taskWorker.accuracyOrMultiCol ? "pdfConverter/file/getUploadAccuracyFileKey": "pdfConverter/file/getUploadFileKey";
        }else{
            getUploadFileKey = taskWorker.accuracyOrMultiCol ? "pdfConverter/file/getMultiColumnFormulaPdfFileKey": "pdfConverter/file/getUploadFileKey";
        }
        return HttpGetHandle.get(getUploadFileKey, queryParams, StringBean.class);
    }

    /**
     * 获取上传的文件名字-test0-1669185935121-1.docx
     *
     * @param fileFullPath 文件路径
     * @return 唯一key
     */
    public static String getUploadFileName(String fileFullPath) {
        // Every plus sign in the base name becomes an underscore.
        String baseName = FilenameUtils.getBaseName(fileFullPath).replace("+", "_");
        String suffix = "." + FilenameUtils.getExtension(fileFullPath);
        // The base name, the current time in milliseconds and the user id held in AppConfig are
        // joined with hyphens, and the original extension is put back. For example, my+file.pdf at
        // time 123 for user 7 gives my_file-123-7.pdf.
        List<String> nameParts = OtherUtils.toList(new String[]{
                baseName,
                String.valueOf(new Date().getTime()),
                String.valueOf(AppConfig.getConfig().getGetUserInfoBean().getId())});
        return String.join("-", nameParts) + suffix;
    }
}
