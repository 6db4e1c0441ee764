/*
 * Lets the user queue PDF files in a table by dragging them in, choose for each row how it is
 * split (every N pages or a custom page list), choose an output folder, and start one split task
 * per row. reshow stores the shared OperateData and then lays out the UI and registers the drag
 * callback, the cell factories and the listeners, so it must run before files are dropped or split
 * is called. The drag callback fills the table with SplitCellEntity rows. SplitModeCell writes
 * each row's mode and page settings back into its entity. split reads those entities to build
 * zero-based page ranges and hands each to a PdfSplitTask.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.RegularUtil;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfSplitTask;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.components.publicCells.BrowseDocumentCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.CellLayoutConsumer;
import com.zaldetra.pdfConverter.forms.components.publicCells.DeleteItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.FileNameCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.IndexCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.components.publicCells.PageCountCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.StatusCell;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.SplitCellEntity;

import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Public controls are injected by FXML loading; they must all be set before reshow runs, since
 * every step of layout and event wiring uses them.
 */
public class SplitParamsController implements BaseController<OperateData> {
    private static final Logger logger = Logger.getLogger(SplitParamsController.class);
    public TableView<SplitCellEntity> tableView;
    public TableColumn<SplitCellEntity, Integer> indexColumn;
    public TableColumn<SplitCellEntity, String> fileNameColumn;
    public TableColumn<SplitCellEntity, Integer> pageCountColumn;
    public TableColumn<SplitCellEntity, Integer> splitMode;
    public TableColumn<SplitCellEntity, ItemStatus> statusColumn;
    public TableColumn<SplitCellEntity, String> browseDocumentColumn;
    public TableColumn<SplitCellEntity, Integer> deleteColumn;
    public Button splitBtn;
    public RadioButton useDestPathRadio;
    public RadioButton useCustomizePathRadio;
    public ToggleGroup outputPathRadioGroup;
    public Label destPathLabel;
    public StackPane customizePathContainer;
    public TextField customizePathTextField;

    /**
     * Stays null until reshow is called; initEvent reads it to register the drag-and-drop
     * callback.
     */
    private OperateData data = null;

    @Override
    public void reshow(OperateData data) {
        // The data is stored first because initEvent, called right after, reads it.
        this.data = data;
        //===== 重置UI和事件 =====
        initUILayout();
        // Registers callbacks and listeners on the stored data and on the table's item list.
        initEvent();

    }

