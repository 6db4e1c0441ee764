/*
 * Drives the merge screen: files dropped on the shared drag area become table rows, which can be
 * reordered or removed, and the merge button sends the READY rows, in table order, to a
 * PdfMergePdfsTask that produces one output PDF. reshow must run after the FXML fields are
 * injected. It wires column widths, then cell factories, then the table's backing list, then the
 * listeners, in that order. A list listener keeps the merge button, the suggested output name and
 * the destination label in step with the rows. Task callbacks move the merged rows to RUNING and
 * then to SUCCESS or FIELD, and on success point each row at the output file.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfMergePdfsTask;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.components.publicCells.BrowseDocumentCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.CellLayoutConsumer;
import com.zaldetra.pdfConverter.forms.components.publicCells.DeleteItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.FileNameCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.IndexCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.MergeCellEntity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class MergeParamsController implements BaseController<OperateData> {

    private final static Logger logger = Logger.getLogger(MergeParamsController.class);

    public Button mergeBtn;
    public TableView<MergeCellEntity> tableView;
    public TableColumn<MergeCellEntity, Integer> indexColumn;
    public TableColumn<MergeCellEntity, String> fileNameColumn;
    public TableColumn<MergeCellEntity, Integer> pageCountColumn;
    public TableColumn<MergeCellEntity, Integer> sortColumn;
    public TableColumn<MergeCellEntity, Integer> deleteColumn;
    public TableColumn<MergeCellEntity, String> browseDocumentColumn;
    public TextField outputFileNameTextField;
    public RadioButton useDestPathRadio;
    public ToggleGroup outputPathRadioGroup;
    public RadioButton useCustomizePathRadio;
    public TextField customizePathTextField;
    public Label destPathLabel;
    public StackPane customizePathContainer;

    /**
     * Backing list of the table once reshow calls setItems, so tableView.getItems() and this list
     * are the same object, and edits through either one fire the listener registered in initEvent.
     */
    private final ObservableList<MergeCellEntity> tableViewData = FXCollections.observableArrayList();
    /**
     * Set by reshow; initEvent reads its drag-file data, so the events cannot be wired before
     * reshow has run.
     */
    private OperateData data = null;

    @Override
    public void reshow(OperateData data) {
        this.data = data;
        initUiLayout();
        initData();
        tableView.setItems(tableViewData);
        // initEvent attaches its listener to tableView.getItems(), so setItems must come first or
        // the listener would sit on a list the table no longer shows.
        initEvent();
    }

    public void initialize(URL location, ResourceBundle resources) {
        // Stays disabled until the list listener sees at least two rows.
        mergeBtn.setDisable(true);
    }

    private void initUiLayout() {
        // The six fractions sum to 1.0 (0.1+0.4+0.1+0.1+0.15+0.15), so together the columns track
        // the full table width as it resizes.
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.4));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        sortColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));

        OtherUtils.toList(new TableColumn[]{indexColumn, fileNameColumn, pageCountColumn, sortColumn, browseDocumentColumn, deleteColumn})
                .forEach(new CellLayoutConsumer());
    }

    private void initData() {
        // asObject wraps the entity's int properties so they match the Integer column types; file
        // path and browse document are already string properties.
        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        sortColumn.setCellValueFactory(cellData -> cellData.getValue().sortIndexProperty().asObject());
        browseDocumentColumn.setCellValueFactory(cellData -> cellData.getValue().browseDocumentProperty());
        deleteColumn.setCellValueFactory(cellData -> cellData.getValue().deleteProperty().asObject());

        // Index, file name, browse and delete use shared cell types, while page count and sort use
        // the nested classes defined below.
        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(column -> new PageCountCell());
        sortColumn.setCellFactory(column -> new SortItemCell());
        browseDocumentColumn.setCellFactory(cellData -> new BrowseDocumentCell<>());
        deleteColumn.setCellFactory(cellData -> new DeleteItemCell<>());
    }

    private void initEvent() {
        // Registers the drop handler on the shared drag data, so every later drop appends files to
        // this table.
        data.getDragFilesInitData().setDragFilesEvent(this::appendToTableView);

        // Runs on every add, remove or move. Two or more rows enable the merge button, and the
        // first row sets the suggested name and label, e.g. first file /home/u/report.pdf gives
        // report-merge and /home/u/; any name typed earlier is overwritten.
        tableView.getItems().addListener((ListChangeListener<MergeCellEntity>) changeTable -> {
            mergeBtn.setDisable(!(changeTable.getList().size() >= 2));

            if (changeTable.getList().size() > 0) {
                outputFileNameTextField.setText(FilenameUtils.getBaseName(changeTable.getList().get(0).getFilePath()) + "-merge");
                destPathLabel.setText(FilenameUtils.getFullPath(changeTable.getList().get(0).getFilePath()));
            } else {
                // On an empty table only the label is cleared; the output name field keeps its
                // last text.
                destPathLabel.setText("");
            }
        });

        // These two bindings grey out whichever destination is not chosen in the radio group.
        destPathLabel.disableProperty().bind(useCustomizePathRadio.selectedProperty());
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());
        useCustomizePathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Prefill an empty custom path with the folder of the first file
            if (newValue && StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText())) {
                // With no rows there is no folder to copy, so the custom field stays empty.
                if (tableViewData.size() <= 0) {
                    return;
                }

                customizePathTextField.setText(FilenameUtils.getFullPath(tableViewData.get(0).getFilePath()));
            }
        });
    }

    /**
     * 上移
     *
     */
    public void moveUp(final TableView<?> table, final ObservableList<MergeCellEntity> listToManipulate, int selectedIndex) {
        // Precondition: selectedIndex > 0, which SortItemCell checks. The row is removed and
        // reinserted one slot higher, e.g. [A,B,C] at 2 becomes [A,C,B], and row 1 is then
        // selected.
        MergeCellEntity removeItem = listToManipulate.remove(selectedIndex);

        int newIndex = selectedIndex - 1;
        listToManipulate.add(newIndex, removeItem);
        changeTableCellFocus(table, newIndex);
    }

    /**
     * 下移
     *
     */
    public void moveDown(final TableView<?> table, final ObservableList<MergeCellEntity> listToManipulate, int selectedIndex) {
        // Precondition: selectedIndex is not the last row. After removal the list is one shorter,
        // so selectedIndex + 1 is at most its size and the insert is valid, e.g. [A,B,C] at 0
        // becomes [B,A,C].
        MergeCellEntity remove = listToManipulate.remove(selectedIndex);
        int newIndex = selectedIndex + 1;
        listToManipulate.add(newIndex, remove);
        changeTableCellFocus(table, newIndex);
    }

    /**
     * The table takes focus first, then the selection is replaced by the single row and the focus
     * model moves to it, so the moved row stays highlighted.
     */
    public void changeTableCellFocus(final TableView<?> table, int focusIndex) {
        table.requestFocus();
        table.getSelectionModel().clearAndSelect(focusIndex);
        table.getFocusModel().focus(focusIndex);
    }

    private void appendToTableView(List<File> files) {
        // A null list is ignored. Files missing on disk are skipped without notice, and the same
        // file can be added twice as separate rows.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.exists()) {
                MergeCellEntity mergeColumnEntity = new MergeCellEntity(file.getAbsolutePath());
                // Index is the row count before adding plus one, e.g. the third row gets 3; moveUp
                // and moveDown do not renumber it.
                mergeColumnEntity.setIndex(tableView.getItems().size() + 1);
                mergeColumnEntity.setFilePath(file.getAbsolutePath());
                mergeColumnEntity.setSelectCount(-1);

                // Each add fires the list listener, so the button and output fields update once
                // per file.
                tableView.getItems().add(mergeColumnEntity);
            }
        }
    }

    public void merge(ActionEvent actionEvent) {
        final List<File> files = new ArrayList<>();
        final List<MergeCellEntity> mergeCellEntities = new ArrayList<>();
        // Only rows with READY status go to the task, in table order; RUNING, SUCCESS or FIELD
        // rows are left out, so rows already merged are skipped on a second click.
        for (final MergeCellEntity tableViewDatum : tableViewData) {
            if (tableViewDatum.itemStatusObjectPropertyProperty().get() != ItemStatus.READY) {
                continue;
            }

            files.add(new File(tableViewDatum.getFilePath()));
            mergeCellEntities.add(tableViewDatum);
        }

        // The output path is read from the current fields when the merge starts, and the rows
        // link to that same file.
        final String outputFile = getOutputFullName();
        // The files list is local to this call, so table edits made after this point do not reach
        // this run.
        final PdfMergePdfsTask mergePdfsTask = new PdfMergePdfsTask(files, outputFile);
        // Marks the collected rows RUNING when the task enters its running state.
        mergePdfsTask.setOnRunning(workerStateEvent -> {
            for (final BaseCellEntity baseCellEntity : mergeCellEntities) {
                baseCellEntity.itemStatusObjectPropertyProperty().setValue(ItemStatus.RUNING);
            }
        });

        mergePdfsTask.setOnSucceeded(workerStateEvent -> {
            // The task's value is read as a Boolean, and true selects the success branch.
            boolean success = (Boolean) workerStateEvent.getSource().getValue();
            // Only the rows passed to the task receive SUCCESS or FIELD. Other rows keep their
            // own status.
            for (final BaseCellEntity baseCellEntity : mergeCellEntities) {
                baseCellEntity.itemStatusObjectPropertyProperty().setValue(success ? ItemStatus.SUCCESS : ItemStatus.FIELD);
            }

            if (success) {
                Prompt.prompt("合并成功!");

                for (final BaseCellEntity entity : mergeCellEntities) {
                    // Every merged row gets the same output path as its browse document.
                    entity.setBrowseDocument(outputFile);
                }
            } else {
                Prompt.prompt("合并失败!");
            }
        });

        mergePdfsTask.start();
    }

    private String getOutputFullName() {
        // Returns null when there are no rows; the merge button stays disabled below two rows, so
        // merge does not reach this case from the button.
        if (tableViewData.size() < 1) {
            return null;
        }

        // The first row supplies the default folder even when that row is not READY.
        String firstFilePath = tableViewData.get(0).getFilePath();
        String name = outputFileNameTextField.getText() + ".pdf";
        // With the destination radio on, the folder is the first file's path with its trailing
        // separator; otherwise the custom field text is used as typed.
        String path = useDestPathRadio.selectedProperty().get() ? FilenameUtils.getFullPath(firstFilePath) : customizePathTextField.getText();
        // A slash is always appended, so a custom path without one still joins. A folder from
        // getFullPath already ends in one, giving e.g. /home/u//report-merge.pdf before fixPath.
        path = path + "/";
        String result = path + name;
        result = StringUtils.fixPath(result);

        return result;
    }

    public void browseOutputPath(ActionEvent actionEvent) {
        final DirectoryChooser directoryChooser = new DirectoryChooser();
        final File file = new File(customizePathTextField.getText());

        // The dialog opens in the current custom folder only when that text names an existing
        // directory.
        if (file.isDirectory()) {
            directoryChooser.setInitialDirectory(file);
        }

        directoryChooser.setTitle("选择输出路径");
        final File dir = directoryChooser.showDialog(Main.getMain().getStage());
        // Cancelling returns null and leaves the field unchanged.
        if (dir != null && dir.isDirectory()) customizePathTextField.setText(dir.getAbsolutePath());
    }

    /**
     * Shows the page count centred; empty rows clear text and graphic so reused cells do not show
     * stale values.
     */
    static class PageCountCell extends TableCell<MergeCellEntity, Integer> {
        @Override
        protected void updateItem(Integer item, boolean empty) {
            super.updateItem(item, empty);

            setAlignment(Pos.CENTER);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                setText("" + item);
            }
        }
    }

    /**
     * Non-static because its buttons call the outer moveUp and moveDown on this controller's
     * tableView and tableViewData.
     */
    class SortItemCell extends TableCell<MergeCellEntity, Integer> {

        @Override
        protected void updateItem(Integer item, boolean empty) {
            setAlignment(Pos.CENTER);
            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // A new HBox with fresh buttons is built on every update of a non-empty cell.
                final HBox hbox = new HBox();
                hbox.setAlignment(Pos.CENTER);

                final SvgButton up = new SvgButton("M470.016 976.896q-44.032 0-59.392-20.48t-15.36-65.536q0-20.48-0.512-64.512t-1.024-93.696-1.536-96.768-1.024-74.752q0-39.936-7.68-62.464t-35.328-21.504q-20.48 0-48.64-1.024t-49.664 0q-35.84 0-45.568-19.456t13.824-50.176q24.576-30.72 57.344-72.704t67.584-86.016 68.096-87.04 58.88-75.776q23.552-29.696 45.568-30.72t46.592 26.624q24.576 29.696 56.832 69.632t67.072 82.432 68.608 83.968 60.416 73.216q29.696 35.84 23.04 58.88t-43.52 23.04q-11.264 0-25.088 0.512t-29.184 1.024-30.208 1.024-27.136 0.512q-25.6 1.024-32.256 16.384t-5.632 41.984q0 29.696 0.512 77.824t1.024 100.352 1.536 101.376 1.024 79.872q0 13.312-2.048 27.648t-9.728 26.112-21.504 19.968-36.352 8.192q-27.648 0-52.736 0.512t-56.832 1.536z", "向上");
                final SvgButton down = new SvgButton("M564.224 44.032q43.008 0 58.368 20.48t15.36 65.536q0 20.48 0.512 64.512t0.512 93.696 0.512 96.768 0.512 74.752q0 38.912 7.68 61.952t35.328 22.016q19.456 0 48.128 1.024t49.152 1.024q35.84 0 45.568 18.944t-13.824 49.664q-24.576 30.72-57.344 72.704t-68.096 86.016-69.12 86.528-59.392 75.264q-23.552 29.696-45.568 30.72t-45.568-27.648q-24.576-29.696-57.344-69.632t-67.072-82.432-67.584-83.968-59.904-74.24q-29.696-35.84-22.528-58.88t44.032-23.04l24.576 0q14.336 0 29.696-0.512t30.208-1.536 26.112-1.024q26.624 0 32.768-15.36t6.144-41.984q0-29.696-0.512-77.824t-0.512-100.352-0.512-101.376-0.512-79.872q0-13.312 2.048-27.648t9.728-26.112 20.992-19.456 36.864-7.68q27.648 0 53.248-0.512t57.344-0.512z", "向下");

                // Both icons are painted black and drawn at half size, and the down icon sits 20
                // pixels to the right of the up icon.
                up.setFill(Color.BLACK);
                down.setFill(Color.BLACK);

                up.scale(0.5);
                down.scale(0.5);

                HBox.setMargin(down, new Insets(0, 0, 0, 20));

                up.setOnAction(actionEvent -> {
                    // The first row cannot move up. getIndex is read at click time, so it gives
                    // the row this cell shows at that moment.
                    if (getIndex() == 0) {
                        return;
                    }

                    moveUp(tableView, tableViewData, getIndex());
                    tableView.getFocusModel().focus(getIndex());
                });

                down.setOnAction(actionEvent -> {
                    // The last row cannot move down.
                    if (getIndex() == tableView.getItems().size() - 1) {
                        return;
                    }

                    moveDown(tableView, tableViewData, getIndex());
                    tableView.getFocusModel().focus(getIndex());
                });

                hbox.getChildren().add(up);
                hbox.getChildren().add(down);

                setGraphic(hbox);
            }
        }
    }

}
