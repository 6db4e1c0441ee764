// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** An image to draw on a page; written losslessly. */
public class PdfImage {
    protected final BufferedImage image;

    protected PdfImage(BufferedImage image) {
        this.image = image;
    }

    public static PdfImage fromImage(BufferedImage image) {
        return new PdfImage(image);
    }

    /** Used by the stand-in itself: the image as a PDFBox image object of {@code doc}. */
    public PDImageXObject toXObject(PDDocument doc) throws IOException {
        return LosslessFactory.createFromImage(doc, image);
    }
}
