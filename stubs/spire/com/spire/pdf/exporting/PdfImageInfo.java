// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.exporting;

import java.awt.image.BufferedImage;

/** One image found on a page. */
public class PdfImageInfo {
    private final BufferedImage image;

    public PdfImageInfo(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getImage() {
        return image;
    }
}
