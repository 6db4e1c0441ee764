/*
 * Input for the page-selection window: the PDF path to open and the pages to show as already
 * chosen.
 */
package com.zaldetra.pdfConverter.forms.showImagesView;

import com.zaldetra.pdfConverter.data.IData;

import java.util.List;

public class ShowImagesViewData implements IData {
    /**
     * Passed to PdfLoader.load by reshow.
     */
    private String pdfFilePath;
    /**
     * 已选择的页(从0开始), null 为全部页
     */
    private List<Integer> selectPages;

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public List<Integer> getSelectPages() {
        return selectPages;
    }

    public void setSelectPages(List<Integer> selectPages) {
        this.selectPages = selectPages;
    }
}
