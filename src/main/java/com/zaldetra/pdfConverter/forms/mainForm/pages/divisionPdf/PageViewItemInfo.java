/*
 * Groups the drag lines and rectangle boxes of one page view item into a single holder with
 * getters and setters. The constructor and setters keep the given list references as they are, so
 * changes made through those lists elsewhere show up here. toString prints both lists using their
 * elements' own toString.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.divisionPdf;

import com.zaldetra.pdfConverter.forms.components.expandControl.dragLine.DragLine;
import com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox.RectangleBox;

import java.util.List;

public class PageViewItemInfo {
    private List<DragLine> dragLineList;
    private List<RectangleBox> rectangleBoxList;

    public PageViewItemInfo(List<DragLine> dragLineList, List<RectangleBox> rectangleBoxList) {
        this.dragLineList = dragLineList;
        this.rectangleBoxList = rectangleBoxList;
    }

    public List<DragLine> getDragLineList() {
        return dragLineList;
    }

    public void setDragLineList(List<DragLine> dragLineList) {
        this.dragLineList = dragLineList;
    }

    public List<RectangleBox> getRectangleBoxList() {
        return rectangleBoxList;
    }

    public void setRectangleBoxList(List<RectangleBox> rectangleBoxList) {
        this.rectangleBoxList = rectangleBoxList;
    }

    @Override
    public String toString() {
        return "PageViewItemInfo{" +
                "dragLineList=" + dragLineList +
                ", rectangleBoxList=" + rectangleBoxList +
                '}';
    }
}
