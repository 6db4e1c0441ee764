/*
 * Runs the add-watermark panel: it collects PDFs into a table, lets the user choose an output
 * folder and a text or image watermark, and starts one task per pending row. reshow must be called
 * before the panel is used. It stores the OperateData, binds tableviewData to the table, and then
 * runs initEvent and initLayout. Dropped files become rows, and a listener on the table list keeps
 * the generate button and the destination label up to date. setWatermark checks the rows and the
 * output path, then hands each row to setTextWatermark or setImageWatermark depending on the combo
 * box index.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.spire.pdf.graphics.PdfRGBColor;
import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.commons.pdf.PdfImageWaterTask;
import com.zaldetra.pdfConverter.commons.pdf.PdfTextWatermarkTask;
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
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.AddWatermarkCellEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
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

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class AddWatermarkParamsController implements BaseController<OperateData> {
    private static final Logger logger = Logger.getLogger(AddWatermarkParamsController.class);
    public TableView<AddWatermarkCellEntity> tableView;
    public TableColumn<AddWatermarkCellEntity, Integer> indexColumn;
    public TableColumn<AddWatermarkCellEntity, String> fileNameColumn;
    public TableColumn<AddWatermarkCellEntity, Integer> pageCountColumn;
    public TableColumn<AddWatermarkCellEntity, ItemStatus> statusColumn;
    public TableColumn<AddWatermarkCellEntity, String> browseDocumentColumn;
    public TableColumn<AddWatermarkCellEntity, Boolean> deleteColumn;

    public RadioButton useDestPathRadio;
    public ToggleGroup outputPathRadioGroup;
    public Label destPathLabel;
    public RadioButton useCustomizePathRadio;
    public StackPane customizePathContainer;
    public TextField customizePathTextField;

    public Button addMercuryBtn;
    public ImageView previewImageview;
    public Label hintSelectImage;

    public ComboBox<String> mercuryTypeComboBox;
    public TextField textMercuryTextField;
    public StackPane imageMercuryContainer;
    public StackPane textMercuryContainer;
    public ColorPicker textMercuryColorPicker;

    private OperateData data;
    /**
     * After reshow this is the same list as tableView.getItems(), so rows added through the table
     * are the ones setWatermark iterates.
     */
    private final ObservableList<AddWatermarkCellEntity> tableviewData = FXCollections.observableArrayList();

    /**
     * Stays null until selectImage picks a file. setImageWatermark checks it before any task
     * starts.
     */
    private String imageFileUri = null;

    @Override
    public void reshow(OperateData data) {
        // data must be stored before initEvent runs, because initEvent reads its drag-file
        // settings. The items must be set first too, because the change listener is attached to
        // tableView.getItems().
        this.data = data;
        tableView.setItems(tableviewData);
        initEvent();
        initLayout();
    }

    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    private void initEvent() {
        // Null batches and files that no longer exist are skipped. Each new row's index is the
        // current row count plus one, so adding two files to a table of 2 rows numbers them 3 and
        // 4.
        this.data.getDragFilesInitData().setDragFilesEvent(files -> {
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        AddWatermarkCellEntity addWatermarkColumnEntity = new AddWatermarkCellEntity(file.getAbsolutePath());
                        addWatermarkColumnEntity.setIndex(tableView.getItems().size() + 1);
                        addWatermarkColumnEntity.setFilePath(file.getAbsolutePath());
                        addWatermarkColumnEntity.setBrowseDocument(file.getAbsolutePath());
                        addWatermarkColumnEntity.setDeleteItem(false);
                        tableView.getItems().add(addWatermarkColumnEntity);
                    }
                }
            }
        });

        // Runs on every change, removals included. The generate button is disabled while the table
        // is empty, and the label shows the first row's folder. For example, "C:\docs\a.pdf" gives
        // "C:\docs\" with its trailing separator.
        tableView.getItems().addListener((ListChangeListener<AddWatermarkCellEntity>) change -> {
            addMercuryBtn.setDisable(change.getList().size() < 1);

            if (change.getList().size() > 0) {
                destPathLabel.setText(FilenameUtils.getFullPath(change.getList().get(0).getFilePath()));
            } else {
                destPathLabel.setText("");
            }
        });

        // 如果使用自定义路径会赋值上一个路径
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());
        // Runs only when the custom field is blank and the table has rows. It then fills in the
        // first row's folder.
        useCustomizePathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue &&
                    StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText()) &&
                    tableView.getItems().size() > 0 &&
                    tableView.getItems().size() > 0) {
                AddWatermarkCellEntity addWatermarkColumnEntity = tableView.getItems().get(0);
                String fullPath = FilenameUtils.getFullPath(addWatermarkColumnEntity.getFilePath());
                customizePathTextField.setText(fullPath);
            }
        });
        // Switching back to the source-folder option refreshes the label from the first row. With
        // no rows, the label is left unchanged.
        useDestPathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue && tableView.getItems().size() > 0) {
                AddWatermarkCellEntity addWatermarkColumnEntity = tableView.getItems().get(0);
                String fullPath = FilenameUtils.getFullPath(addWatermarkColumnEntity.getFilePath());
                destPathLabel.setText(fullPath);
            }
        });

        // 表格绑定
        indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
        // asObject turns the int properties into Integer object properties, which these
        // Integer-typed columns need.
        pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
        browseDocumentColumn.setCellValueFactory(cellData -> cellData.getValue().browseDocumentProperty());
        statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
        deleteColumn.setCellValueFactory(cellData -> cellData.getValue().deleteItemProperty());

        // table cell内容
        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(column -> new PageCountCell<>());
        statusColumn.setCellFactory(column -> new StatusCell<>());
        deleteColumn.setCellFactory(column -> new DeleteItemCell<>());
        browseDocumentColumn.setCellFactory(column -> new BrowseDocumentCell<>());
    }

    /**
     * The button starts disabled because the table starts empty. After that, the list listener in
     * initEvent enables or disables it.
     */
    private void initLayout() {
        // 禁用生成按钮
        addMercuryBtn.setDisable(true);

        mercuryTypeComboBox.getItems().add("文本水印");
        mercuryTypeComboBox.getItems().add("图片水印");
        // Index 0 (text) shows the text container and hides the image container; any other index
        // does the reverse. The listener is added before select(0), so the text settings are
        // visible from the start.
        mercuryTypeComboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                int ix = mercuryTypeComboBox.getItems().indexOf(newValue);
                textMercuryContainer.setVisible(ix == 0);
                imageMercuryContainer.setVisible(ix != 0);
            }
        });
        mercuryTypeComboBox.getSelectionModel().select(0);

        // 表格初始化宽度设置
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        // The fractions add up to 1.0: 0.1, 0.35, 0.15, 0.2, 0.1 and 0.1. Because they are bound
        // to the table width, the columns fill the table as it resizes.
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.35));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        // 单元格居中
        OtherUtils.toList(
                indexColumn,
                pageCountColumn,
                statusColumn,
                fileNameColumn,
                browseDocumentColumn,
                deleteColumn
        ).forEach(new CellLayoutConsumer());
    }

    /**
     * The folder dialog starts at the typed path only when that path is an existing directory. If
     * the dialog returns null, the text field keeps its current value.
     */
    public void browseOutputPath() {
        File file = new File(customizePathTextField.getText());
        String dir = BrowseOutputPathHelper.selectFolder("选择文件夹", file.isDirectory() ? file.getAbsolutePath() : null);
        if (dir != null) {
            customizePathTextField.setText(dir);
        }
    }

    /**
     * 生成水印
     */
    public void setWatermark() {
        // Returns without feedback when there are no rows. A true result from checkOutputPath also
        // ends the run before any task starts.
        if (tableviewData.size() < 1) return;

        boolean useDestPath = useDestPathRadio.selectedProperty().get();
        if (PublicAction.checkOutputPath(useDestPath, customizePathTextField.getText())) return;

        // Index 0 matches the first combo entry, the text watermark. Any other selection goes to
        // the image watermark.
        if (mercuryTypeComboBox.getSelectionModel().getSelectedIndex() == 0) {
            setTextWatermark(useDestPath);
        } else {
            setImageWatermark(useDestPath);
        }
    }

    /**
     * Builds "<folder>/<base name> 加水印.pdf". For example, "/in/a.pdf" with a custom folder "/out"
     * becomes "/out/a 加水印.pdf" before fixPath, and with the source folder it becomes "/in//a
     * 加水印.pdf".
     */
    private String getOutputPath(String destFile, boolean useDestPath) {
        String outputFile;
        if (useDestPath) {
            // FilenameUtils.getFullPath already ends with a separator, so this path has a doubled
            // separator until StringUtils.fixPath processes it.
            outputFile = FilenameUtils.getFullPath(destFile) + "/" + FilenameUtils.getBaseName(destFile) + " 加水印.pdf";
        } else {
            outputFile = customizePathTextField.getText() + "/" + FilenameUtils.getBaseName(destFile) + " 加水印.pdf";
        }
        return StringUtils.fixPath(outputFile);
    }

    /**
     * 生成文本水印
     */
    private void setTextWatermark(boolean useDestPath) {
        // ColorPicker channels range from 0.0 to 1.0 and are scaled to 0 to 255. The byte cast
        // keeps the low 8 bits, so 1.0 becomes 255, which is stored as (byte) -1 with the same bit
        // pattern.
        PdfRGBColor color = new PdfRGBColor();
        color.setR((byte) (textMercuryColorPicker.getValue().getRed() * 255));
        color.setG((byte) (textMercuryColorPicker.getValue().getGreen() * 255));
        color.setB((byte) (textMercuryColorPicker.getValue().getBlue() * 255));

        // Null rows are skipped, and so are rows whose status is RUNING or SUCCESS. Pressing the
        // button again therefore starts only rows in other states.
        for (AddWatermarkCellEntity tableviewDatum : tableviewData) {
            if (tableviewDatum == null) continue;
            if (tableviewDatum.getItemStatusObjectProperty() == ItemStatus.RUNING ||
                    tableviewDatum.getItemStatusObjectProperty() == ItemStatus.SUCCESS) continue;
            String outputFile = getOutputPath(tableviewDatum.getFilePath(), useDestPath);
            PdfTextWatermarkTask textWatermarkTask = new PdfTextWatermarkTask(tableviewDatum.getFilePath(),
                    outputFile, textMercuryTextField.getText(), color);
            PublicAction.runTaskOfBoolean(tableviewDatum, textWatermarkTask, outputFile);
        }
    }

    /**
     * 生成图片水印
     */
    private void setImageWatermark(boolean useDestPath) {
        // If no image has been chosen, or the file has since been removed, a dialog is shown and
        // no row is processed.
        if (imageFileUri == null || !new File(imageFileUri).exists()) {
            Dialog.builder(Main.getMain().getStage().getScene())
                    .setTitle("提示")
                    .setContent("请选择水印图片!")
                    .setListenEvents(EDialogEvent.RIGHT.getCode())
                    .setWidth(400)
                    .setHeight(200)
                    .show();
            return;
        }

        // The image is decoded once, and the same BufferedImage is passed to every row's task.
        BufferedImage image = null;
        try {
            image = ImageIO.read(new File(imageFileUri));
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the stack trace is printed, a toast is shown and no task starts.
            ToastUtil.showToMainApp("图片加载失败!");
            return;
        }

        for (AddWatermarkCellEntity tableviewDatum : tableviewData) {
            if (tableviewDatum == null) continue;
            if (tableviewDatum.getItemStatusObjectProperty() == ItemStatus.RUNING ||
                    tableviewDatum.getItemStatusObjectProperty() == ItemStatus.SUCCESS) continue;
            String outputFile = getOutputPath(tableviewDatum.getFilePath(), useDestPath);
            PdfImageWaterTask watermarkTask = new PdfImageWaterTask(tableviewDatum.getFilePath(),
                    outputFile, image);
            PublicAction.runTaskOfBoolean(tableviewDatum, watermarkTask, outputFile);
        }
    }

    /**
     * Stores the absolute path that setImageWatermark later checks, shows the preview through the
     * file's URI and hides the hint label.
     */
    private void renderImage(File file) {
        imageFileUri = file.getAbsolutePath();
        previewImageview.setImage(new Image(file.toURI().toString()));
        hintSelectImage.setVisible(false);
    }

    public void selectImage() {
        // Only .png, .jpg and .jpeg files are offered. If the dialog is cancelled it returns null,
        // and the image chosen before is kept.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("选择水印图片");
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("*.png");
        extensions.add("*.jpg");
        extensions.add("*.jpeg");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("图片文件", extensions)
        );
        File image = fileChooser.showOpenDialog(Main.getMain().getStage());
        if (image != null) {
            renderImage(image);
        }
    }
}
