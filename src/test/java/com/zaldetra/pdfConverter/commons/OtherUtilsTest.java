/*
 * Checks how OtherUtils.getPoints turns one-based page text into zero-based inclusive ranges.
 */
package com.zaldetra.pdfConverter.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.util.List;

import org.junit.jupiter.api.Test;

class OtherUtilsTest {

    @Test
    void pageTextBecomesZeroBasedRanges() {
        // Empty parts are skipped, and the reversed range 4-2 becomes (1,3).
        assertEquals(List.of(new Point(0, 0), new Point(2, 4), new Point(7, 7), new Point(1, 3)),
                OtherUtils.getPoints("1;;3-5;8;4-2;", 0, 10));
    }

    @Test
    void rangesAreClampedToThePagesAndThoseOutsideDropped() {
        // With 6 pages, 0, 7 and 12-20 fall outside and are dropped; 0-2 is cut to (0,1) and 4-9
        // to (3,5).
        assertEquals(List.of(new Point(0, 1), new Point(3, 5)), OtherUtils.getPoints("0;0-2;4-9;7;12-20", 0, 6));
    }
}
