/*
 * Drives one row of the file list: it shows the row number, file name, page count and conversion
 * status, and starts or cancels the PDF conversion for that file. All state that must outlive the
 * row's view (tasks, page count, status) lives on the shared entity, so `render()` can rebuild the
 * row from it; `entity` must be set before `render()` or any button action runs. `converFormat`
 * either starts a new conversion task or cancels a running one, and the task's state handlers keep
 * the make button icon, the entity's `MakeState` and the status label in step. A timer task
 * appends a running count to the status label during conversion. A page selection arrives through
 * the "SelectPagesCompleteEvent" observer and is passed to the next conversion started.
 */
package com.zaldetra.pdfConverter.forms.components.fileListViewCellItem;

import com.spire.pdf.PdfDocument;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.eventService.Observer;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfFormatConverTaskTemp;
import com.zaldetra.pdfConverter.commons.pdf.PdfLoadResult;
import com.zaldetra.pdfConverter.commons.pdf.PdfLoaderTask;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.forms.components.fileListViewCellItem.FileListViewCellItemEntity.MakeState;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.showImagesView.SelectPagesEventData;
import com.zaldetra.pdfConverter.forms.showImagesView.ShowImagesViewController;
import com.zaldetra.pdfConverter.forms.showImagesView.ShowImagesViewData;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.SVGPath;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * 列表单元控制器，逻辑处理

 **/
@Deprecated
public class FileListViewCellItemController implements Initializable
{

    private static final Logger logger = Logger.getLogger(FileListViewCellItemController.class);

    //makeBtn的按钮图标set, waite 开始, running停止, success 重新, failed同, cancelled同
    private static final String startSvgContent = "M114.25792 0L1034.24 444.53888v134.92224L114.25792 1024 10.24 965.95968V58.04032L114.25792 0z";
    /**
     * Icon shown while the conversion task is scheduled, ready or running, which is when a click
     * on makeBtn cancels it instead of starting one.
     */
    private static final String stopSvgContent = "M856 208.7v606.6c0 26.5-21.5 48-48 48H216c-26.5 0-48-21.5-48-48V208.7c0-26.5 21.5-48 48-48h592c26.5 0 48 21.5 48 48z";
    /**
     * Icon shown after a successful conversion; a click then starts a fresh task that writes the
     * output path again.
     */
    private static final String refreshSvgContent = "M512 938.666667C276.352 938.666667 85.333333 747.648 85.333333 512S276.352 85.333333 512 85.333333s426.666667 191.018667 426.666667 426.666667c0 91.136-28.586667 175.616-77.226667 244.906667L725.333333 512h128a341.333333 341.333333 0 1 0-104.96 246.272l42.538667 76.586667A425.002667 425.002667 0 0 1 512 938.666667z";

    /**
     * View nodes used by the handlers below; deleteBtn, selectPagesBtn and the labels must already
     * be set when initialize runs, since initEvent attaches handlers to them.
     */
    public StackPane baseStack;
    public Label idLabel;
    public Button deleteBtn;
    public Label fileNameLabel;
    public Label pageNumberLabel;
    public Button selectPagesBtn;
    public Label scheduleLabel;
    public Button makeBtn;
    public Button browseBtn;
    public Button moreBtn;
    public SVGPath makeBtnSvg;

    //由cell进行设置
    public FileListViewCellItemEntity entity;

    //转换后的路径
    private String outputPath;

    //图片窗口中所选的页，为null时表示全部页面
    private List<Integer> selectPages;

    /**
     * One timer per controller, reused across conversions: it is started once, then reset and
     * resumed at each run, and paused when a run ends or is no longer running.
     */
    private final ConverTimerTask converTimerTask = new ConverTimerTask();

