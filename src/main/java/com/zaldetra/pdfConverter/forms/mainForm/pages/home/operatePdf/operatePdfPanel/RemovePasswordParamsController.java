/*
 * Controls the panel that removes passwords from PDFs. Dropped files become table rows, the user
 * chooses an output folder (each source file's own folder or one custom folder), enters an open
 * password and, optionally, a permission password. removePassword then starts one
 * PdfRemovePasswordTask per row through PublicAction, which keeps each row's status up to date.
 * reshow must run before the panel is used: it stores the shared OperateData, attaches the row
 * list, and wires the listeners, cell factories and column widths, while initialize does nothing.
 * The row list is created once per controller, so rows survive repeated reshow calls.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ClearTableviewContextMenu;
import com.zaldetra.pdfConverter.commons.pdf.PdfRemovePasswordTask;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.inputDialog.EInputDialogEvent;
import com.zaldetra.pdfConverter.forms.components.inputDialog.InputDialog;
import com.zaldetra.pdfConverter.forms.components.publicCells.BrowseDocumentCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.CellLayoutConsumer;
import com.zaldetra.pdfConverter.forms.components.publicCells.DeleteItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.FileNameCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.IndexCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.components.publicCells.PageCountCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.StatusCell;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.RemovePasswordCellEntity;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class RemovePasswordParamsController implements BaseController<OperateData> {
    private static final Logger logger = Logger.getLogger(RemovePasswordParamsController.class);
    public TableView<RemovePasswordCellEntity> tableView;
    public TableColumn<RemovePasswordCellEntity,Integer> indexColumn;
    public TableColumn<RemovePasswordCellEntity,String> fileNameColumn;
    public TableColumn<RemovePasswordCellEntity,Integer> pageCountColumn;
    public TableColumn<RemovePasswordCellEntity,String> browseDocumentColumn;
    public TableColumn<RemovePasswordCellEntity,Boolean> deleteColumn;
    public TableColumn<RemovePasswordCellEntity, ItemStatus> statusColumn;
    public RadioButton useDestPathRadio;
    public ToggleGroup outputPathRadioGroup;
    public TextField inputPasswordTextFiled;
    public Label destPathLabel;
    public RadioButton useCustomizePathRadio;
    public StackPane customizePathContainer;
    public TextField customizePathTextField;
    public Button removePwdBtn;
    public Label permissionPasswordLabel;
    /**
     * Stays null until the input dialog is confirmed; a blank value is turned into null again
     * before the tasks are built.
     */
    private String permissionPassword = null ;

    private OperateData data;
    @Override
    public void reshow(OperateData data) {
        this.data = data;
        tableView.setItems(tableviewData);
        initEvent();
        initLayout();
    }

    /**
     * The same list is given to the table in reshow, so removePassword walks exactly the rows on
     * screen.
     */
    private final ObservableList<RemovePasswordCellEntity> tableviewData = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    private void initEvent(){
        // Every edit is replaced by what StringUtils.getPasswordChar returns for it. The setText
        // call inside the listener fires this listener once more with the new text.
        inputPasswordTextFiled.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                inputPasswordTextFiled.setText(StringUtils.getPasswordChar(newValue));
            }
        });
        // A null file list is ignored and files that no longer exist are skipped. The same file
        // dropped twice becomes two rows. The index is one-based from the current row count, so
        // with two rows present the new row gets 3. The browse document starts out as the source
        // file itself.
        data.getDragFilesInitData().setDragFilesEvent(files -> {
            if(files!=null){
                for (File file: files) {
                    if(file.exists()) {
                        RemovePasswordCellEntity removePasswordColumnEntity = new RemovePasswordCellEntity(file.getAbsolutePath());
                        removePasswordColumnEntity.setIndex(tableView.getItems().size() + 1);
                        removePasswordColumnEntity.setFilePath(file.getAbsolutePath());
                        removePasswordColumnEntity.setBrowseDocument(file.getAbsolutePath());
                        removePasswordColumnEntity.setDeleteItem(false);
                        tableView.getItems().add(removePasswordColumnEntity);
                    }
                }
            }
        });

        // The button is enabled only while rows exist. The label always shows the first row's
        // folder, whichever radio is selected; for example, a first row "/docs/a.pdf" gives
        // "/docs/".
        tableView.getItems().addListener((ListChangeListener<RemovePasswordCellEntity>) change -> {
            removePwdBtn.setDisable(change.getList().size() < 1);
            if (change.getList().size() > 0) {
                destPathLabel.setText(FilenameUtils.getFullPath(change.getList().get(0) .getFilePath()));
            } else {
                destPathLabel.setText("");
            }
        });

        // The custom-folder area is disabled for as long as the source-folder radio is selected.
        customizePathContainer.disableProperty().bind(useDestPathRadio.selectedProperty());

        // On switching to the custom folder, an empty field is filled with the first row's folder,
        // but only if the table has rows; text already in the field is kept.
        useCustomizePathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                //使用自定义文件夹,如果组件没有值则设置上个位置
                if (StringUtils.isNullOrEmptyOrBlank(customizePathTextField.getText())
                        && tableView.getItems().size() > 0) {
                    // 且程序中有文件,则提取第一个文件的所在文件夹
                    if (tableView.getItems().size() > 0) {
                        RemovePasswordCellEntity removePasswordColumnEntity = tableView.getItems().get(0);
                        String fullPath = FilenameUtils.getFullPath(removePasswordColumnEntity.getFilePath());
                        customizePathTextField.setText(fullPath);
                    }
                }
            }
        });

        // On switching back, the label is refreshed from the first row, if there is one.
        useDestPathRadio.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                //使用原始文件夹
                if (tableView.getItems().size() > 0) {
                    RemovePasswordCellEntity removePasswordColumnEntity = tableView.getItems().get(0);
                    String fullPath = FilenameUtils.getFullPath(removePasswordColumnEntity.getFilePath());
                    destPathLabel.setText(fullPath);
                }
            }
        });

        // asObject wraps the primitive int properties into the Integer-typed values these columns
        // need.
        indexColumn.setCellValueFactory(cellData->cellData.getValue().indexProperty().asObject());
        fileNameColumn.setCellValueFactory(cellData->cellData.getValue().filePathProperty());
        pageCountColumn.setCellValueFactory(cellData->cellData.getValue().pageCountProperty().asObject());
        browseDocumentColumn.setCellValueFactory(cellData->cellData.getValue().browseDocumentProperty());
        deleteColumn.setCellValueFactory(cellData->cellData.getValue().deleteItemProperty());
        statusColumn.setCellValueFactory(cellData->cellData.getValue().itemStatusObjectPropertyProperty());

        indexColumn.setCellFactory(column -> new IndexCell<>());
        fileNameColumn.setCellFactory(column -> new FileNameCell<>());
        pageCountColumn.setCellFactory(column -> new PageCountCell<>());
        statusColumn.setCellFactory(column -> new StatusCell<>());

        deleteColumn.setCellFactory(column->new DeleteItemCell<>());
        browseDocumentColumn.setCellFactory(column->new BrowseDocumentCell<>());

        //生成右键菜单
        ClearTableviewContextMenu.createContextMenu(tableView);
    }

    private void initLayout(){
        //初始状态按钮是禁用的
        removePwdBtn.setDisable(true);

        // The width fractions add up to 1.0 (0.1 + 0.35 + 0.15 + 0.2 + 0.1 + 0.1), so the six
        // columns share the table's whole width.
        indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.35));
        pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));
        statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
        browseDocumentColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));

        OtherUtils.toList(new TableColumn[]{
                indexColumn,
                pageCountColumn,
                statusColumn,
                fileNameColumn,
                browseDocumentColumn,
                deleteColumn,
        }).forEach(new CellLayoutConsumer());
    }

    /**
     * 选择输出路径
     */
    public void browseOutputPath() {
        // The chooser starts in the typed path only when that path is an existing directory; a
        // null result leaves the field unchanged.
        File file = new File(customizePathTextField.getText());
        String dir = BrowseOutputPathHelper.selectFolder("选择文件夹", file.isDirectory() ? file.getAbsolutePath() : null);
        if(null != dir){
            customizePathTextField.setText(dir);
        }
    }

    /**
     * Either branch appends the source base name plus " 解除密码.pdf". For "/docs/report.pdf" with the
     * source folder chosen, the text before StringUtils.fixPath is "/docs//report 解除密码.pdf",
     * because getFullPath already ends in a separator.
     */
    private String getOutputPath(String destFile,boolean checked){
        String outputFile;
        if(checked){
            outputFile = FilenameUtils.getFullPath(destFile) + "/"+ FilenameUtils.getBaseName(destFile) + " 解除密码.pdf";
        }else{
            outputFile =  customizePathTextField.getText() + "/" + FilenameUtils.getBaseName(destFile) + " 解除密码.pdf";
        }
        return StringUtils.fixPath(outputFile);
    }

    public void removePassword(ActionEvent actionEvent) {
        // An empty table starts nothing and shows no dialog.
        if(tableviewData.size() < 1) return;
        //是否勾选默认输出路径
        boolean useDestPathRadioState = useDestPathRadio.isSelected();
        //提示
        if (PublicAction.checkOutputPath(useDestPathRadioState, customizePathTextField.getText())) {
            return;
        }

        String pwd = inputPasswordTextFiled.getText();
        // The open password is required, but only its blank check uses trim; the untrimmed text is
        // what the tasks receive.
        if(pwd.trim().isEmpty()){
            Prompt.prompt("请输入密码!");
            return;
        }
        String perPwd = permissionPassword;
        // A blank permission password is sent to the tasks as null rather than as blank text.
        if(perPwd!=null && perPwd.trim().isEmpty()) perPwd = null;


        PdfRemovePasswordTask task ;
        String outputFile;
        for (RemovePasswordCellEntity cell : tableviewData) {
            // Rows already RUNING are skipped, so a second click does not start a duplicate task
            // for them. Finished rows, including failed ones, run again with the same output path.
            if(cell.getItemStatusObjectProperty() == ItemStatus.RUNING){
                continue;
            }
            // The status is set here, before the service starts, so a click that arrives before
            // the service's running event still skips this row.
            cell.setItemStatusObjectProperty(ItemStatus.RUNING);
            // The radio state is read once before the loop, so every row uses the same output
            // choice.
            outputFile = getOutputPath(cell.getFilePath(),useDestPathRadioState);
            task = new PdfRemovePasswordTask(cell.getFilePath(),outputFile,pwd,perPwd);
            PublicAction.runTaskOfItemStatus(cell,task,outputFile);
        }
    }

    /**
     * 设置权限密码
     */
    public void setPermissionPassword() {
        // The dialog opens with the current permission password and accepts up to 256 characters.
        // Only the RIGHT event stores the input, and blank input clears the label while still
        // being stored.
        InputDialog.builder(Main.getMain().getStage().getScene())
                .setMaxLength(256)
                .setWidth(360).setHeight(200)
                .setContent(permissionPassword)
                .setTitle("输入权限密码,没有则留空即可")
                .setTitleBarColor(Color.WHITESMOKE)
                .setDialogEvent((eventTag, inputContent) -> {
                    if (eventTag == EInputDialogEvent.RIGHT) {
                        permissionPassword = inputContent;
                        if(inputContent.trim().isEmpty()){
                            permissionPasswordLabel.setText("");
                        }else{
                            permissionPasswordLabel.setText("权限密码:" + inputContent);
                        }
                    }
                }).show();
    }
}
