/*
 * An immutable rectangle given by its top-left corner, width and height, as built by
 * OtherUtils.getRectsByLines, with a test for whether a point lies inside it.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox;

/**
 * 分割区域: 左上角坐标与宽高
 */
public class RectangleInfo {
    private final double x;
    private final double y;
    private final double w;
    private final double h;

    public RectangleInfo(double x, double y, double w, double h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getW() {
        return w;
    }

    public double getH() {
        return h;
    }

    public boolean isInRectangle(double px, double py) {
        // Every edge is inclusive, so a point on a shared border lies in both neighbours. With
        // cuts at 0, 50 and 100, px = 50 hits both the rectangle at x 0 and the one at x 50.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
