// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** An image written as JPEG with the quality given (0 to 100, default 75). */
public class PdfBitmap extends PdfImage {
    private long quality = 75;

    public PdfBitmap(BufferedImage image) {
        super(image);
    }

    public void setQuality(long quality) {
        this.quality = Math.max(0, Math.min(100, quality));
    }

    @Override
    public PDImageXObject toXObject(PDDocument doc) throws IOException {
        return JPEGFactory.createFromImage(doc, image, quality / 100f);
    }
}
