// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.graphics;

/** Page margins. The stand-in's canvas always starts at the page corner; callers pass 0. */
public class PdfMargins {
    /**
     * Both constructors ignore their margins, unlike Spire.PDF, which insets page content by them.
     */
    public PdfMargins(float all) {
    }

    public PdfMargins(float leftRight, float topBottom) {
    }
}
