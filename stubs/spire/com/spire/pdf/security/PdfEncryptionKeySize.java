// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.security;

public enum PdfEncryptionKeySize {
    /** AES with a 256-bit key. */
    Key_256_Bit
}
