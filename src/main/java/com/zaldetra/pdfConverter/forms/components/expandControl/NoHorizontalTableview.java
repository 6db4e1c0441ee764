/*
 * A TableView that hides its horizontal scroll bar after every layout pass.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl;

import javafx.scene.AccessibleAttribute;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableView;

/**
 * 这个控件就是来掩盖水平滚动轴。
 */
public class NoHorizontalTableview<T> extends TableView<T> {
    /**
     * 父类的方法,重写
     */
    @Override
    protected void layoutChildren() {
        // The parent layout runs first so the skin has created and placed the bar. Collapsing and
        // hiding it on each pass undoes any re-show.
        super.layoutChildren();
        // 获取滚动轴
        ScrollBar scrollBar = (ScrollBar) queryAccessibleAttribute(AccessibleAttribute.HORIZONTAL_SCROLLBAR);
        // 判断是否可见啊
        if (scrollBar != null && scrollBar.isVisible()) {
            scrollBar.setPrefHeight(0);
            scrollBar.setMaxHeight(0);
            scrollBar.setOpacity(1);
            scrollBar.setVisible(false);
        }
    }
}
