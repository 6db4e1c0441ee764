/*
 * Shows a window with one thumbnail item per PDF page and lets the user choose pages. reshow opens
 * the file only to count its pages, builds the items without images and starts loadThumbnails.
 * loadThumbnails renders pages on a task, fills each item as its image arrives and retries pages
 * that never came. The select methods touch no item here; they only dispatch ImageItemSelectEvent
 * with page ranges. confirm reads each item's own selected state back into zero-based indexes
 * before it closes the window.
 */
package com.zaldetra.pdfConverter.forms.showImagesView;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.RegularUtil;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ImageUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfGetThumbnailFixTask;
import com.zaldetra.pdfConverter.commons.pdf.PdfLoadResult;
import com.zaldetra.pdfConverter.commons.pdf.PdfLoader;
import com.zaldetra.pdfConverter.data.ImageItemEventData;
import com.zaldetra.pdfConverter.data.ImageItemRenderData;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.imageItem.ImageItemController;

import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

/**
 * 页面选择窗口: 每页一个缩略图, 点击切换选择, 可全选、反选或按页码范围选择, 确定后发出 SelectPagesCompleteEvent
 */
public class ShowImagesViewController implements BaseController<ShowImagesViewData> {
    public FlowPane imagesPane;
    public TextField rangeField;
    public Label hintLabel;

    /**
     * One item per page, in page order, so index i is page i counted from zero; showThumbnail and
     * confirm both rely on this. reshow only appends to the list.
     */
    private final List<ImageItemController> items = new ArrayList<>();
    /**
     * Set by reshow and reused by every thumbnail task and by confirm's event.
     */
    private String pdfFilePath;

    /**
     * All set-up happens here rather than in initialize, because the data only arrives with this
     * call.
     */
    @Override
    public void reshow(ShowImagesViewData data) {
        pdfFilePath = data.getPdfFilePath();
        PdfLoadResult loadResult = PdfLoader.load(pdfFilePath);
        // A failed load shows the load state's message and builds no items, so the pane stays
        // empty.
        if (loadResult.getDocument() == null) {
            hintLabel.setText(loadResult.getState().getMsg());
            return;
        }
        // Only the page count is needed here, so the document is closed at once; the thumbnail
        // task is given the path, not this document.
        int count = loadResult.getDocument().getPages().getCount();
        loadResult.getDocument().close();
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/imageItem.fxml");
            ImageItemController item = loadFxmlResult.getController();
            // A null selection marks every page; otherwise only the listed indexes are marked,
            // e.g. [0, 2] on four pages selects pages 1 and 3.
            item.selectPropertyProperty().set(data.getSelectPages() == null || data.getSelectPages().contains(i));
            // Each item starts with no image and its one-based page number.
            item.reshow(new ImageItemRenderData(null, i + 1));
            items.add(item);
            pages.add(i);
            imagesPane.getChildren().add(loadFxmlResult.getFxml());
        }
        loadThumbnails(pages);
    }

    /**
     * 任务只保留最新的值, 没有收到的页在任务结束后重新加载
     */
    private void loadThumbnails(List<Integer> pages) {
        hintLabel.setText("正在加载缩略图...");
        PdfGetThumbnailFixTask task = new PdfGetThumbnailFixTask(pdfFilePath, pages);
        // A page that failed to render is received without an image and is not loaded again.
        Set<Integer> received = new HashSet<>();
        // Records every page the listener sees, with or without an image, so the success handler
        // can tell which pages were skipped.
        task.valueProperty().addListener((observable, oldValue, info) -> {
            if (info != null) {
                received.add(info.getPageIndex());
            }
            showThumbnail(info);
        });
        // The last value is handled again here in case no change notification carried it;
        // showThumbnail ignores an item that already has an image, so a repeat does nothing.
        task.setOnSucceeded(event -> {
            if (task.getValue() != null) {
                received.add(task.getValue().getPageIndex());
            }
            showThumbnail(task.getValue());
            // Pages never seen go to a new task, e.g. pages 0 to 4 with 0, 1 and 3 received
            // retries [2, 4]; this repeats until every page has been seen.
            List<Integer> missing = new ArrayList<>();
            for (Integer page : pages) {
                if (!received.contains(page)) {
                    missing.add(page);
                }
            }
            if (missing.isEmpty()) {
                hintLabel.setText("共" + items.size() + "页");
            } else {
                loadThumbnails(missing);
            }
        });
        // A failed task ends loading with no retry.
        task.setOnFailed(event -> hintLabel.setText("缩略图加载失败"));
        task.start();
    }

    private void showThumbnail(ImageItemInfo info) {
        // Returns early for no value, no image, or an item that already shows an image, so the
        // first image for a page is the one kept.
        if (info == null || info.getBufferedImage() == null || items.get(info.getPageIndex()).imageView.getImage() != null) {
            return;
        }
        Image image = ImageUtils.bufferedImageConverToImage(info.getBufferedImage());
        items.get(info.getPageIndex()).reshow(new ImageItemRenderData(image, info.getPageIndex() + 1));
    }

    public void selectAll() {
        List<Point> points = new ArrayList<>();
        // One range from 1 to the page count, in the same one-based form that selectRange
        // produces.
        points.add(new Point(1, items.size()));
        EventManager.dispatchEvent("ImageItemSelectEvent", new ImageItemEventData(points));
    }

    public void invertSelect() {
        List<Point> points = new ArrayList<>();
        points.add(new Point(-4, -4));
        EventManager.dispatchEvent("ImageItemSelectEvent", new ImageItemEventData(points));
    }

    /**
     * 按输入的页码范围选择, 例如 1;3-5
     */
    public void selectRange() {
        List<Point> points = new ArrayList<>();
        // getPoints yields zero-based ranges clamped to the pages (OtherUtilsTest turns 4-9 over 6
        // pages into (3,5)); adding 1 gives the one-based (4,6) that is dispatched.
        for (Point point : OtherUtils.getPoints(RegularUtil.getPointStr(rangeField.getText()), 0, items.size())) {
            points.add(new Point(point.x + 1, point.y + 1));
        }
        EventManager.dispatchEvent("ImageItemSelectEvent", new ImageItemEventData(points));
    }

    public void confirm() {
        List<Integer> pages = new ArrayList<>();
        // Collects the selected pages in ascending zero-based order.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelectProperty()) {
                pages.add(i);
            }
        }
        EventManager.dispatchEvent("SelectPagesCompleteEvent", new SelectPagesEventData(pdfFilePath, pages, items.size()));
        ((Stage) imagesPane.getScene().getWindow()).close();
    }

    /**
     * Empty: the controller has no data until reshow is called.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }
}
