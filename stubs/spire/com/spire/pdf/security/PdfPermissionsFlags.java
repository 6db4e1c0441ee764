// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.security;

/** A permission set; only the default one (everything allowed) exists here. */
public final class PdfPermissionsFlags {
    private static final PdfPermissionsFlags DEFAULT = new PdfPermissionsFlags();

    private PdfPermissionsFlags() {
    }

    public static PdfPermissionsFlags getDefaultPermissions() {
        return DEFAULT;
    }
}
