/*
 * Controller for a PDF page-splitting screen. A chosen PDF is rendered page by page in the
 * background into a thumbnail column, and the selected page is shown enlarged with draggable
 * horizontal and vertical lines over it. The lines, plus the image border, are turned into
 * numbered rectangles. Each page keeps its own lines and rectangles in a PageViewItemInfo, and the
 * dragLineList and rectangleBoxList fields are switched to the lists of the page being edited.
 * splitAndSave re-renders every loaded page at the same 300 DPI, crops it by each non-deleted
 * rectangle in index order, and writes the pieces as pages of a new PDF, while isLoading and
 * canMake decide which buttons can be used.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.divisionPdf;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;
import com.spire.pdf.graphics.PdfImage;
import com.spire.pdf.graphics.PdfMargins;
import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.eventService.Observer;
import com.zaldetra.pdfConverter.commons.fxmlUtils.BidirectionalBinding;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ImageUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.commons.pdf.PdfPage2ImageTask;
import com.zaldetra.pdfConverter.commons.pdf.ResourceCachePdfBox;
import com.zaldetra.pdfConverter.commons.pdf.exceptions.PdfLoadException;
import com.zaldetra.pdfConverter.data.StringIData;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.components.dialog.IDialogEvent;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.IDragFilesEvent;
import com.zaldetra.pdfConverter.forms.components.expandControl.PageViewImageItem;
import com.zaldetra.pdfConverter.forms.components.expandControl.dragLine.DragLine;
import com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox.RectangleBox;
import com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox.RectangleBoxContextMenu;
import com.zaldetra.pdfConverter.forms.components.expandControl.rectangleBox.RectangleInfo;
import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.components.loading.Loading;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * 说明：分割PDF
 */
public class DivisionPdfController implements BaseController<StringIData> {

    private final static Logger logger = Logger.getLogger(DivisionPdfController.class);

    /**
     * Size handed to every DragLine; rectangle index points use twice this, 60, and dragging keeps
     * the point offset from the cursor by the same 60.
     */
    public final static double BlockSize = 30;

    /**
     * The controls below are injected from the FXML by field name; divisionScroll is the viewport
     * whose size sets the fit scale and whose wheel events drive the zoom.
     */
    public ScrollPane divisionScroll;
    public ImageView mainImageView;
    /**
     * Holds the page image and its overlay; its scaleX and scaleY are the zoom and are kept in
     * step with scaleSlider by the bindings in initEvent.
     */
    public StackPane imagePanel;
    /**
     * 用于存放分割线和矩形块
     */
    public Pane imageParent;
    public Slider scaleSlider;
    public Label scaleText;
    public VBox pagesViewParent;
    public ScrollPane pagesViewScroll;
    public SvgButton addVLineBtn;
    public SvgButton addHLineBtn;
    public SvgButton clearAllLineBtn;
    public SvgButton splitAndSaveBtn;
    public SvgButton applyAllPageBtn;

    /**
     * Shows "k/N" while pages arrive and is reset to 就绪 when isLoading turns false.
     */
    public Label pageViewItemStateLabel;
    public SplitPane splitPanel;
    /**
     * 是否加载中, true为加载中
     */
    private final BooleanProperty isLoading = new SimpleBooleanProperty();
    /**
     * 是否可以编辑分割线
     */
    private final BooleanProperty canMake = new SimpleBooleanProperty();

    /**
     * Lines of the page currently shown. It is reassigned when another page is selected and shared
     * by reference with that page's PageViewItemInfo, so adding a line here records it for that
     * page.
     */
    private List<DragLine> dragLineList = new ArrayList<>();
    /**
     * Boxes of the page currently shown. updateDrawRectsByLines clears and refills this list in
     * place, so the page's PageViewItemInfo keeps seeing the same list object.
     */
    private List<RectangleBox> rectangleBoxList = new ArrayList<>();
    /**
     * 存储依次加载显示完毕的页面
     */
    private final List<PageViewImageItem> pageViewImageItems = new ArrayList<>();

    /**
     * Taken from the loading task when the file's first page arrives, together with pdfRenderer;
     * closed before another file is loaded.
     */
    private PDDocument pdfBoxDocument;
    private PDFRenderer pdfRenderer;

    /**
     * Highest zoom. The slider value v maps to scale v / 100 * 3, so a slider value of 33.33 is
     * scale 1.0.
     */
    private final double MAX_SCALE = 3;

    /**
     * Render zoom; times 100 it gives the 300 DPI used both for the on-screen page and for the
     * crops in splitAndSave, so overlay coordinates are pixel coordinates of both renders.
     */
    private static final float PAGE_VIEW_ZOOM = 3.0f;

    /**
     * Loader of the current file, replaced by each loadPdfFile; the page listener compares against
     * it to ignore pages of an earlier task.
     */
    private PdfPage2ImageTask pdfPage2ImageTask;

    /**
     * Nothing is refreshed when this page is shown again.
     */
    @Override
    public void reshow(StringIData data) {
        // 暂不需要
    }

