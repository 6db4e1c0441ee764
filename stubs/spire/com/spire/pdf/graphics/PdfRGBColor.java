// Stand-in for the unserved commercial com.spire.pdf library, built on Apache PDFBox.
package com.spire.pdf.graphics;

/** An RGB colour set from bytes (read as unsigned) and read as floats from 0 to 1. */
public class PdfRGBColor {
    private byte r;
    private byte g;
    private byte b;

    public void setR(byte r) {
        this.r = r;
    }

    public void setG(byte g) {
        this.g = g;
    }

    public void setB(byte b) {
        this.b = b;
    }

    public float getRed() {
        return (r & 0xFF) / 255f;
    }

    public float getGreen() {
        return (g & 0xFF) / 255f;
    }

    public float getBlue() {
        return (b & 0xFF) / 255f;
    }
}
