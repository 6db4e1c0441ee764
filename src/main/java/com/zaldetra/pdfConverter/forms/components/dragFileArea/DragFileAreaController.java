/*
 * Hosts a drop-or-pick area for documents. reshow stores a DragFilesInitData, copies its hint into
 * the label and hands the area to JFXFxmlUtils for drag-and-drop wiring. The add button opens a
 * FileChooser built from the same data. Files picked either way go to the data's IDragFilesEvent
 * callback. reshow must run before the button is used, because the click handler reads data
 * without a null check.
 */
package com.zaldetra.pdfConverter.forms.components.dragFileArea;

import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.SVGPath;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class DragFileAreaController implements BaseController<DragFilesInitData> {
    private final static Logger logger = Logger.getLogger(DragFileAreaController.class);
    public StackPane dragFileArea;
    public Button addFileButton;
    public SVGPath addFileSvg;
    public Label hintText;
    /**
     * Null until reshow supplies it; after that it holds the configuration for both the chooser
     * and the callback.
     */
    private DragFilesInitData data = null;

    @Override
    public void reshow(DragFilesInitData data) {
        this.data = data;
        List<DocFileType> destDocFileTypes = data.getDestDocFileTypes();
        // A null or whitespace-only hint leaves whatever text the label already has.
        if (data.getHintUserText() != null && !data.getHintUserText().trim().isEmpty()) {
            hintText.setText(data.getHintUserText());
        }
        JFXFxmlUtils.initDragFileAreaEvent(dragFileArea, data, destDocFileTypes);
    }


    // 初始化
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }


    // 添加文件
    public void addFileToListFileEvent(ActionEvent actionEvent) {
        // 打开一个文件选取
        FileChooser fileChooser = new FileChooser();
        // 文件面板名字
        fileChooser.setTitle(data.getFileChooserTitle());

        // Each target type becomes a glob pattern under one shared filter, so a suffix ".pdf"
        // turns into "*.pdf".
        ArrayList<String> extensions = new ArrayList<>();
        for (DocFileType destDocFileType : data.getDestDocFileTypes()) {
            extensions.add("*" + destDocFileType.getSuffix());
        }

        List<File> files = null;
        // 设置可选文件格式
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(data.getExtensionFilterDescription(), extensions));
        // 判断多选
        if (data.isMultiFileModel()) {
            files = fileChooser.showOpenMultipleDialog(Main.getMain().getStage());
        }
        // 单选
        else {
            // Wrapping the single pick in a list lets both modes use the one callback signature.
            files = new ArrayList<>();
            File file = fileChooser.showOpenDialog(Main.getMain().getStage());
            files.add(file);
        }
        // 回调选中的文件
        if (data.getDragFilesEvent() != null)
            data.getDragFilesEvent().onSelectedFiles(files);
    }

    // 鼠标移入/移出时切换图标颜色
    public void openFileBtnOnEnter(MouseEvent mouseEvent) {
        // Entering turns the icon white and leaving restores the grey 707070, so the two handlers
        // must stay paired.
        addFileSvg.setStyle("-fx-fill: #fff");
    }

    public void openFileBtnOnExit(MouseEvent mouseEvent) {
        addFileSvg.setStyle("-fx-fill: #707070");
    }

    public DragFilesInitData getData() {
        return data;
    }
}
