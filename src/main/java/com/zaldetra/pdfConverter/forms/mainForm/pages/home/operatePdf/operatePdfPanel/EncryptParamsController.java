/*
 * Lets the user collect PDF files in a table, choose an output folder and encrypt every pending
 * file with one password. reshow stores the shared OperateData, binds the table to its backing
 * list, then wires events and sizes the columns, so it must run before any other method is used.
 * Dropped files become table rows; a listener on that list enables the encrypt button and shows
 * the first row's folder as the default destination. encrypt checks the password and custom
 * folder, then hands each eligible row to a PdfEncryptTask through PublicAction with a path built
 * by getOutputPath.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ClearTableviewContextMenu;
import com.zaldetra.pdfConverter.commons.pdf.PdfEncryptTask;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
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
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.EncryptCellEntity;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class EncryptParamsController implements BaseController<OperateData> {

    private static final Logger logger = Logger.getLogger(EncryptParamsController.class);

    public TableView<EncryptCellEntity> tableView;
    public TableColumn<EncryptCellEntity, Integer> indexColumn;
    public TableColumn<EncryptCellEntity, String> fileNameColumn;
    public TableColumn<EncryptCellEntity, Integer> pageCountColumn;
    public TableColumn<EncryptCellEntity, String> browseDocumentColumn;
    public TableColumn<EncryptCellEntity, Boolean> deleteColumn;
    public TableColumn<EncryptCellEntity, ItemStatus> statusColumn;
    public RadioButton useDestPathRadio;
    public ToggleGroup outputPathRadioGroup;
    public Label destPathLabel;
    public RadioButton useCustomizePathRadio;
    public StackPane customizePathContainer;
    public TextField customizePathTextField;
    public Button encryptBtn;
    public TextField inputPasswordTextFiled;

    /**
     * Held so initEvent can reach the drag-and-drop registration through getDragFilesInitData; it
     * is null until reshow runs.
     */
    private OperateData data;

    /**
     * Backing list for the table; once reshow passes it to setItems, tableView.getItems() returns
     * this same list, so the drop handler, the list listener and encrypt all work on one
     * collection.
     */
    private final ObservableList<EncryptCellEntity> tableviewData = FXCollections.observableArrayList();

    @Override
    public void reshow(OperateData data) {

        this.data = data;

        // Must come before initEvent, because the list listener registered there attaches to
        // whatever tableView.getItems() returns at that moment.
        tableView.setItems(tableviewData);

        initEvent();

        initLayout();

    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    private void initEvent() {

        // Every edit is passed through StringUtils.getPasswordChar and the result is written back
        // into the same field.
        inputPasswordTextFiled.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                inputPasswordTextFiled.setText(StringUtils.getPasswordChar(newValue));
            }
        });

        data.getDragFilesInitData()
        .setDragFilesEvent(files -> {
            // A null drop is ignored, and files that no longer exist are skipped without a
            // message.
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        EncryptCellEntity encryptColumnEntity = new EncryptCellEntity(file.getAbsolutePath());

                        // Numbering is one past the current row count at the time each row is
                        // added, so dropping three files onto a table of two rows gives them 3, 4
                        // and 5.
                        encryptColumnEntity.setIndex(tableView.getItems().size() + 1);
                        encryptColumnEntity.setFilePath(file.getAbsolutePath());
                        encryptColumnEntity.setBrowseDocument(file.getAbsolutePath());
                        encryptColumnEntity.setDeleteItem(false);

                        tableView.getItems().add(encryptColumnEntity);
                    }
                }
            }
        });

        tableView.getItems().addListener((ListChangeListener<EncryptCellEntity>) change -> {
            // The button is enabled only while at least one row is present.
            encryptBtn.setDisable(change.getList().size() < 1);

            // The default destination is always the folder of the first row; getFullPath keeps the
            // trailing separator, so a first row of C:\docs\a.pdf shows C:\docs\.
            if (change.getList().size()> 0) {
                destPathLabel.setText(FilenameUtils.getFullPath(change.getList().get(0).getFilePath()));
            } else {
                destPathLabel.setText("");
            }


        });


        // The custom folder field and its browse control are usable only while the source-folder
        // option is not selected.
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());

        useCustomizePathRadio.selectedProperty().addListener((observableValue, oldValue, newValue) -> {
            // Pre-fills the custom folder with the first row's folder, but only when the field is
            // blank, so a folder the user already typed is kept.
            if (newValue && StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText())) {
                if (tableView.getItems().size() > 0) {
                    if (tableView.getItems().size() > 0) {
                        EncryptCellEntity encryptColumnEntity = tableView.getItems().get(0);
                        String fullPath = FilenameUtils.getFullPath(encryptColumnEntity.getFilePath());
                        customizePathTextField.setText(fullPath);
                    }
                }
            }
        });

        // Refreshes the label when the user switches back to writing next to the source files.
        useDestPathRadio.selectedProperty().addListener((observableValue, oldValue, newValue) -> {
            if (newValue) {
                if (tableView.getItems().size() > 0) {
                    EncryptCellEntity encryptColumnEntity = tableView.getItems().get(0);
                    String fullPath = FilenameUtils.getFullPath(encryptColumnEntity.getFilePath());
                    destPathLabel.setText(fullPath);
                }
            }
        });

        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        browseDocumentColumn.setCellValueFactory(cellData -> cellData.getValue().browseDocumentProperty());
        deleteColumn.setCellValueFactory(cellData -> cellData.getValue().deleteItemProperty());
        statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());

        //设置单元格内容工厂
        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(column -> new PageCountCell<>());
        statusColumn.setCellFactory(column -> new StatusCell<>());
        deleteColumn.setCellFactory(column -> new DeleteItemCell<>());
        browseDocumentColumn.setCellFactory(column -> new BrowseDocumentCell<>());

        //初始化右键菜单
        ClearTableviewContextMenu.createContextMenu(tableView);

    }

    private void initLayout() {
        encryptBtn.setDisable(true);

        // The six ratios add up to 1.0, so the columns together span the full table width and
        // resize with it.
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.4));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));

        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));

        OtherUtils.toList(indexColumn, pageCountColumn, statusColumn, fileNameColumn, browseDocumentColumn,deleteColumn)
                .forEach(new CellLayoutConsumer());
    }

    public void browseOutputPath() {
        File file = new File(customizePathTextField.getText());

        // The dialog starts in the typed folder only when that text names an existing directory;
        // otherwise null is passed as the start location. A null result leaves the field
        // unchanged.
        String dir = BrowseOutputPathHelper.selectFolder("选择文件夹", file.isDirectory() ? file.getAbsolutePath() : null);
        if (dir != null)
            customizePathTextField.setText(dir);
    }

    /**
     * The output name is the source base name plus " 加密.pdf", so a.pdf becomes "a 加密.pdf". It goes
     * next to the source when useDestPath is true and otherwise into the typed folder. The joined
     * string is passed through StringUtils.fixPath before it is returned.
     */
    private String getOutputPath(String destFile, boolean useDestPath) {
        String outputFile;
        if (useDestPath) {
            outputFile = FilenameUtils.getFullPath(destFile) + "/" + FilenameUtils.getBaseName(destFile) + " 加密.pdf";
        } else {
            outputFile = customizePathTextField.getText() + "/" + FilenameUtils.getBaseName(destFile) + " 加密.pdf";
        }

        return StringUtils.fixPath(outputFile);
    }

    public void encrypt() {
        // Does nothing on an empty table. The button is normally disabled in that case anyway.
        if (tableviewData.size() < 1) {
            return;
        }

        // Read once before the loop, so every row in this run uses the same destination choice
        // even if the radio changes while tasks run.
        boolean useDestPath = useDestPathRadio.selectedProperty().get();

        String pwd = inputPasswordTextFiled.getText();

        // A password made only of spaces counts as empty and stops the run with a prompt.
        if (pwd.trim().isEmpty()) {
            Prompt.prompt("请输入密码!");
            return;
        }

        if (!useDestPath) {
            // The custom folder is checked only for existence before any task starts; when the
            // check fails, no row is processed.
            if (!new File(customizePathTextField.getText()).exists()) {
                Dialog.builder(Main.getMain().getStage().getScene())
                        .setTitle("提示")
                        .setContent("请设置正确的输出路径!")
                        .setListenEvents(EDialogEvent.RIGHT.getCode())
                        .setWidth(400)
                        .setHeight(200)
                        .show();

                return;
            }
        }

        for (EncryptCellEntity tableviewDatum : tableviewData) {

            // Rows that are running, already succeeded or were marked HAS_PASSWORD are skipped, so
            // clicking again only submits rows in any other status, such as ones that failed
            // earlier.
            if (tableviewDatum.getItemStatusObjectProperty() != ItemStatus.RUNING
                    && tableviewDatum.getItemStatusObjectProperty() != ItemStatus.SUCCESS
                    && tableviewDatum.getItemStatusObjectProperty() != ItemStatus.HAS_PASSWORD) {
                String outputFile = getOutputPath(tableviewDatum.getFilePath(), useDestPath);
                PdfEncryptTask encryptTask = new PdfEncryptTask(tableviewDatum.getFilePath(), outputFile, pwd);
                // PublicAction.runTaskOfBoolean receives the row together with the task and the
                // output path.
                PublicAction.runTaskOfBoolean(tableviewDatum, encryptTask, outputFile);
            }

        }


    }
}