    /**
     * Runs the layout bindings first, then the event wiring; both use the injected controls, so
     * they must already be set.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
        initUI();
        initEvent();
    }

    /**
     * 初始化UI,Java代码部分
     */
    private void initUI() {
        // The panel is at least as large as the scroll pane, so a small or zoomed-out page still
        // fills the viewport.
        imagePanel.minWidthProperty().bind(divisionScroll.widthProperty());
        imagePanel.minHeightProperty().bind(divisionScroll.heightProperty());
        // 阴影特效
        DropShadow ds = new DropShadow();
        ds.setOffsetY(5.0);
        ds.setOffsetX(5.0);
        ds.setColor(Color.GRAY);
        imagePanel.setEffect(ds);

        // The overlay never grows beyond the displayed image size; updateDrawRectsByLines reads
        // these max sizes as the outer border of the cut area.
        imageParent.maxWidthProperty().bind(mainImageView.fitWidthProperty());
        imageParent.maxHeightProperty().bind(mainImageView.fitHeightProperty());

        pagesViewParent.prefHeightProperty().bind(pagesViewScroll.prefHeightProperty());

        // Splitting and applying to all pages stay off until the whole file has rendered, since
        // both walk pageViewImageItems.
        splitAndSaveBtn.disableProperty().bind(isLoading);
        applyAllPageBtn.disableProperty().bind(isLoading);
    }

    /**
     * 初始化FXML事件处理
     */
    private void initEvent() {
        // The drop area covers the whole split pane and accepts a single PDF.
        List<DocFileType> destTypes = new ArrayList<>();
        destTypes.add(DocFileType.PDF);
        DragFilesInitData data = new DragFilesInitData();
        data.setMultiFileModel(false);
        data.setHintUserText("选择PDF文件");
        data.setDragFilesEvent(new IDragFilesEvent() {
            @Override
            public void onSelectedFiles(List<File> files) {
                if (files != null && files.size() > 0) {
                    // As in openFile: the file still loading is cancelled and the open one closed.
                    if (pdfPage2ImageTask != null && pdfPage2ImageTask.isRunning()) {
                        pdfPage2ImageTask.cancel();
                        pdfPage2ImageTask.reset();
                    }
                    if (pdfBoxDocument != null) {
                        try {
                            pdfBoxDocument.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // 只取用选中的一个文件
                    loadPdfFile(files.get(0).getAbsolutePath());
                }
            }
        });
        JFXFxmlUtils.initDragFileAreaEvent(splitPanel, data, destTypes);

        // Percent format multiplies by 100: a slider value of 50 gives 50 * 3 / 100 = 1.5, shown
        // as 150.00%.
        DecimalFormat df = new DecimalFormat("##0.00%");
        // 10 / 3 ≈ 3.33 on the slider maps to scale 0.1, the same lower limit imageOnScroll uses.
        double min = 10 * 1.0 / MAX_SCALE;
        // 最小缩放为原图的10%
        scaleSlider.setMin(min);
        scaleSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
                // 把scale转成百分比
                double v = (newValue.doubleValue() * MAX_SCALE) / 100;
                String format = df.format(v);
                scaleText.setText(format);
            }
        });
        double factor = 100;
        // Two-way bindings tie the slider to both scale axes: convert gives scale = value / 100 *
        // 3 and inverseConvert gives value = scale * 100 / 3, so a wheel zoom to 1.2 moves the
        // slider to 40.
        new BidirectionalBinding<Number, Number>(scaleSlider.valueProperty(), imagePanel.scaleXProperty()) {

            @Override
            protected Number convert(Number value) {
                return (value.doubleValue() / factor) * MAX_SCALE;
            }

            @Override
            protected Number inverseConvert(Number convertedValue) {
                return (convertedValue.doubleValue() * factor) / MAX_SCALE;
            }
        };

        new BidirectionalBinding<Number, Number>(scaleSlider.valueProperty(), imagePanel.scaleYProperty()) {

            @Override
            protected Number convert(Number value) {
                return (value.doubleValue() / factor) * MAX_SCALE;
            }

            @Override
            protected Number inverseConvert(Number convertedValue) {
                return (convertedValue.doubleValue() * factor) / MAX_SCALE;
            }
        };


        // Other components post this event after changing lines; true rebuilds all rectangles,
        // while false or null only repositions the existing ones.
        EventManager.registerEvent("UpdateRectsDivisionPdfController", new Observer() {
            @Override
            public void onEvent(Object data) {
                updateRects(data != null && (boolean) data);
            }
        });

