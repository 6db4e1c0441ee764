/*
 * Immutable result of the page-selection window: the PDF path, the zero-based indexes of the
 * chosen pages and the total page count, sent with SelectPagesCompleteEvent.
 */
package com.zaldetra.pdfConverter.forms.showImagesView;

import java.util.List;

/**
 * 页面选择完成事件的数据: 文件完整路径、选择的页(从0开始)和总页数
 */
public class SelectPagesEventData {
    private final String pdfFileName;
    private final List<Integer> pages;
    private final int pdfAllPageCount;

    public SelectPagesEventData(String pdfFileName, List<Integer> pages, int pdfAllPageCount) {
        this.pdfFileName = pdfFileName;
        // Kept as given, not copied.
        this.pages = pages;
        this.pdfAllPageCount = pdfAllPageCount;
    }

    public String getPdfFileName() {
        return pdfFileName;
    }

    public List<Integer> getPages() {
        return pages;
    }

    public int getPdfAllPageCount() {
        return pdfAllPageCount;
    }
}
