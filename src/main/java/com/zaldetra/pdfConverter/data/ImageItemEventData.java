/*
 * Wraps a list of page ranges without changing it. The list is kept by reference, not copied, so
 * later changes by the sender show through getPoints.
 */
package com.zaldetra.pdfConverter.data;

import java.awt.Point;
import java.util.List;

/**
 * 图片选择事件: 含两端的范围列表; 只有一个 x == -4 的点表示切换选择
 */
public class ImageItemEventData {
    private final List<Point> points;

    public ImageItemEventData(List<Point> points) {
        this.points = points;
    }

    public List<Point> getPoints() {
        return points;
    }
}
