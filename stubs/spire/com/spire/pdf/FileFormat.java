// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf;

/** Output formats of {@link PdfDocument#saveToFile(String, FileFormat)}. */
public enum FileFormat {
    PDF, OFD, DOC, DOCX, XLSX, XPS, HTML, IMAGEFROMPS, SVG
}
