/*
 * Adds a chosen image as the background of a batch of PDFs listed in a table. `reshow` stores the
 * shared `OperateData`, binds the table to `tableviewData`, wires drag-and-drop, radio and column
 * handlers in `initEvent`, and then sizes the columns in `initLayout`. The other handlers depend
 * on that wiring, so it must run first. Dropped files become rows, and every list change updates
 * the run button and the destination label. `selectImage` records the background through
 * `renderImage`. `setBackground` checks the rows, the image and the output folder, then starts one
 * task for each row that is neither running nor already successful.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfSetBackgroundTask;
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
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.SetBackgroundCellEntity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * PDF设置背景控制器
 **/
public class SetBackgroundController implements BaseController<OperateData> {

    /**
     * Used only to log the resolved output folder in `setBackground`.
     */
    private static final Logger logger = Logger.getLogger(SetBackgroundController.class);


    public TableView<SetBackgroundCellEntity> tableView;

    public TableColumn<SetBackgroundCellEntity, Integer> indexColumn;

    public TableColumn<SetBackgroundCellEntity, String> fileNameColumn;

    public TableColumn<SetBackgroundCellEntity, Integer> pageCountColumn;

    public TableColumn<SetBackgroundCellEntity, String> browseDocumentColumn;

    public TableColumn<SetBackgroundCellEntity, Boolean> deleteColumn;

    public TableColumn<SetBackgroundCellEntity, ItemStatus> statusColumn;


    public RadioButton useDestPathRadio;

    public ToggleGroup outputPathRadioGroup;

    public Label destPathLabel;

    public RadioButton useCustomizePathRadio;

    /**
     * Disabled whenever `useDestPathRadio` is selected, through the binding made in `initEvent`.
     */
    public StackPane customizePathContainer;

    public TextField customizePathTextField;

    public Button setBackgroundBtn;

    public ImageView previewImageview;

    public Label hintSelectImage;



    //基础数据
    private OperateData data;


    //tableview数据
    private final ObservableList<SetBackgroundCellEntity> tableviewData = FXCollections.observableArrayList();

    /**
     * Absolute file path of the chosen background image, which is a plain path and not a URI. It
     * stays null until an image is picked, and `setBackground` refuses to run while it is null.
     */
    private String imageFileUri = null;


    /**
     * 更新界面数据
     *
     */
    @Override
    public void reshow(OperateData data) {
        //基础数据
        this.data = data;

        //tableview数据
        tableView.setItems(tableviewData);

        //初始化事件
        initEvent();

        //布局初始化
        initLayout();

    }

    /**
     * Left empty; all setup happens in `reshow`, which receives the page data.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Only files that exist become rows, and a null list is ignored. Each row's index is the
        // current row count plus one, so dropping two files onto a table of three rows numbers
        // them 4 and 5. Duplicates are not checked, so dropping the same file twice gives two
        // rows.
        data.getDragFilesInitData().setDragFilesEvent(files -> {
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        SetBackgroundCellEntity backgroundColumnEntity = new SetBackgroundCellEntity(file.getAbsolutePath());
                        backgroundColumnEntity.setIndex(tableView.getItems().size() + 1);
                        backgroundColumnEntity.setFilePath(file.getAbsolutePath());
                        backgroundColumnEntity.setBrowseDocument(file.getAbsolutePath());
                        backgroundColumnEntity.setDeleteItem(false);
                        tableView.getItems().add(backgroundColumnEntity);
                    }
                }
            }
        });

        // Fires on every add or remove. The button is disabled while the list is empty, and the
        // label shows the folder of the first row, so "/docs/a.pdf" shows "/docs/".
        tableView.getItems().addListener((ListChangeListener<SetBackgroundCellEntity>) change -> {
            setBackgroundBtn.setDisable(change.getList().size() < 1);
            if (change.getList().size() > 0) {
                destPathLabel.setText(FilenameUtils.getFullPath(change.getList().get(0).getFilePath()));
            } else {
                destPathLabel.setText("");
            }
        });


        // Because this is a binding, the custom path input and its browse control follow the
        // default radio automatically, with no listener needed.
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());

        // 自定义路径为空时, 默认填入第一个文件所在目录
        useCustomizePathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Pre-fills only when switching to the custom path with a blank field and at least one
            // row. Any text the user already typed is kept.
            if(newValue && StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText())){
                if (tableView.getItems().size() > 0) {
                    if (tableView.getItems().size() > 0) {
                        SetBackgroundCellEntity backgroundColumnEntity = tableView.getItems().get(0);
                        String destPath = FilenameUtils.getFullPath(backgroundColumnEntity.getFilePath());
                        customizePathTextField.setText(destPath);
                    }
                }
            }
        });

        // Refreshes the label from the first row when switching back to the default destination,
        // in case rows changed meanwhile.
        useDestPathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue && tableView.getItems().size() > 0){
                SetBackgroundCellEntity backgroundColumnEntity = tableView.getItems().get(0);
                String destPath = FilenameUtils.getFullPath(backgroundColumnEntity.getFilePath());
                destPathLabel.setText(destPath);
            }
        });

        // `asObject` converts the entity's primitive integer properties into object properties,
        // matching the columns' `Integer` value type.
        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
        browseDocumentColumn.setCellValueFactory(cellData -> cellData.getValue().browseDocumentProperty());
        deleteColumn.setCellValueFactory(cellData -> cellData.getValue().deleteItemProperty());

        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(column -> new PageCountCell<>());
        statusColumn.setCellFactory(column -> new StatusCell<>(false));
        deleteColumn.setCellFactory(column -> new DeleteItemCell<>());
        browseDocumentColumn.setCellFactory(column -> new BrowseDocumentCell<>());

    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        setBackgroundBtn.setDisable(true);
        // The fractions 0.1 + 0.45 + 0.15 + 0.1 + 0.1 + 0.1 add up to 1.0, so the columns together
        // fill the table width and follow its resizing.
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.45));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));


        OtherUtils.toList(indexColumn, pageCountColumn, statusColumn, fileNameColumn, browseDocumentColumn, deleteColumn)
                .forEach(new CellLayoutConsumer());

    }


    /**
     * 浏览输出路径事件
     */
    public void browseOutputPath() {
        // The chooser opens in the current text only when it names an existing directory;
        // otherwise null is passed. A null result leaves the field unchanged.
        File file = new File(customizePathTextField.getText());
        String dir = BrowseOutputPathHelper.selectFolder("选择文件夹", file.isDirectory() ? file.getAbsolutePath() : null);
        if(dir != null){
            customizePathTextField.setText(dir);
        }
    }


