/*
 * Drives the format-conversion page. reshow stores the page data, fills the source and destination
 * type boxes, loads the drag-file area and wires the table columns. Files dropped or chosen in the
 * drag area become FormatConverMakeCellItem rows, skipping paths that are already queued. Each
 * row's action button either opens the converted output's folder or calls makeTask, which starts
 * or cancels a PdfFormatConverTask. The task's handlers move the row among READY, RUNING, SUCCESS
 * and FIELD and record the output path on success. The destination box's value at the moment a
 * task starts sets the output suffix.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.formatConverMake;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ClearTableviewContextMenu;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.commons.pdf.PdfFormatConverTask;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFileAreaController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;
import com.zaldetra.pdfConverter.forms.components.publicCells.CellLayoutConsumer;
import com.zaldetra.pdfConverter.forms.components.publicCells.DeleteItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.FileNameCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.IndexCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.components.publicCells.MakerItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.PageCountCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.SelectPagesCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.StatusCell;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.ConverMakeControllerData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * @description:格式转换的页面
 */
public class FormatConverMakeController implements BaseController<ConverMakeControllerData> {

    private static final Logger logger = Logger.getLogger(FormatConverMakeController.class);

    //格式转换
    public ComboBox<DocFileType> destTypeComboBox;
    /**
     * Filled from data.srcDocFileType with its first entry selected; makeTask reads only the
     * destination box.
     */
    public ComboBox<DocFileType> srcTypeComboBox;
    public StackPane dragFileRoot;

    public TableView<FormatConverMakeCellItem> tableView;
    public TableColumn<FormatConverMakeCellItem,Integer> indexColumn;

    public TableColumn<FormatConverMakeCellItem,String> fileNameColumn;
    public TableColumn<FormatConverMakeCellItem,Integer> pageCountColumn;
    public TableColumn<FormatConverMakeCellItem, ItemStatus> statusColumn;
    public TableColumn<FormatConverMakeCellItem, ItemStatus> makerColumn;
    public TableColumn<FormatConverMakeCellItem, List<Integer>> selectPageColumn;
    public TableColumn<FormatConverMakeCellItem, Boolean> deleteColumn;

    /**
     * tableview数据集合
     */
    private final ObservableList<FormatConverMakeCellItem> tableviewData = FXCollections.observableArrayList();

    /**
     * Replaced on every reshow; initData reads its type lists, so it must be assigned before
     * initData runs.
     */
    private ConverMakeControllerData data;


    /**
     * A second call replaces the types in the combo boxes and reloads the drag area. initData runs
     * first so the combo boxes hold a selection before any task reads destTypeComboBox.getValue().
     */
    @Override
    public void reshow(ConverMakeControllerData data) {
        this.data = data;

        initData();
        initUI();
        initEvent();
    }

    private void initData() {
        // The drag callback appends to tableviewData, and rows appear in the table through this
        // binding.
        tableView.setItems(tableviewData);

        // setAll replaces the entries left from an earlier reshow instead of appending to them.
        destTypeComboBox.getItems().setAll(data.destDocFileTypes);
        srcTypeComboBox.getItems().setAll(data.srcDocFileType);

        srcTypeComboBox.getSelectionModel().clearAndSelect(0);
        // Selecting index 0 gives getValue() a value whenever data.destDocFileTypes has entries;
        // makeTask calls getSuffix() on that value.
        destTypeComboBox.getSelectionModel().clearAndSelect(0);
    }