    public void initialize(URL location, ResourceBundle resources) {
    }
    /**
     * 布局UI
     */
    private void initUILayout() {
        // Starts disabled; the item-list listener enables it once the table has at least one row.
        splitBtn.setDisable(true);

        // The seven width fractions add up to 1.00 (0.08 + 0.20 + 0.08 + 0.38 + 0.10 + 0.08 +
        // 0.08), so the columns fill the table width and resize with it.
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.08));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.20));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.08));
        splitMode.prefWidthProperty().bind(tableView.widthProperty().multiply(0.38));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.10));
        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.08));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.08));

        OtherUtils.<TableColumn<SplitCellEntity, ?>>toList(indexColumn, pageCountColumn, statusColumn, browseDocumentColumn, fileNameColumn,splitMode, deleteColumn ).forEach(new CellLayoutConsumer());

    }

    /**
     * 初始化事件
     */
    @SuppressWarnings({ "Convert2Lambda", "AnonymousInnerClassMayBeStatic" })
    private void initEvent() {
        //===== 设置拖动文件事件 =====
        data.getDragFilesInitData().setDragFilesEvent(files -> {
            //===== 判断接受的对象是否为空 =====
            if (files == null) {
                // A null file list is ignored, leaving the table unchanged.
                return;
            }
            //===== 遍历接收到的所有文件 =====
            for (File file : files) {
                //===== 判断文件是否存在 =====
                if (file.exists()) {
                    //===== 生成一个新的行对象 =====
                    SplitCellEntity splitColumnEntity = new SplitCellEntity(file.getAbsolutePath());
                    splitColumnEntity.browseDocumentProperty().setValue(file.getAbsolutePath());
                    // The index is one-based and taken from the current row count, so dropping two
                    // files into an empty table numbers them 1 and 2.
                    splitColumnEntity.setIndex((tableView.getItems().size() + 1));
                    splitColumnEntity.setFilePath(file.getAbsolutePath());
                    // Every new row starts with a page count of 0; split loops over this count, so
                    // a row whose count stays 0 gets no every-N-pages ranges.
                    splitColumnEntity.setPageCount(0);
                    // Mode 0 is the every-N-pages mode, the first entry in the SplitModeCell combo
                    // box.
                    splitColumnEntity.setSplitMode(0);

                    //===== 把新生成的数据添加到列表中 =====
                    tableView.getItems().add(splitColumnEntity);
                }
            }
        });

        //===== 设置列数据加载事件 =====
        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        splitMode.setCellValueFactory(cellData -> cellData.getValue().splitModeProperty().asObject());
        browseDocumentColumn.setCellValueFactory(cellData -> cellData.getValue().browseDocumentProperty());
        statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());

        //===== 设置列样式加载事件 =====
        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(cellData -> new PageCountCell<>());
        splitMode.setCellFactory(column -> new SplitModeCell());
        statusColumn.setCellFactory(column -> new StatusCell<>(false));
        browseDocumentColumn.setCellFactory(column -> new BrowseDocumentCell<>());
        deleteColumn.setCellFactory(column -> new DeleteItemCell<>());

        //===== 禁止属性绑定 =====
        destPathLabel.disableProperty().bind(useCustomizePathRadio.selectedProperty());
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());

        //===== 设置开始按钮绑定事件 =====
        tableView.getItems().addListener((ListChangeListener<SplitCellEntity>) change -> {
            // Fires on every add or remove, so emptying the table disables the split button again.
            splitBtn.setDisable(change.getList().size() < 1);

            if (change.getList().size() > 0) {
                // The label always shows the folder of the first row's file, including the
                // trailing separator that FilenameUtils.getFullPath returns.
                destPathLabel.setText(FilenameUtils.getFullPath(change.getList().get(0).getFilePath()));
            }
        });

        //===== 设置自定义路径按钮绑定事件 =====
        useCustomizePathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Fills in the first file's folder only when switching to a custom path while the box
            // is blank, so a path the user typed is never overwritten.
            if (newValue && StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText()) && tableView.getItems().size() > 0) {
                if (tableView.getItems().size() > 0) {
                    SplitCellEntity splitColumnEntity = tableView.getItems().get(0);
                    String fullPath = FilenameUtils.getFullPath(splitColumnEntity.getFilePath());
                    customizePathTextField.setText(fullPath);
                }
            }
        });
        // Refreshes the label from the first row's folder when switching back, since rows may have
        // changed while the custom option was selected.
        useDestPathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue && tableView.getItems().size() > 0) {
                SplitCellEntity splitColumnEntity = tableView.getItems().get(0);
                String fullPath = FilenameUtils.getFullPath(splitColumnEntity.getFilePath());
                destPathLabel.setText(fullPath);
            }
        });


    }

    public void browseOutputPath() {

        File file = new File(customizePathTextField.getText());
        // The current text is offered as the starting folder only if it names an existing
        // directory; otherwise null is passed.
        String dir = BrowseOutputPathHelper.selectFolder("选择文件夹", file.isDirectory() ? file.getAbsolutePath() : null);
        // A null result leaves the typed path unchanged.
        if (dir != null) {
            customizePathTextField.setText(dir);
        }
    }

    public void split(){
        // An empty table does nothing.
        if(tableView.getItems().size() < 1){
            return;
        }
        for (SplitCellEntity item : tableView.getItems()) {

            if (item != null) {
                // Rows already marked SUCCESS are skipped, so pressing split again only processes
                // rows that have not succeeded yet.
                if (item.itemStatusObjectPropertyProperty().get() == ItemStatus.SUCCESS) {
                    continue;
                }

                List<Point> points;
                // Mode 1 is the custom mode: the stored page text is normalized by
                // RegularUtil.getPointStr and turned into ranges by OtherUtils.getPoints, bounded
                // by the row's page count.
                if (item.getSplitMode() == 1) {
                    points = OtherUtils.getPoints(RegularUtil.getPointStr(item.getSplitPageFormat()), 0 , item.getPageCount());
                }else{
                    points = new ArrayList<>();
                    int n = 1;
                    // Text that does not parse as an integer leaves n at its default of 1.
                    if (OtherUtils.tryParseInt(item.getEachFilePageCount())) {
                        n = Integer.parseInt(item.getEachFilePageCount());
                    }
                    // a page count below 1 would never advance the loop
                    if (n < 1) {
                        n = 1;
                    }


                    // Builds zero-based inclusive ranges that start every n pages: with 6 pages
                    // and n = 3 it yields (0,2) and (3,5).
                    for (int i = 0; i < item.getPageCount(); i += n) {
                        points.add(new Point(i,i + (n - 1)));
                    }
                }


                // With the source-folder option each row writes next to its own file; with the
                // custom option every row uses the same typed folder.
                String basePath = useDestPathRadio.isSelected() ? FilenameUtils.getFullPath(item.getFilePath()) : customizePathTextField.getText();
                String baseName = FilenameUtils.getBaseName(item.getFilePath());


                // Each PDF gets its own subfolder named after its base name. For example, a.pdf
                // gives basePath + "/a/".
                String outputPath = basePath + "/" + baseName + "/";

                outputPath = StringUtils.fixPath(outputPath);

                // Only the base folder must exist; the per-file subfolder is not checked here.
                if (!new File(basePath).isDirectory()) {
                    Dialog.builder(Main.getMain().getStage().getScene())
                            .setTitle("提示")
                            .setContent("所选择的输出路径不存在!")
                            .setListenEvents(EDialogEvent.RIGHT.getCode())
                            .setWidth(400).setHeight(200)
                            .show();
                    // Returning stops the whole loop, so rows after this one are not started,
                    // while tasks already started for earlier rows keep running.
                    return;
                }

                PdfSplitTask splitTask = new PdfSplitTask(item.getFilePath(), outputPath, points);
                // The row and its output folder go to PublicAction.runTaskOfBoolean together with
                // the task.
                PublicAction.runTaskOfBoolean(item, splitTask, outputPath);
            }
        }
    }


    /**
     * 分割页码样式表格
     */
    static class SplitModeCell extends TableCell<SplitCellEntity, Integer> {
        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // The row's entity is found through the cell's index in the table's items, so the
                // editors below read and write that row's data directly.
                SplitCellEntity splitColumnEntity = this.getTableView().getItems().get(this.getIndex());
                StackPane stackPane = new StackPane();
                stackPane.setPrefHeight(50);

                ComboBox<String> comboBox = new ComboBox<>();
                comboBox.getItems().add(0, "按页模式");
                comboBox.getItems().add(1, "自定义模式");
                comboBox.setId("cell-button");

                // The combo box is selected by index, so splitMode 0 and 1 map to the two entries
                // added above.
                comboBox.getSelectionModel().select(item);

                comboBox.setMaxWidth(110);

                HBox hBox = new HBox();


                // Mode 0 shows an every-N-pages editor; any other value shows the custom page-list
                // editor.
                if (item == 0) {
                    Label leftLabel = new Label("每");
                    // A blank page count is replaced with "1" before the field is built, so the
                    // field never starts empty.
                    if(splitColumnEntity.getEachFilePageCount().trim().equals("")){
                        splitColumnEntity.setEachFilePageCount("1");
                    }
                    TextField field = new TextField(splitColumnEntity.getEachFilePageCount());
                    //noinspection Convert2Lambda
                    field.setOnKeyPressed(new EventHandler<KeyEvent>() {
                        @Override
                        public void handle(KeyEvent keyEvent) {
                            if(keyEvent.getCode() == KeyCode.ENTER){
                                // Moving focus to the row takes it away from the field, which
                                // triggers the focus listener below that restores a blank value to
                                // "1".
                                SplitModeCell.this.getTableRow().requestFocus();
                            }
                        }
                    });
                    field.textProperty().addListener((observable, oldValue, newValue) -> {
                        // Setting the text inside its own listener fires the listener again with
                        // the already filtered text, which then produces no further change; the
                        // entity receives the filtered value.
                        field.setText(newValue.replaceAll("(?![0-9]).$*",""));
                        splitColumnEntity.setEachFilePageCount(field.getText());
                    });
                    field.focusedProperty().addListener((observable, oldValue, newValue) -> {
                        // Clearing the field is allowed while typing, but leaving it blank resets
                        // both the field and the entity to "1".
                        if(!newValue && field.getText().trim().equals("")){
                            field.setText("1");
                            splitColumnEntity.setEachFilePageCount(field.getText());
                        }

                    });
                    field.setAlignment(Pos.CENTER);
                    field.setPrefWidth(30);
                    Label rightLabel = new Label("页保存为一个文档");
                    hBox.getChildren().add(leftLabel);
                    hBox.getChildren().add(field);
                    hBox.getChildren().add(rightLabel);
                    hBox.setAlignment(Pos.CENTER_LEFT);
                    StackPane.setAlignment(hBox, Pos.CENTER_LEFT);
                }else {
                    TextField field = new TextField();
                    field.setText(splitColumnEntity.getSplitPageFormat());
                    field.setPromptText("例如:1;1-6;8-10;13;15-19");
                    field.textProperty().addListener(new SplitPdfFiledChanged(field, splitColumnEntity));
                    hBox.setAlignment(Pos.CENTER_LEFT);
                    hBox.getChildren().add(field);
                }


                // The 120-pixel left margin keeps the editor to the right of the combo box, whose
                // width is capped at 110 and inset by 5.
                StackPane.setMargin(hBox, new Insets(0, 0, 0, 120));
                stackPane.getChildren().add(hBox);





                comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                    // The selected entry's index becomes the row's split mode; since the column's
                    // cell value comes from splitModeProperty, this change updates the cell item
                    // and rebuilds the cell with the other editor.
                    splitColumnEntity.setSplitMode(comboBox.getItems().indexOf(newValue));
                });


                stackPane.getChildren().add(comboBox);
                StackPane.setAlignment(comboBox, Pos.CENTER_LEFT);
                StackPane.setMargin(comboBox, new Insets(0, 0, 0, 5));


                // The whole editor is rebuilt on every updateItem call, and the listeners are
                // attached to these new controls.
                setGraphic(stackPane);
            }
        }
    }

    /**
     * 分割页码格式监听事件
     */
    static class SplitPdfFiledChanged implements ChangeListener<String> {

        private final TextField field;
        /**
         * The row entity that receives each normalized page-list text.
         */
        private final SplitCellEntity splitColumnEntity;

        public SplitPdfFiledChanged(TextField field, SplitCellEntity splitColumnEntity) {
            this.field = field;
            this.splitColumnEntity = splitColumnEntity;
        }

        @Override
        public void changed(ObservableValue<? extends String> observableValue, String oldVal, String newVal) {
            // The text is replaced by its normalized form; this set fires the listener again with
            // that value, and the normalized text is then stored in the entity.
            field.setText(RegularUtil.getPointStr(newVal));
            splitColumnEntity.setSplitPageFormat(field.getText());
        }
    }
}