        // The filter consumes every scroll event before the ScrollPane handles it, so the wheel
        // zooms instead of scrolling.
        divisionScroll.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent event) {
                event.consume();
                imageOnScroll(event);
            }
        });

        // Only the change to false is handled; the loader's own page listener writes the "k/N"
        // text while loading.
        isLoading.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    pageViewItemStateLabel.setText("就绪");
                }
            }
        });
        // Set to true before the listener is added, so the false written at the end of this method
        // is a real change and the listener disables the three line buttons at start.
        canMake.setValue(true);
        canMake.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                addVLineBtn.setDisable(!newValue);
                addHLineBtn.setDisable(!newValue);
                clearAllLineBtn.setDisable(!newValue);
            }
        });

        // With no file yet, loading is flagged so split and apply stay disabled; the isLoading
        // listener ignores true, so the label is left alone.
        isLoading.setValue(true);
        canMake.setValue(false);
    }


    /**
     * 在主面板展示图片,并加载对应的分割线与矩形信息
     * @param image
     */
    private void loadImage(Image image,PageViewItemInfo pageViewItemInfo){
        // A null image only logs a warning; the previous page and its overlay stay on screen.
        if (image != null) {
            double iw = image.getWidth();
            double ih = image.getHeight();
            mainImageView.setImage(image);
            // The fit size equals the image's pixel size, so one overlay unit is one pixel of the
            // 300 DPI render.
            mainImageView.setFitWidth(iw);
            mainImageView.setFitHeight(ih);
            // 面板尺寸取图片的3.5倍
            imagePanel.setPrefWidth(iw * 3.5);
            imagePanel.setPrefHeight(ih * 3.5);
            double width = divisionScroll.getWidth();
            double height = divisionScroll.getHeight();
            double scale;
            // The fit scale uses the longer side plus 100 units of margin: a 2550x3300 page in an
            // 800-high viewport gives 800 / 3400 ≈ 0.235, written to the slider as about 7.84.
            if (ih > iw) {
                scale = height / (ih + 100);
            } else {
                scale = width / (iw + 100);
            }
            scaleSlider.setValue((100.0 / MAX_SCALE) * scale);
            // Layout runs first so the scroll pane knows the new content size before it is
            // centred.
            divisionScroll.layout();
            // 滚动到中间位置
            divisionScroll.setVvalue(0.5);
            divisionScroll.setHvalue(0.5);
            // 清除当前的分割线与矩形
            restPageView();
            // 加载对应的分割线与矩形信息
            if (pageViewItemInfo != null) {
                // restPageView removed every overlay node; the page's saved lines and boxes are
                // added back and then realigned to those lines without changing the number of
                // boxes.
                removeAllRect(imageParent);
                imageParent.getChildren().addAll(pageViewItemInfo.getDragLineList());
                imageParent.getChildren().addAll(pageViewItemInfo.getRectangleBoxList());
                updateRects(false);
            }
        } else {
            logger.warn("图片读取失败!");
        }
    }

    /**
     * 加载对应页(从0开始)
     * @param index pdf页index>=0
     */
    private void loadImage(int index,PageViewItemInfo pageViewItemInfo) {
        // Nothing happens until the first page of a file has supplied the document and renderer.
        if (pdfBoxDocument == null) {
            return;
        }
        BufferedImage img = null;
        try {
            // Renders at 300 DPI in RGB, the same settings splitAndSave uses, and then sets a
            // fresh resource cache on the document after each render.
            img = pdfRenderer.renderImageWithDPI(index, PAGE_VIEW_ZOOM* 100f, ImageType.RGB);
            pdfBoxDocument.setResourceCache(new ResourceCachePdfBox());
        } catch (IOException e) {
            // On failure a toast is shown and the image already on screen stays.
            e.printStackTrace();
            ToastUtil.showToMainApp("页面加载失败");
            return;
        }
        Image image = ImageUtils.bufferedImageConverToImage(img);
        // 涉及到UI操作
        loadImage(image, pageViewItemInfo);
    }

    /**
     * Zooms by 0.05 per wheel event, kept within 0.1 to 3; growing adds to scaleY, shrinking
     * subtracts from scaleX, and both axes are set together. For example, at 0.14 a downward
     * scroll snaps to 0.1, since 0.14 is not above 0.15.
     */
    public void imageOnScroll(ScrollEvent scrollEvent) {
        double step = 0.05;
        if (scrollEvent.getDeltaY() > 0.0D) {
            // 放大最大响应为原图的MAX_SCALE倍
            if (imagePanel.getScaleX() >= MAX_SCALE) {
                setImageViewScale(MAX_SCALE);
                return;
            }
            setImageViewScale(imagePanel.getScaleY() + step);
        } else {
            // 缩小到原图的10%为最大响应
            double MIN_SCALE = 0.1;
            if (imagePanel.getScaleX() <= MIN_SCALE + step) {
                setImageViewScale(MIN_SCALE);
                return;
            }
            setImageViewScale(imagePanel.getScaleX() - step);
        }
    }

    /**
     * The change flows back to scaleSlider and the percent label through the bidirectional
     * bindings.
     */
    private void setImageViewScale(double scale) {
        imagePanel.setScaleX(scale);
        imagePanel.setScaleY(scale);
    }

    /**
     * Adds a full-height vertical line at the overlay's horizontal centre plus a fixed 11.25
     * offset, for example x = 1286.25 on a 2550-wide overlay. The line is stored in the current
     * page's list, and every rectangle is rebuilt because their count changes.
     */
    public void addVLine(MouseEvent mouseEvent) {
        double iw = imageParent.getWidth();
        double ih = imageParent.getHeight();
        double offset = 11.25;
        DragLine dlv = new DragLine(iw / 2 + offset, 0, iw / 2 + offset, ih, BlockSize);
        // The listener is created with the field dragLineList, so it works on the list of the page
        // being edited.
        initDratLine(dlv, this.divisionScroll, this.mainImageView);
        imageParent.getChildren().add(dlv);
        dragLineList.add(dlv);
        updateRects(true);
    }

    /**
     * Same as addVLine, but the line is horizontal: it spans the overlay width at half its height
     * plus 11.25.
     */
    public void addHLine(MouseEvent mouseEvent) {
        double iw = imageParent.getWidth();
        double ih = imageParent.getHeight();
        double offset = 11.25;
        DragLine dlh = new DragLine(0, ih / 2 + offset, iw, ih / 2 + offset, BlockSize);
        initDratLine(dlh, this.divisionScroll, this.mainImageView);
        imageParent.getChildren().add(dlh);
        dragLineList.add(dlh);
        updateRects(true);
    }

    /**
     * Opens a chooser limited to the PDF suffix. Once a file is chosen, a running loader is
     * cancelled and reset first; if cancel returns false, the new file is not opened and a toast
     * is shown.
     */
    public void openFile(MouseEvent mouseEvent) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("请选择要切割页面的PDF文件");
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("*" + DocFileType.PDF.getSuffix());
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("选择PDF文件", extensions));
        File file = fileChooser.showOpenDialog(Main.getMain().getStage());
        if (file != null) {
            // 如果选择了文件
            if (pdfPage2ImageTask != null && pdfPage2ImageTask.isRunning()) {
                if (!pdfPage2ImageTask.cancel()) {
                    ToastUtil.showToMainApp("进度处理异常,请稍后重试,或者重启程序");
                    return;
                }
                pdfPage2ImageTask.reset();
            }
            // Line editing stays off until the new file's first page arrives and the page listener
            // enables it again.
            canMake.setValue(false);
            // The previous document is closed before loading; a close error is only printed and
            // loading continues.
            if (pdfBoxDocument != null) {
                try {
                    pdfBoxDocument.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            loadPdfFile(file.getAbsolutePath());
        }
    }

    /**
     * 加载PDF文件
     * @param pdfFilePath 绝对路径
     */
    private void loadPdfFile(String pdfFilePath) {
        // Thumbnails and the page list are emptied before the new task starts, so
        // pageViewImageItems holds the new file's pages.
        pagesViewParent.getChildren().clear();
        pageViewImageItems.clear();
        pdfPage2ImageTask = new PdfPage2ImageTask(pdfFilePath);
        pdfPage2ImageTask.setOnRunning(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent workerStateEvent) {
                isLoading.setValue(true);
            }
        });
        // A PdfLoadException supplies its own message; any other throwable fails the cast and
        // shows the generic text, and so does a null value.
        pdfPage2ImageTask.exceptionProperty().addListener(new ChangeListener<Throwable>() {
            @Override
            public void changed(ObservableValue<? extends Throwable> observableValue, Throwable oldValue, Throwable newValue) {
                if (newValue == null) {
                    ToastUtil.showToMainApp("未知错误");
                    return;
                }
                try {
                    PdfLoadException loadException = (PdfLoadException) newValue;
                    ToastUtil.showToMainApp(loadException.getState().getMsg());
                } catch (Exception ignored) {
                    ToastUtil.showToMainApp("未知错误");
                }
            }
        });

        // Called once per rendered page. flag marks the first page and count numbers the
        // thumbnails from 1, so the k-th arrival becomes item k and is rendered as page index k -
        // 1 when clicked.
        pdfPage2ImageTask.bufferedImageObjectPropertyProperty().addListener(new ChangeListener<BufferedImage>() {
            boolean flag = true;
            int count = 1;

            @Override
            public void changed(ObservableValue<? extends BufferedImage> observableValue, BufferedImage oldValue, BufferedImage newValue) {
                // Pages still arriving from a replaced file's task are dropped.
                if (newValue == null || observableValue != pdfPage2ImageTask.bufferedImageObjectPropertyProperty()) {
                    return;
                }
                PageViewImageItem imageItem = new PageViewImageItem(newValue, count++);
                // The first page supplies the document and renderer, turns line editing on,
                // becomes the selected thumbnail and gets fresh line and box lists, which the
                // fields now point at.
                if (flag){
                    // 参数初始化
                    pdfBoxDocument = pdfPage2ImageTask.getPdfBoxDocument();
                    pdfRenderer = pdfPage2ImageTask.getPdfRenderer();
                    canMake.setValue(true);
                    imageItem.setSelected(true);
                    dragLineList = new ArrayList<>();
                    rectangleBoxList = new ArrayList<>();
                    PageViewItemInfo pageViewItemInfo = new PageViewItemInfo(dragLineList, rectangleBoxList);
                    imageItem.setPageViewItemInfo(pageViewItemInfo);
                    // 加载进度为1时加载第1页到MainPanel
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            loadImage(0,pageViewItemInfo);
                        }
                    });
                    flag = false;
                }
                // 点击缩略图切换页面
                imageItem.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        // A page gets its own empty lists on its first click and reuses its stored
                        // lists after that; either way, the fields switch to that page's lists
                        // before the image is reloaded.
                        if (imageItem.getPageViewItemInfo()==null) {
                            dragLineList = new ArrayList<>();
                            rectangleBoxList = new ArrayList<>();
                            PageViewItemInfo pageViewItemInfo = new PageViewItemInfo(dragLineList, rectangleBoxList);
                            imageItem.setPageViewItemInfo(pageViewItemInfo);
                        } else {
                            dragLineList = imageItem.getPageViewItemInfo().getDragLineList();
                            rectangleBoxList = imageItem.getPageViewItemInfo().getRectangleBoxList();
                        }

                        // Only the clicked item stays selected; applyToAllPage skips the selected
                        // item when copying.
                        for (PageViewImageItem pageViewImageItem : pageViewImageItems) {
                            pageViewImageItem.setSelected(pageViewImageItem.equals(imageItem));
                        }

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                loadImage( imageItem.getIndex() - 1,imageItem.getPageViewItemInfo());
                            }
                        });
                    }
                });
                // The thumbnail, the list entry and the progress label are updated on the FX
                // thread; items are appended in arrival order, which splitAndSave relies on when
                // it uses the position as the page index.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Another file loaded since this page was rendered has cleared the lists.
                        if (observableValue != pdfPage2ImageTask.bufferedImageObjectPropertyProperty()) {
                            return;
                        }
                        String pageTotal = pdfBoxDocument == null ? "N" : String.valueOf(pdfBoxDocument.getNumberOfPages());
                        pageViewItemStateLabel.setText(imageItem.getIndex() + "/" + pageTotal);
                        pagesViewParent.getChildren().add(imageItem);
                        pageViewImageItems.add(imageItem);
                    }
                });
            }
        });

        // Success clears isLoading, which enables split and apply and sets the label to 就绪.
        pdfPage2ImageTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent workerStateEvent) {
                isLoading.setValue(false);
            }
        });
        // Starts the loader; pages then arrive through the image property listener above.
        pdfPage2ImageTask.start();
    }

    /**
     * 初始化拖拽线监听
     */
    private void initDratLine(DragLine dragLine, ScrollPane divisionScroll, ImageView mainImageView) {
        // The DragLineEventListener constructor does all the wiring; it receives the field
        // dragLineList, so call this only after the fields point at the page being edited.
        new DragLineEventListener(dragLine, divisionScroll, mainImageView,imageParent,dragLineList);
    }

    /**
     * Recomputes rectangles from the current page's lines; true rebuilds all boxes, false only
     * repositions the existing ones.
     */
    private void updateRects(boolean addLine) {
        updateDrawRectsByLines(dragLineList, divisionScroll, imageParent,addLine);
    }

    /**
     * 更新矩形集合
     * @param dragLineList
     * @param divisionScroll
     * @param pane
     * @param addLine true:重新生成矩形,false:只更新已有矩形,不影响数量
     */
    private void updateDrawRectsByLines(List<DragLine> dragLineList, ScrollPane divisionScroll, Pane pane, boolean addLine) {
        // 更新矩形
        List<DragLine> lines = new ArrayList<>(dragLineList);
        // The lines are copied first, so the border never enters the page's list. Four border
        // lines along the overlay's max size, which is the image size, close off the outer cells.
        // vls and hls go in front and hle and vle at the end, giving [vls, hls, user lines...,
        // hle, vle] for OtherUtils.getRectsByLines.
        DragLine hls = new DragLine(0, 0, pane.getMaxWidth(), 0, BlockSize);
        DragLine hle = new DragLine(0, pane.getMaxHeight(), pane.getMaxWidth(), pane.getMaxHeight(), BlockSize);
        DragLine vls = new DragLine(0, 0, 0, pane.getMaxHeight(), BlockSize);
        DragLine vle = new DragLine(pane.getMaxWidth(), 0, pane.getMaxWidth(), pane.getMaxHeight(), BlockSize);
        lines.add(0,hls);
        lines.add(0,vls);
        lines.add(hle);
        lines.add(vle);
        List<RectangleInfo> rectangleInfos = OtherUtils.getRectsByLines(lines);
        // To rebuild, the box list is emptied in place and the boxes are removed from the pane.
        // Each rectangle then becomes a non-deleted box numbered from 1, with a 60-unit index
        // point.
        if (addLine) {
            rectangleBoxList.clear();
            // 清除所有矩形区域
            removeAllRect(pane);
            for (int i = 0; i < rectangleInfos.size(); i++) {
                RectangleBox rectangleBox = new RectangleBox(rectangleInfos.get(i), i + 1, BlockSize * 2, false);
                initRectBoxEvent(rectangleBox, pane);
                rectangleBoxList.add(rectangleBox);
                pane.getChildren().add(rectangleBox);
            }
        } else if (rectangleBoxList.size() == rectangleInfos.size()) {
            for (int i = 0; i < rectangleBoxList.size(); i++) {
                RectangleBox rectangleBox = rectangleBoxList.get(i);
                RectangleInfo rectangleInfo = rectangleInfos.get(i);
                rectangleBox.update(rectangleInfo);
            }
        }
    }


    private void initRectBoxEvent(RectangleBox rectangleBox, Pane pane) {
        // 初始化拖动
        rectangleBox.getIndexPoint().addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Panning is switched off while the point is held, so the drag moves the point
                // rather than the scroll content; it is restored on release.
                divisionScroll.setPannable(false);
            }
        });
        rectangleBox.getIndexPoint().addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                divisionScroll.setPannable(true);
                // The drop point is converted to overlay coordinates and tested against each box's
                // rectangle; the first other, non-deleted box under it swaps indices with the
                // dragged one. Dropping box 2 on box 5 makes them 5 and 2, which also swaps their
                // order in the saved PDF.
                Point2D point2D = pane.sceneToLocal(mouseEvent.getSceneX(), mouseEvent.getSceneY());
                // 交换两个Box的index
                for (RectangleBox box : rectangleBoxList) {
                    if (box.getRectangleInfo().isInRectangle(point2D.getX(), point2D.getY())) {
                        if (box.getIndexProperty() != rectangleBox.getIndexProperty() && !box.isDeleted()) {
                            int indexA = rectangleBox.getIndexProperty();
                            int indexB = box.getIndexProperty();
                            box.setIndexProperty(indexA);
                            rectangleBox.setIndexProperty(indexB);
                            box.update(box.getRectangleInfo());
                            break;
                        }
                    }
                }
                // The dragged box re-applies its own rectangle info whether or not a swap
                // happened.
                rectangleBox.update(rectangleBox.getRectangleInfo());
            }
        });
        rectangleBox.getIndexPoint().addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                Parent parent = rectangleBox.getIndexPoint().getParent();
                Point2D point2D = parent.sceneToLocal(mouseEvent.getSceneX(), mouseEvent.getSceneY());
                // Keeps the point's layout position 60 units up and left of the cursor, in its
                // parent's coordinates.
                rectangleBox.getIndexPoint().setLayoutX(point2D.getX() - BlockSize * 2);
                rectangleBox.getIndexPoint().setLayoutY(point2D.getY() - BlockSize * 2);
            }
        });

        // 初始化矩形右键菜单
        RectangleBoxContextMenu menu = new RectangleBoxContextMenu(rectangleBox, rectangleBoxList);
        // The menu receives the box and the field rectangleBoxList as it stands when this method
        // runs.
        rectangleBox.setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
            @Override
            public void handle(ContextMenuEvent contextMenuEvent) {
                menu.show(rectangleBox, contextMenuEvent.getScreenX(), contextMenuEvent.getScreenY());
            }
        });
    }

    /**
     * 清除所有矩形区域
     *
     */
    private static void removeAllRect(Pane pane) {
        // Removes only RectangleBox nodes from the pane; the box lists themselves are left as they
        // are.
        pane.getChildren().removeIf(node -> node instanceof RectangleBox);
    }

    /**
     * 清除分割线
     */
    private static void removeAllLine(Pane pane) {
        // Removes only DragLine nodes from the pane; dragLineList itself is not changed.
        pane.getChildren().removeIf(new Predicate<Node>() {
            @Override
            public boolean test(Node node) {
                return node instanceof DragLine;
            }
        });
    }

    /**
     * Asks for confirmation first. The right button (是) removes lines and boxes from the overlay
     * and empties the current page's lists, which also empties that page's stored info because it
     * shares those lists.
     */
    public void clearView() {
        Dialog dialog = Dialog.builder(Main.getMain().getStage().getScene());
        dialog.setTitleBarColor(Color.RED);
        dialog.setTitleContentColor(Color.WHITE);
        dialog.setTitle("提示");
        dialog.setContent("是否要清空分割线?");
        dialog.setLeftBtnStr("否");
        dialog.setRightBtnStr("是");
        dialog.setWidth(320);
        dialog.setHeight(150);
        dialog.setDialogEvent(new IDialogEvent() {
            @Override
            public void onEvent(EDialogEvent eventTag) {
                if (eventTag == EDialogEvent.RIGHT) {
                    restPageView();
                    dragLineList.clear();
                    rectangleBoxList.clear();
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes the overlay nodes but keeps the lists; updateRects(false) then only repositions
     * boxes still in rectangleBoxList.
     */
    public void restPageView() {
        removeAllLine(imageParent);
        removeAllRect(imageParent);
        updateRects(false);
    }

    /**
     * Asks for a target file, then builds the output on a background Service while a Loading
     * overlay shows progress and success or failure is reported afterwards.
     */
    public void splitAndSave(MouseEvent mouseEvent) {
        FileChooser fileChooser = new FileChooser();
        // 添加扩展名过滤器，确保保存的文件是PDF格式
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF文档 (*.pdf)", "*.pdf");
        fileChooser.getExtensionFilters().add(extFilter);
        // 显示保存文件对话框
        File file = fileChooser.showSaveDialog(Main.getMain().getStage());
        if (file != null) {
            String savePath;
            // 如果用户没有手动输入.pdf后缀，则自动添加
            if (!file.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
                // The check ignores case, so a.PDF is kept as it is, while a name such as out
                // becomes out.pdf.
                savePath = file.getAbsolutePath() + ".pdf";
            } else {
                savePath = file.getAbsolutePath();
            }

            Service<Integer> service = new Service<Integer>() {
                @Override
                protected Task<Integer> createTask() {
                    return new Task<Integer>() {
                        @Override
                        protected Integer call() throws Exception {
                            // Zero margins and a page size equal to the image size make each
                            // output page exactly one image.
                            PdfDocument doc = new PdfDocument();
                            Dimension2D dimension2D = new Dimension();
                            PdfMargins margins = new PdfMargins(0, 0);
                            // Each item's position in pageViewImageItems is the page index
                            // re-rendered here at 300 DPI, the same as on screen, so rectangle
                            // coordinates are pixel coordinates of this image.
                            for (int i = 0; i < pageViewImageItems.size(); i++) {
                                PageViewImageItem pageViewImageItem = pageViewImageItems.get(i);
                                BufferedImage bufferedImage = pdfRenderer.renderImageWithDPI(i, PAGE_VIEW_ZOOM * 100f, ImageType.RGB);
                                pdfBoxDocument.setResourceCache(new ResourceCachePdfBox());
                                PageViewItemInfo pageViewItemInfo = pageViewImageItem.getPageViewItemInfo();

                                /*
                                判断是否需要分割当前PDF页
                                 */
                                if (pageViewItemInfo == null || pageViewItemInfo.getRectangleBoxList() == null || pageViewItemInfo.getRectangleBoxList().size() <= 0) {
                                    // 无须分割
                                    int w = bufferedImage.getWidth();
                                    // Pages never opened have no info, and pages with no boxes are
                                    // copied whole at their pixel size, for example 2550x3300.
                                    int h = bufferedImage.getHeight();
                                    dimension2D.setSize(w, h);
                                    PdfPageBase pageBase = doc.getPages().add(dimension2D, margins);
                                    pageBase.getCanvas().drawImage(PdfImage.fromImage(bufferedImage), 0, 0, w, h);
                                } else {
                                    // 需要分割当前页,按序号排序
                                    List<RectangleBox> boxList = new ArrayList<>(pageViewItemInfo.getRectangleBoxList());
                                    // Sorted by ascending index, so the number shown on each box
                                    // decides its place in the output, not its position on the
                                    // page.
                                    boxList.sort((o1, o2) -> {
                                        Integer index1 = o1.getIndexProperty();
                                        Integer index2 = o2.getIndexProperty();
                                        return index1 - index2;
                                    });
                                    for (RectangleBox rectangleBox : boxList) {
                                        // Boxes marked deleted produce no output page.
                                        if (rectangleBox.isDeleted()) {
                                            continue;
                                        }
                                        RectangleInfo rectangleInfo = rectangleBox.getRectangleInfo();
                                        // Coordinates are truncated to int before cropping;
                                        // getSubimage throws if the rectangle reaches outside the
                                        // rendered image.
                                        int x = (int) rectangleInfo.getX();
                                        int y = (int) rectangleInfo.getY();
                                        int w = (int) rectangleInfo.getW();
                                        int h = (int) rectangleInfo.getH();
                                        BufferedImage subImage = bufferedImage.getSubimage(x, y, w, h);
                                        dimension2D.setSize(w, h);
                                        PdfPageBase pageBase = doc.getPages().add(dimension2D, margins);
                                        pageBase.getCanvas().drawImage(PdfImage.fromImage(subImage), 0, 0, w, h);
                                    }
                                }
                                // Progress is published as the 0-based index of the source page
                                // just finished.
                                updateValue(i);
                            }
                            // Saving happens only after every page is processed; an exception
                            // earlier leaves no file written.
                            doc.saveToFile(savePath);
                            doc.close();
                            System.gc();
                            logger.info("分割结束!");
                            // Returns the number of source pages, not the number of output pages.
                            return pageViewImageItems.size();
                        }
                    };
                }
            };

            // The loading overlay is tied to this service and shows its text above the dialog
            // root.
            Loading loading = Loading.of(Main.getDialogRoot(), "正在计算...", service);

            service.valueProperty().addListener(new ChangeListener<Integer>() {
                @Override
                public void changed(ObservableValue<? extends Integer> observableValue, Integer oldValue, Integer newValue) {
                    // Index i is shown as i + 1 of the total. At the last page, for example value
                    // 4 of 5 pages, the text switches to 正在写出文件, since only saving remains.
                    if (newValue + 1 == pageViewImageItems.size()) {
                        loading.msgPropertyProperty().setValue("正在写出文件");
                    } else {
                        loading.msgPropertyProperty().setValue("切割进度:" + (newValue + 1) + "/" + pageViewImageItems.size());
                    }
                }
            });
            // Any failure closes the overlay, logs the message and stack, and shows a toast.
            service.exceptionProperty().addListener(new ChangeListener<Throwable>() {
                @Override
                public void changed(ObservableValue<? extends Throwable> observableValue, Throwable oldValue, Throwable newValue) {
                    loading.close();
                    newValue.printStackTrace();
                    logger.error(newValue.getMessage());
                    logger.error(newValue.getStackTrace());
                    ToastUtil.showToMainApp("分割过程出现错误");
                }
            });
            // On success the overlay closes, and a dialog offers to open the folder of savePath
            // with the right button.
            service.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent workerStateEvent) {
                    loading.close();
                    Dialog dialog = Dialog.builder(Main.getMain().getStage().getScene());
                    dialog.setTitle("提示");
                    dialog.setContent("分割完毕，是否打开文件所在文件夹?");
                    dialog.setLeftBtnStr("否");
                    dialog.setRightBtnStr("是");
                    dialog.setTitleBarColor(Color.web("#2081B8"));
                    dialog.setTitleContentColor(Color.WHITE);
                    dialog.setWidth(360);
                    dialog.setHeight(180);
                    dialog.setDialogEvent(new IDialogEvent() {
                        @Override
                        public void onEvent(EDialogEvent eventTag) {
                            if (eventTag == EDialogEvent.RIGHT) {
                                SystemInfoUtils.browseFileInDir(savePath);
                            }
                        }
                    });
                    dialog.show();
                }
            });
            // Shown last, once every listener is attached to the service.
            loading.show();
        }
    }

    /**
     * Asks for confirmation, then gives every other loaded page copies of the shown page's lines
     * and boxes, replacing whatever layout those pages had; the button is disabled while a file is
     * still loading.
     */
    public void applyToAllPage(MouseEvent mouseEvent) {
        Dialog dialog = Dialog.builder(Main.getMain().getStage().getScene());
        dialog.setTitle("提示");
        dialog.setContent("是否要将切割方式应用到全部页面?");
        dialog.setLeftBtnStr("否");
        dialog.setRightBtnStr("是");
        dialog.setTitleBarColor(Color.web("#2081B8"));
        dialog.setTitleContentColor(Color.WHITE);
        dialog.setWidth(360);
        dialog.setHeight(180);
        dialog.setDialogEvent(new IDialogEvent() {
            @Override
            public void onEvent(EDialogEvent eventTag) {
                if (eventTag == EDialogEvent.RIGHT) {
                    // Every other loaded page gets newly built lines and boxes; the shown page
                    // keeps its own, which stay on screen. The boxes are built from each source
                    // box's RectangleInfo, index and deleted flag.
                    for (PageViewImageItem pageViewImageItem : pageViewImageItems) {
                        if (pageViewImageItem.isSelected()) {
                            continue;
                        }
                        // A new line list per page, so pages do not share line objects with the
                        // shown page or with each other.
                        List<DragLine> dls = new ArrayList<>();
                        for (DragLine dragLine : dragLineList) {
                            DragLine newLine = new DragLine(dragLine.getX1(), dragLine.getY1(), dragLine.getX2(), dragLine.getY2(), dragLine.getSize());
                            // The copy's delete menu works on its own page's list.
                            new DragLineEventListener(newLine, divisionScroll, mainImageView, imageParent, dls);
                            dls.add(newLine);
                        }
                        List<RectangleBox> rs = new ArrayList<>();
                        for (RectangleBox rc : rectangleBoxList) {
                            RectangleBox rectangleBox = new RectangleBox(rc.getRectangleInfo(), rc.getIndexProperty(), BlockSize * 2, rc.isDeleted());
                            // Copies get the same drag-swap and menu handlers against imageParent,
                            // and are added to the pane only when their page is opened through
                            // loadImage.
                            initRectBoxEvent(rectangleBox, imageParent);
                            rs.add(rectangleBox);
                        }
                        PageViewItemInfo pageViewItemInfo = new PageViewItemInfo(dls, rs);
                        pageViewImageItem.setPageViewItemInfo(pageViewItemInfo);
                    }
                    ToastUtil.showToMainApp("已将切割方式应用到全部页面");
                }
            }
        });
        dialog.show();
    }
}
