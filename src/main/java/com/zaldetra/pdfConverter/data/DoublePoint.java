/*
 * A mutable pair of double coordinates with public fields, both 0 until set.
 */
package com.zaldetra.pdfConverter.data;

public class DoublePoint {
    public double x;
    public double y;
}