    private void initUI() {
        // Replaces the drag area first, so a repeated reshow leaves one drag component under
        // dragFileRoot.
        loadDragFileComponent();

        //设置单元格内容的数据来源；必须要给的
        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        // The status and maker columns watch the same status property: one shows the state and the
        // other an action that depends on it.
        statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
        makerColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
        selectPageColumn.setCellValueFactory(cellData -> cellData.getValue().selectPagesProperty());
        deleteColumn.setCellValueFactory(cellData -> cellData.getValue().deleteItemProperty());

        //设置单元格的展现
        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(column -> new PageCountCell<>());
        statusColumn.setCellFactory(column -> new StatusCell<>(false));
        // The handler reads the row item back from the clicked node's user data, so it depends on
        // MakerItemCell storing the item there.
        makerColumn.setCellFactory(column -> new MakerItemCell<>(actionEvent -> {
            Node node = (Node) actionEvent.getSource();
            FormatConverMakeCellItem cellItem = (FormatConverMakeCellItem) node.getUserData();

            // SUCCESS opens the output location; every other status goes to makeTask, which acts
            // only on RUNING and READY.
            if (cellItem.getItemStatusObjectProperty() == ItemStatus.SUCCESS) { //成功后打开所在的转换文件夹
                String path = StringUtils.fixPath(cellItem.getSaveAsFilePath()); // 重新转换路径格式

                //xx.jpg  选中xx.jpg的内容；  xx.pdf 选中xx.pdf
                if(path.endsWith(DocFileType.JPG.getSuffix()) ||
                        path.endsWith(DocFileType.PNG.getSuffix()) ||
                        path.endsWith(DocFileType.JPEG.getSuffix())
                ){
                    // 去掉图片后缀
                    path = FilenameUtils.getFullPath(path) + FilenameUtils.getBaseName(path);
                }

                // Receives the suffix-free path for images and the full output path for other
                // types.
                SystemInfoUtils.browseFileInDir(path);
            } else {
                makeTask(cellItem);
            }

        }));
        selectPageColumn.setCellFactory(column -> new SelectPagesCell<>());
        deleteColumn.setCellFactory(column -> new DeleteItemCell<>());


        //设置列宽
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.30));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.20));
        makerColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        selectPageColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));


        //列居中
        OtherUtils.toList(indexColumn,
                pageCountColumn,
                statusColumn,
                makerColumn,
                fileNameColumn,
                selectPageColumn,
                deleteColumn
        ).forEach(new CellLayoutConsumer());
    }

    /**
     * Dispatches on the row's status: RUNING cancels the stored task, READY builds and starts a
     * new one, and SUCCESS, FIELD or any other status does nothing.
     */
    private void makeTask(FormatConverMakeCellItem cellItem) {
        if (cellItem.getItemStatusObjectProperty() == ItemStatus.RUNING) {
            // The task is always present here because RUNING is set only by the onRunning handler
            // of a task stored at setTask; cancelling fires onCancelled, which returns the row to
            // READY.
            cellItem.getTask().cancel();
            return;
        }

        // The output file sits next to the source. For /docs/a.pdf, getFullPath gives /docs/; a
        // slash, the base name a and the destination suffix are then appended, and the result goes
        // through StringUtils.fixPath.
        if (cellItem.getItemStatusObjectProperty() == ItemStatus.READY) { //可以开始转换了
            //源文件夹路径 + 文件名(无后缀) + 目标类型的后缀
            String outputFile = FilenameUtils.getFullPath(cellItem.getFilePath()) + "/"
                    + FilenameUtils.getBaseName(cellItem.getFilePath()) +
                    destTypeComboBox.getValue().getSuffix();

            // 转换路径格式
            outputFile = StringUtils.fixPath(outputFile);

            // Takes the row's selected pages and the destination type read now, so changing the
            // box later affects only tasks started afterwards.
            PdfFormatConverTask task = new PdfFormatConverTask(cellItem.getFilePath(),
                    outputFile,
                    cellItem.getSelectPages(),
                    destTypeComboBox.getValue()
            );

            task.setOnRunning(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent workerStateEvent) {
                    // The row shows RUNING only once the worker reports the running state, not at
                    // start().
                    cellItem.itemStatusObjectPropertyProperty().setValue(ItemStatus.RUNING);
                }
            });

            // 完成的outputFile
            final String finalOutputFile = outputFile;
            // outputFile is reassigned above, so the lambda-free handler needs this final copy to
            // capture it.
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent workerStateEvent) {
                    // The task's value is a Boolean; only true records the save-as path, which the
                    // SUCCESS branch of the maker button later browses.
                    Boolean succeeded = (Boolean) workerStateEvent.getSource().getValue();
                    if (succeeded) { //记录另存为路径
                        cellItem.setSaveAsFilePath(finalOutputFile);
                    }
                    cellItem.itemStatusObjectPropertyProperty().setValue(succeeded ? ItemStatus.SUCCESS : ItemStatus.FIELD);
                }
            });

            // A task that throws ends like a false result: the row leaves RUNING and can be deleted.
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent workerStateEvent) {
                    cellItem.itemStatusObjectPropertyProperty().setValue(ItemStatus.FIELD);
                }
            });

            // Cancelling returns the row to READY, so the next click starts a fresh task.
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent workerStateEvent) {
                    cellItem.itemStatusObjectPropertyProperty().setValue(ItemStatus.READY);
                }
            });

            // Stored before start() so that a click on a running row can find the task and cancel
            // it.
            cellItem.setTask(task);
            task.start();
        }
    }


    /**
     * 加载拖拽文件区控件
     */
    private void loadDragFileComponent() {
        // 拖拽文件组件初始化数据
        DragFilesInitData data = new DragFilesInitData();
        // Only PDF is set as an accepted type for the drag area, matching the PDF tasks built in
        // makeTask.
        data.setFileChooserTitle("选择需要处理的PDF");
        List<DocFileType> types = new ArrayList<>();
        types.add(DocFileType.PDF);
        data.setDestDocFileTypes(types);

        // 实现拖拽文件回调方法
        data.setDragFilesEvent((files) -> {
            // 手动逐个向队列中添加文件
            if (files != null) {
                // Files that no longer exist are skipped without a message.
                for (File file : files) {
                    if (file.exists()) {
                        //判断是否重复
                        boolean exists = false;
                        // Linear scan comparing absolute path strings; a match shows a toast and
                        // the file is not added, so dropping the same PDF twice queues it once.
                        for (FormatConverMakeCellItem tableviewDatum : tableviewData) {
                            if (tableviewDatum.getFilePath().equals(file.getAbsolutePath())) {
                                exists = true;
                                ToastUtil.showToMainApp("文件:" + file.getAbsolutePath() + " 已在队列中");
                                break;
                            }
                        }
                        if (!exists) {
                            System.out.println(file.getAbsolutePath());
                            FormatConverMakeCellItem formatConverMakeCellItem = new FormatConverMakeCellItem(file.getAbsolutePath());

                            // Indexes are 1-based and taken from the current row count; with three
                            // rows the new row gets 4.
                            formatConverMakeCellItem.setIndex(tableView.getItems().size() + 1);
                            formatConverMakeCellItem.setFilePath(file.getAbsolutePath());
                            formatConverMakeCellItem.setBrowseDocument(file.getAbsolutePath());
                            formatConverMakeCellItem.setDeleteItem(false);

                            // A new row is added with no task, so makeTask starts one only if the
                            // row's status is READY.
                            tableviewData.add(formatConverMakeCellItem);
                        }
                    }
                }
            }
        });


        // Reloaded on every reshow; clearing dragFileRoot first removes the previous instance
        // before the new root is added.
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/dragFileArea.fxml");
        DragFileAreaController dragFileAreaController = loadFxmlResult.getController();

        dragFileRoot.getChildren().clear();
        dragFileRoot.getChildren().add(loadFxmlResult.getFxml());

        // 展现拖拽文件组件
        dragFileAreaController.reshow(data);
    }



    /**
     * Left empty because all setup runs in reshow, which needs the page data that FXML loading
     * does not supply.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

    /**
     * 初始化事件监听器
     */
    private void initEvent() {
        //导出任务的下拉框
        destTypeComboBox.setCellFactory(listView -> {
            ListCell<DocFileType> cell = new ListCell<>();
            cell.itemProperty().addListener(((observableValue, oldValue, newValue) -> {
                if (newValue != null) {
                    cell.setText(newValue.getDescription());
                }
            }));

            return cell;
        });
        //导入任务的下拉框
        srcTypeComboBox.setCellFactory(listView -> {
            ListCell<DocFileType> cell = new ListCell<>();
            cell.itemProperty().addListener(((observableValue, oldValue, newValue) -> {
                if (newValue != null) {
                    cell.setText(newValue.getDescription());
                }
            }));

            return cell;
        });

        //创建一个tableview右键菜单
        ClearTableviewContextMenu.createContextMenu(tableView);


    }
}
