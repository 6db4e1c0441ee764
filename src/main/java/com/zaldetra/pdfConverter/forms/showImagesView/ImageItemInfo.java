/*
 * Holds one rendered page image with the zero-based index of its page; this is the value
 * PdfGetThumbnailFixTask hands to the page-selection view.
 */
package com.zaldetra.pdfConverter.forms.showImagesView;

import java.awt.image.BufferedImage;

/**
 * 一页的缩略图, pageIndex 从0开始
 */
public class ImageItemInfo {
    private BufferedImage bufferedImage;
    /**
     * Used directly as an index into the view's item list.
     */
    private int pageIndex;

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    public void setBufferedImage(BufferedImage bufferedImage) {
        this.bufferedImage = bufferedImage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
