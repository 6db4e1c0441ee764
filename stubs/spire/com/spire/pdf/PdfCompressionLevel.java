// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf;

public enum PdfCompressionLevel {
    /**
     * Only Best exists here, whereas Spire.PDF's enum offers several compression levels.
     */
    Best
}
