/*
 * Drives the PDF compression page. Dropped files become table rows, each with a slider for its
 * compression level. The compress action turns each level into a quality value and starts one
 * compression task per row. reshow must run before any use: it stores the shared OperateData,
 * sizes the columns, attaches tableData to the table and only then wires the drop handler, the
 * list listener, the cell factories and the radio bindings. The two radio buttons choose between
 * writing beside each source file and writing into one typed or browsed folder.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfCompressTask;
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
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.CompressCellEntity;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class CompressParamsController implements BaseController<OperateData> {

    private static final Logger logger = Logger.getLogger(CompressParamsController.class);

    public TableView<CompressCellEntity> tableView;
    public TableColumn<CompressCellEntity, Integer> indexColumn;
    public TableColumn<CompressCellEntity, String> fileNameColumn;
    public TableColumn<CompressCellEntity, Integer> pageCountColumn;
    public TableColumn<CompressCellEntity, ItemStatus> statusColumn;
    public TableColumn<CompressCellEntity, Long> compressLevelColumn;
    public TableColumn<CompressCellEntity, String> browseDocumentColumn;
    public TableColumn<CompressCellEntity, Integer> deleteColumn;
    public ToggleGroup outputPathRadioGroup;
    public RadioButton useDestPathRadio;
    public RadioButton useCustomizePathRadio;
    public Label destPathLabel;
    public StackPane customizePathContainer;
    public TextField customizePathTextField;
    public Button compressBtn;

    private final ObservableList<CompressCellEntity> tableData = FXCollections.observableArrayList();

    private OperateData data = null;

    @Override
    public void reshow(OperateData data) {
        this.data = data;
        initUILayout();
        // Items are set before initEvent so that the list listener it adds is registered on
        // tableData itself, the same list compress later walks.
        tableView.setItems(tableData);
        initEvent();
    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    private void initUILayout(){
        // Stays disabled until the list listener sees at least one row.
        compressBtn.setDisable(true);
        // The seven width fractions add up to 1.0 (0.1 + 0.25 + 0.1 + 0.1 + 0.25 + 0.1 + 0.1), so
        // together the columns follow the full table width as it resizes.
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        compressLevelColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25));
        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));

        OtherUtils.toList(indexColumn,pageCountColumn,fileNameColumn,compressLevelColumn,statusColumn,browseDocumentColumn, deleteColumn).forEach(new CellLayoutConsumer());
    }

    private void initEvent(){
        // Paths that no longer exist are skipped. Each kept file is numbered from the current row
        // count, so the first row gets index 1 and a third file dropped later gets 3.
        data.getDragFilesInitData().setDragFilesEvent(files -> {
            if(files == null) {
                logger.warn("未选择文件!");
                return;
            }
            for(File file : files) {
                if(file.exists()) {
                    CompressCellEntity compressColumnEntity = new CompressCellEntity(file.getAbsolutePath());
                    compressColumnEntity.setFilePath(file.getAbsolutePath());
                    compressColumnEntity.setIndex(tableView.getItems().size() + 1);
                    compressColumnEntity.setDeleteItem(false);
                    tableView.getItems().add(compressColumnEntity);
                }
            }
        });

        // Runs on every change to the rows. The button is enabled only while rows exist, and the
        // label shows the folder of the first row with its trailing separator, e.g.
        // "C:\docs\a.pdf" gives "C:\docs\".
        tableView.getItems().addListener((ListChangeListener<? super CompressCellEntity>) change -> {
            compressBtn.setDisable(change.getList().size() < 1);

            if(change.getList().size() > 0){
                destPathLabel.setText(FilenameUtils.getFullPath((change.getList().get(0)).getFilePath()));
            }else{
                destPathLabel.setText("");
            }
        });

        // The level column gets no value factory; its cells read their row entity by index
        // instead.
        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
        browseDocumentColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());

        indexColumn.setCellFactory(cellData -> new IndexCell<>());
        fileNameColumn.setCellFactory(cellData -> new FileNameCell<>());
        pageCountColumn.setCellFactory(cellData -> new PageCountCell<>());
        deleteColumn.setCellFactory(cellData -> new DeleteItemCell<>());
        compressLevelColumn.setCellFactory(cellData -> new CompressLeveCell());
        statusColumn.setCellFactory(cellData -> new StatusCell<>(false));
        browseDocumentColumn.setCellFactory(cellData -> new BrowseDocumentCell<>());

        // Only one side of the output choice is usable at a time: selecting the custom radio greys
        // out the source-folder label, and selecting the source-folder radio greys out the custom
        // path box.
        destPathLabel.disableProperty().bind(useCustomizePathRadio.selectedProperty());
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());

        // Prefill an empty custom path with the folder of the first file
        useCustomizePathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText())) {
                if(tableView.getItems().size() > 0) {
                    if(tableView.getItems().size() > 0) {
                        CompressCellEntity compressColumnEntity = tableView.getItems().get(0);
                        String fullPath = FilenameUtils.getFullPath(compressColumnEntity.getFilePath());
                        customizePathTextField.setText(fullPath);
                    }
                }
            }
        });
        // Switching back to source-folder output shows the first row's folder again; with no rows
        // the label keeps its current text.
        useDestPathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                if(tableView.getItems().size() > 0) {
                    CompressCellEntity compressColumnEntity = tableView.getItems().get(0);
                    String fullPath = FilenameUtils.getFullPath(compressColumnEntity.getFilePath());
                    destPathLabel.setText(fullPath);
                }
            }
        });
    }


    /**
     * Draws a slider and a numeric label in each non-empty row and binds the row's compression
     * level to the slider, so moving the slider updates the entity that compress reads. A new
     * slider is built on every update call.
     */
    static class CompressLeveCell extends TableCell<CompressCellEntity, Long> {
        @Override
        protected void updateItem(Long item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // The cell's own item is not used; the entity comes from the table row at this
                // cell's index.
                CompressCellEntity compressColumnEntity = getTableView().getItems().get(getIndex());
                StackPane stackPane = new StackPane();
                Slider slider = new Slider();
                Label label = new Label("0");
                label.setMaxWidth(30);
                // The label listener is added before the value is set, so the label shows the
                // stored level rather than its initial "0".
                slider.valueProperty().addListener((observable, oldValue, newValue) -> label.setText("" + newValue.intValue()));
                slider.valueProperty().set(compressColumnEntity.getCompressLevel());
                // Binding after the set copies the entity's level into the slider first; binding
                // earlier would make the entity take the slider's default value of 0. With the
                // default range of 0 to 100, the level stays within that range.
                compressColumnEntity.compressLevelProperty().bind(slider.valueProperty());
                stackPane.getChildren().add(slider);
                stackPane.getChildren().add(label);
                StackPane.setAlignment(slider, Pos.CENTER_LEFT);
                StackPane.setAlignment(label, Pos.CENTER_RIGHT);
                // The right margin of 30 matches the label's maximum width of 30, so the slider
                // stops where the right-aligned label begins.
                StackPane.setMargin(slider, new Insets(0, 30, 0, 0));
                setGraphic(stackPane);
            }
        }
    }

    public void browseOutputPath() {
        // No initial folder is passed, and a cancelled dialog leaves the current text unchanged.
        String dir = BrowseOutputPathHelper.selectFolder("选择文件夹", null);
        if(dir != null) {
            customizePathTextField.setText(dir);
        }
    }

    public void compress() {
        // Nothing to do without rows; the button is also disabled in that case.
        if(tableData.size() < 1){
            return;
        }

        for (CompressCellEntity tableDatum : tableData) {
            // Rows already marked SUCCESS are skipped, so pressing compress again only reruns rows
            // that have not succeeded.
            if (tableDatum == null || tableDatum.itemStatusObjectPropertyProperty().get() == ItemStatus.SUCCESS) {
                continue;
            }

            // Quality is the inverse of the slider level, clamped to 1..99: level 30 gives 70,
            // level 0 gives 100 and then 99, and level 100 gives 0 and then 1.
            long quality = 100 - tableDatum.getCompressLevel();
            if (quality < 1) {
                quality = 1;
            }

            if (quality > 99) {
                quality = 99;
            }

            String outputFile;
            if(useDestPathRadio.selectedProperty().get()){
                // The base name drops the folder and extension, so "C:\docs\a.pdf" becomes "a
                // 压缩.pdf" next to its own source file.
                outputFile = FilenameUtils.getFullPath(tableDatum.getFilePath()) + "/" + FilenameUtils.getBaseName(tableDatum.getFilePath()) + " 压缩.pdf";
            }else{
                File f = new File(customizePathTextField.getText());
                // The folder text is the same for every row, so an invalid folder stops compress
                // at the first row to process, before this call starts any task.
                if(!f.isDirectory()){
                    Dialog.builder(Main.getMain().getStage().getScene())
                            .setTitle("提示")
                            .setContent("所选择的输出路径不存在!")
                            .setListenEvents(EDialogEvent.RIGHT.getCode())
                            .setWidth(400)
                            .setHeight(200)
                            .show();
                    return;
                }
                outputFile = customizePathTextField.getText() + "/" + FilenameUtils.getBaseName(tableDatum.getFilePath()) + " 压缩.pdf";
            }
            outputFile = StringUtils.fixPath(outputFile);

            // The row is marked RUNING before its task and output path are handed over.
            tableDatum.itemStatusObjectPropertyProperty().setValue(ItemStatus.RUNING);
            PdfCompressTask compressTask = new PdfCompressTask(tableDatum.getFilePath(), outputFile, quality);
            PublicAction.runTaskOfBoolean(tableDatum, compressTask, outputFile);
        }
    }
}
