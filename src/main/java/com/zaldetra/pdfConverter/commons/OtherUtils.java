/*
 * Holds general helpers that need no instance state: a modifiable list from varargs, an int-parse
 * test, a parser that turns page-range text into inclusive zero-based Points, and a splitter that
 * turns drag lines into a grid of RectangleInfo cells. getPoints relies on tryParseInt to skip bad
 * parts before it parses them.
 */
package com.zaldetra.pdfConverter.commons;

import com.zaldetra.pdfConverter.forms.components.expandControl.dragLine.DragLine;
import com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox.RectangleInfo;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javafx.geometry.Orientation;

public class OtherUtils {

    /**
     * 返回原始类型的List, 以便原始类型的数组(如 new TableColumn[]{})也能接上 forEach(new CellLayoutConsumer())
     */
    @SafeVarargs
    @SuppressWarnings("rawtypes")
    public static <T> List toList(T... items) {
        // The items are copied into an ArrayList because Arrays.asList is fixed-size, so callers
        // can add to or remove from the result.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static boolean tryParseInt(String str) {
        try {
            // Only the exception matters here: null, "12a" and "2147483648" (beyond int range) all
            // give false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 解析页码范围,例如 "1;3-6;8" (从1开始) 得到 (0,0),(2,5),(7,7) (从0开始,含两端).
     * 结果限制在 min 到 max-1 之间,完全超出的范围被丢弃.
     */
    public static List<Point> getPoints(String str, int min, int max) {
        List<Point> points = new ArrayList<>();
        if (str == null) {
            return points;
        }
        // Each ';' part is handled on its own, so one bad part never discards the others.
        for (String part : str.split(";")) {
            String[] ns = part.split("-");
            // Skips a part that has more than one dash or a non-numeric end, so "", "1-2-3" and
            // "-3" (its first piece is empty) are dropped. "3-" splits to just ["3"] because split
            // drops trailing empty strings, so it reads as page 3.
            if (ns.length < 1 || ns.length > 2 || !tryParseInt(ns[0]) || !tryParseInt(ns[ns.length - 1])) {
                continue;
            }
            int a = Integer.parseInt(ns[0]) - 1;
            int b = Integer.parseInt(ns[ns.length - 1]) - 1;
            // Reversed bounds are swapped and then clamped to min..max-1. With min 0 and max 5,
            // "8-3" gives a=7 and b=2, so start 2 and end 4. "7" gives start 6 > end 4 and is
            // dropped.
            int start = Math.max(Math.min(a, b), min);
            int end = Math.min(Math.max(a, b), max - 1);
            if (start <= end) {
                points.add(new Point(start, end));
            }
        }
        return points;
    }

    /**
     * 竖线和横线把页面切成的矩形,按从上到下、从左到右的顺序
     */
    public static List<RectangleInfo> getRectsByLines(List<DragLine> lines) {
        // The TreeSets sort and deduplicate the cut positions, so lines may arrive in any order,
        // and two lines at the same coordinate never make a zero-width rectangle.
        TreeSet<Double> xs = new TreeSet<>();
        TreeSet<Double> ys = new TreeSet<>();
        for (DragLine line : lines) {
            if (line.getOrientation() == Orientation.VERTICAL) {
                xs.add(line.getX1());
            } else {
                ys.add(line.getY1());
            }
        }
        List<RectangleInfo> rects = new ArrayList<>();
        // top and left hold the previous cut, and a rectangle is added only between two
        // neighbouring cuts. Fewer than two vertical or two horizontal lines therefore give an
        // empty list, and the page edges never act as bounds.
        Double top = null;
        for (Double y : ys) {
            if (top != null) {
                Double left = null;
                for (Double x : xs) {
                    if (left != null) {
                        // Vertical lines at 0, 50 and 100 with horizontal lines at 0 and 80 yield
                        // (0,0,50,80) and then (50,0,50,80). Because the outer loop runs over y,
                        // the list fills row by row.
                        rects.add(new RectangleInfo(left, top, x - left, y - top));
                    }
                    left = x;
                }
            }
            top = y;
        }
        return rects;
    }
}
