/*
 * Holds the outcome of one PdfLoader call: a state, plus whichever of the Spire, ICEpdf or PDFBox
 * documents that loader filled. The other two documents are left null.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.icepdf.core.pobjects.Document;

public class PdfLoadResult {
    /**
     * Null until a loader sets it.
     */
    private STATE state;
    /**
     * May be non-null even when the state is not SUCCESS; for example, NEED_VIP keeps the opened
     * document.
     */
    private PdfDocument document;

    private Document iceDocument;

    private PDDocument pdfBoxDocument;

    /**
     * Each state carries a fixed message returned by getMsg.
     */
    public enum STATE {
        SUCCESS("成功"),
        FAIL_FILE_DOES_NOT_EXIST("文件读取失败"),
        FAIL_FORMAT("格式不正确"),
        FAIL_HAS_PASSWORD("文件需要密码"),
        NEED_VIP("页数超过限制,请开通会员"),
        REMOVE_PASSWORD_ERROR("解除密码失败"),
        FAIL_PASSWORD_ERROR("密码错误");
        private final String msg;

        public String getMsg() {
            return msg;
        }

        STATE(String msg) {
            this.msg = msg;
        }
    }

    public PdfDocument getDocument() {
        return document;
    }

    public void setDocument(PdfDocument document) {
        this.document = document;
    }

    public Document getIceDocument() {
        return iceDocument;
    }

    public void setIceDocument(Document iceDocument) {
        this.iceDocument = iceDocument;
    }

    public PDDocument getPdfBoxDocument() {
        return pdfBoxDocument;
    }

    public void setPdfBoxDocument(PDDocument pdfBoxDocument) {
        this.pdfBoxDocument = pdfBoxDocument;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

}