    /**
     * 设置背景事件
     */
    public void setBackground() {
        // An empty table means there is nothing to process, so the method returns without any
        // dialog.
        if (tableviewData.size() < 1) {
            return;
        }

        // Shows a prompt and stops when no background image has been chosen yet.
        if(imageFileUri == null){
            Dialog.builder(Main.getMain().getStage().getScene()).setTitle("提示").setContent("请选择背景图片!")
                    .setListenEvents(EDialogEvent.RIGHT.getCode()).setWidth(400).setHeight(200).show();
            return;
        }

        // The first row's folder serves only as the default destination for the existence check
        // below. Each row's real output folder is worked out inside the loop.
        String sourceFilePath = tableviewData.get(0).getFilePath();
        boolean useCustomizePath = useCustomizePathRadio.isSelected();

        // With the custom option, the field text is used exactly as typed, with no trimming or
        // normalizing.
        String outputDir = useCustomizePath ? customizePathTextField.getText() : FilenameUtils.getFullPath(sourceFilePath);
        logger.info(outputDir);

        File dir = new File(outputDir);
        // Stops with a prompt if the folder does not exist or names a regular file, so no task
        // starts against a bad destination.
        if(!dir.isDirectory()){
            Dialog.builder(Main.getMain().getStage().getScene()).setTitle("提示").setContent("所选择的输出路径不存在!")
                    .setListenEvents(EDialogEvent.RIGHT.getCode()).setWidth(400).setHeight(200).show();
            return;
        }

        // Rows marked `RUNING` or `SUCCESS` are skipped, so clicking again processes only rows
        // that are new or that did not succeed. Null rows are skipped too.
        for (SetBackgroundCellEntity tableviewDatum : tableviewData) {
            if (tableviewDatum != null && tableviewDatum.itemStatusObjectPropertyProperty().get() != ItemStatus.RUNING && tableviewDatum.itemStatusObjectPropertyProperty().get() != ItemStatus.SUCCESS) {
                // Each row gets its own output, next to its source or in the custom folder: for
                // "/docs/a.pdf" the raw value "/docs/" + "/" + "a" + " 加背景.pdf" goes through fixPath.
                String outputFile = StringUtils.fixPath((useCustomizePath ? outputDir : FilenameUtils.getFullPath(tableviewDatum.getFilePath())) + "/" + FilenameUtils.getBaseName(tableviewDatum.getFilePath()) + " 加背景.pdf");
                // The task receives the source PDF, the computed output file and the stored image
                // path. The row and output path are then passed with it to
                // `PublicAction.runTaskOfBoolean`.
                PdfSetBackgroundTask setBackgroundTask = new PdfSetBackgroundTask(tableviewDatum.getFilePath(), outputFile, imageFileUri);
                PublicAction.runTaskOfBoolean(tableviewDatum, setBackgroundTask, outputFile);
            }
        }

    }



    /**
     * 渲染选择的背景图片
     *
     * @param file 图片文件
     */
    private void renderImage(File file) {
        // The path is stored before updating the preview; this stored value is what
        // `setBackground` checks and passes to each task.
        imageFileUri = file.getAbsolutePath();
        // `Image` takes a URL string, so the file is converted through `toURI()` rather than
        // passing the plain path.
        previewImageview.setImage(new Image(file.toURI().toString()));
        // Hides the prompt label once a preview is shown.
        hintSelectImage.setVisible(false);
    }


    /**
     * 选择背景图片
     */
    public void selectImage() {
        // The filter allows only png, jpg and jpeg files. Cancelling returns null, which keeps any
        // previously chosen image.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("选择背景图片");
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("*.png");
        extensions.add("*.jpg");
        extensions.add("*.jpeg");
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("图片文件", extensions));
        File image = fileChooser.showOpenDialog(Main.getMain().getStage());
        if (image != null) {
            renderImage(image);
        }
    }


}