    /**
     * Only wires events; entity is still null here, so every handler reads entity when it fires,
     * not now.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        initEvent();
    }

    /**
     * 事件初始化
     */
    private void initEvent()
    {
        // Guarded because a click could arrive before the cell has set entity.
        deleteBtn.setOnAction(actionEvent->
        {
            if (entity != null) entity.deleteSelf();
        });

        selectPagesBtn.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent actionEvent)
            {
                loadImagesView();
            }
        });

        // Every row registers its own observer under the same event name, so SelectCompleteEvent
        // must filter events by file path.
        SelectCompleteEvent selectCompleteEvent = new SelectCompleteEvent();
        EventManager.registerEvent("SelectPagesCompleteEvent", selectCompleteEvent);

        // Each new timer value is shown only while the conversion task is RUNNING; any later tick
        // pauses the timer. It assumes a conversion task exists, which holds because the timer is
        // first started from that task's onRunning handler.
        converTimerTask.valueProperty().addListener(new ChangeListener<Integer>()
        {
            @Override
            public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue)
            {
                if (entity.getConverTask().getState() == Worker.State.RUNNING)
                    scheduleLabel.setText(entity.getMakeState().getName() + "(" + newValue + ")");
                else
                    converTimerTask.setPause(true);
            }
        });
    }

    /**
     * 数据初始化后进行渲染
     */
    public void render()
    {
        // Order matters: renderOther sets the status to WAIT, and renderConverTaskInfo then
        // overwrites it with the entity's real state.
        renderOther();
        renderLoadTaskInfo();
        renderConverTaskInfo();
    }

    /**
     * 渲染其他部分
     */
    private void renderOther()
    {
        // The number comes from the cell's current zero-based index, not entity.index; index 0
        // shows as "1".
        idLabel.setText("" + (entity.getCell().indexProperty().getValue() + 1));
        fileNameLabel.setText(entity.getFileName());
        scheduleLabel.setText(MakeState.WAIT.getName());
    }

    /**
     * 渲染加载任务
     */
    private void renderLoadTaskInfo()
    {
        // A load task is created only once per entity, so re-rendering the same entity reuses the
        // cached page count and does not load the PDF again.
        if (entity.getLoaderTask() == null)
        {
            PdfLoaderTask loaderTask = new PdfLoaderTask(entity.getFileFullPath());
            entity.setLoaderTask(loaderTask);

            // The page count is stored on the entity so later renders can show it; if no document
            // is returned, the label shows "-1" and pageCount keeps its old value.
            loaderTask.setOnSucceeded(workerStateEvent->
            {
                PdfDocument doc = ((PdfLoadResult) workerStateEvent.getSource().getValue()).getDocument();
                if (doc != null)
                {
                    entity.setPageCount(doc.getPages().getCount());
                    pageNumberLabel.setText("" + entity.getPageCount());
                }
                else
                    pageNumberLabel.setText("-1");
            });
            // On failure only the stack trace is printed, and the page label keeps whatever it
            // showed before.
            loaderTask.setOnFailed(workerStateEvent->
            {
                workerStateEvent.getSource().getException().printStackTrace();
            });
            loaderTask.start();
        }
        else
            pageNumberLabel.setText("" + entity.getPageCount());
    }

    /**
     * 渲染转换任务
     */
    private void renderConverTaskInfo()
    {
        // The label follows the entity's makeState, not the raw task state; for example, a
        // cancelled task shows WAIT because the cancel handler sets it.
        if (entity.getConverTask() == null)
            scheduleLabel.setText(MakeState.WAIT.getName());
        else
            scheduleLabel.setText(entity.getMakeState().getName());

        if (entity.getConverTask() == null)
            makeBtnSvg.setContent(startSvgContent);
        else
        {
            // Matches converFormat's branches: the states in which a click cancels get the stop
            // icon, and those in which a click starts a new task get the start or refresh icon.
            switch (entity.getConverTask().getState())
            {
                case SCHEDULED:
                case READY:
                case RUNNING:
                    makeBtnSvg.setContent(stopSvgContent);
                    break;
                case SUCCEEDED:
                    makeBtnSvg.setContent(refreshSvgContent);
                    break;
                case CANCELLED:
                case FAILED:
                    makeBtnSvg.setContent(startSvgContent);
                    break;
            }
        }
    }

    /**
     * 加载显示所有图片的窗口
     */
    private void loadImagesView()
    {
        // Opens the page picker for this file; when selectPages is null, the data is left without
        // a selection, which means all pages.
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/showImagesView.fxml");
        Parent view = loadFxmlResult.getFxml();
        ShowImagesViewController showImagesViewController = loadFxmlResult.getController();
        //数据
        ShowImagesViewData data = new ShowImagesViewData();
        data.setPdfFilePath(entity.getFileFullPath());
        if (selectPages != null) data.setSelectPages(selectPages);

        //场景 舞台
        Scene scene = new Scene(view);
        Stage stage = new Stage();
        stage.setTitle(entity.getFileName());
        // Window-modal with the main stage as owner, so the main window is blocked until
        // showAndWait returns. The selection is not read back here; selectPages changes only
        // through SelectCompleteEvent.
        stage.initOwner(Main.getMain().getStage());
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setWidth(800);
        stage.setHeight(600);
        stage.setResizable(false);
        stage.setScene(scene);

        showImagesViewController.reshow(data);

        stage.showAndWait();
        stage.close();
    }

    /**
     * 转换格式
     *
     * @param actionEvent
     */
    public void converFormat(ActionEvent actionEvent)
    {
        // A new task starts when none exists or the last one has finished in any way; otherwise
        // the click is treated as a stop request.
        if (entity.getConverTask() == null || entity.getConverTask().getState() == Worker.State.SUCCEEDED || entity.getConverTask().getState() == Worker.State.FAILED || entity.getConverTask().getState() == Worker.State.CANCELLED)
        {
            //直接转换
            //获取输出路径
            String baseName = FilenameUtils.getBaseName(entity.getFileFullPath());
            String destFileName = baseName + entity.getDestFileType().getSuffix();
            outputPath = "./out/docs/" + destFileName;
            // selectPages is read at start time, so changing the selection later does not affect a
            // task already running. A null value means all pages.
            PdfFormatConverTaskTemp pdfFormatConverTaskTemp = new PdfFormatConverTaskTemp(entity.getDestFileType().getSpireFileFormat(), entity.getFileFullPath(), outputPath, selectPages);
            entity.setConverTask(pdfFormatConverTaskTemp);
            // The timer service can only be started once, so later runs just reset and restart its
            // count.
            pdfFormatConverTaskTemp.setOnRunning(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent workerStateEvent)
                {
                    logger.info("runIng");
                    if (converTimerTask.getState() != Worker.State.RUNNING)
                        converTimerTask.start();
                    converTimerTask.restTimer();
                    converTimerTask.startTimer();
                    makeBtnSvg.setContent(stopSvgContent);
                    entity.setMakeState(MakeState.ONGOING);
                    scheduleLabel.setText(MakeState.ONGOING.getName());
                }
            });
            pdfFormatConverTaskTemp.setOnSucceeded(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent workerStateEvent)
                {
                    logger.info("Succeeded");
                    converTimerTask.setPause(true);
                    makeBtnSvg.setContent(refreshSvgContent);
                    entity.setMakeState(MakeState.SUCCEED);
                    scheduleLabel.setText(MakeState.SUCCEED.getName());
                }
            });
            // A cancelled run puts the row back to WAIT rather than FAIL.
            pdfFormatConverTaskTemp.setOnCancelled(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent workerStateEvent)
                {
                    converTimerTask.setPause(true);
                    makeBtnSvg.setContent(startSvgContent);
                    entity.setMakeState(MakeState.WAIT);
                    scheduleLabel.setText(MakeState.WAIT.getName());
                }
            });
            // On failure, only the exception message is logged.
            pdfFormatConverTaskTemp.setOnFailed(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent workerStateEvent)
                {
                    converTimerTask.setPause(true);
                    makeBtnSvg.setContent(startSvgContent);
                    entity.setMakeState(MakeState.FAIL);
                    scheduleLabel.setText(MakeState.FAIL.getName());
                    logger.info(workerStateEvent.getSource().getException().getMessage());
                }
            });
            pdfFormatConverTaskTemp.start();
        }
        else
        {
            // Reached only when the task is scheduled, ready or running; cancel is requested only
            // in the running case, and the other two just log the state.
            if (entity.getConverTask() != null && entity.getConverTask().getState() == Worker.State.RUNNING)
            {
                boolean cancelled = entity.getConverTask().cancel();
                logger.info(cancelled);
            }
            else if (entity.getConverTask() != null)
                logger.info(entity.getConverTask().getState());
        }

    }

    /**
     * 在资源管理器中打开所在文件夹
     *
     * @param actionEvent
     */
    public void browseFileInExplore(ActionEvent actionEvent) throws IOException
    {
        // outputPath is relative, so it is made absolute before use; the source file is shown
        // until a conversion has succeeded.
        if (entity.getConverTask() != null && entity.getConverTask().getState() == Worker.State.SUCCEEDED)
        {
            SystemInfoUtils.browseFileInDir(new File(outputPath).getAbsolutePath());
        }
        else
        {
            SystemInfoUtils.browseFileInDir(entity.getFileFullPath());
        }
    }

    /**
     * 列表单元更多按钮弹出窗口
     *
     * @param actionEvent
     */
    public void showMore(ActionEvent actionEvent)
    {

    }


    //选择页码被选择时的事件所有者
    class SelectCompleteEvent implements Observer
    {

        /**
         * Called for every row's observer; only the row whose full path equals the event's pdf
         * file name reacts.
         */
        @Override
        public void onEvent(Object data)
        {
            SelectPagesEventData selectPagesEventData = (SelectPagesEventData) data;
            if (selectPagesEventData.getPdfFileName().equals(entity.getFileFullPath()))
            {
                // A selection covering every page is stored as null, meaning all pages; for
                // example, 3 of 10 selected keeps the list and shows "已选择3个页面", while 10 of 10
                // stores null.
                if (selectPagesEventData.getPages().size() != selectPagesEventData.getPdfAllPageCount())
                {
                    selectPages = selectPagesEventData.getPages();
                    selectPagesBtn.setText("已选择" + selectPages.size() + "个页面");
                }
                else
                {
                    selectPages = null;
                    selectPagesBtn.setText("已选择全部页面");
                }
            }
        }
    }
}
