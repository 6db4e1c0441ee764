/*
 * Hosts a single-file drag-and-drop area for PDFs and, once a file is picked, opens a modal split
 * window for it. initialize builds the drag area inside root and registers the selection handler;
 * reshow does nothing, so this panel never uses OperateData. The chosen path reaches the split
 * window through a StringIData passed to that window's controller.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.data.StringIData;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFileAreaController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.IDragFilesEvent;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class DivisionPdfPanelController implements BaseController<OperateData>{

    private static final Logger logger = Logger.getLogger(DivisionPdfPanelController.class);

    public StackPane root;

    @Override
    public void reshow(OperateData data) {

    }

    public void initialize(URL location, ResourceBundle resources) {
        loadDragFileComponent();
    }

    private void showDivisionWindow(String path){
        // A fresh window is loaded for each file. The path is passed to the controller before
        // showAndWait, which blocks until the window closes, while APPLICATION_MODAL blocks input
        // to the application's other windows.
        Stage divisionWindow = new Stage();
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/divisionPdf.fxml");
        Scene scene = new Scene(loadFxmlResult.getFxml());
        divisionWindow.setScene(scene);
        divisionWindow.initModality(Modality.APPLICATION_MODAL);
        // Assumes the split FXML's controller takes a StringIData.
        BaseController<StringIData> c = loadFxmlResult.getController();
        StringIData stringIData = new StringIData();
        stringIData.data = path;
        c.reshow(stringIData);
        divisionWindow.showAndWait();
    }


    private void loadDragFileComponent(){
        DragFilesInitData data = new DragFilesInitData();
        data.setFileChooserTitle("选择PDF文件");
        ArrayList<DocFileType> destDocFileTypes = new ArrayList<>();
        destDocFileTypes.add(DocFileType.PDF);
        data.setDestDocFileTypes(destDocFileTypes);
        // Single-file mode, so only the first selected file is used below.
        data.setMultiFileModel(false);
        data.setExtensionFilterDescription("PDF文件");
        data.setHintUserText("*提示:请拖入要分割的PDF文件");
        data.setDragFilesEvent(new IDragFilesEvent() {
            @Override
            public void onSelectedFiles(List<File> files) {
                // A null list or a null first file opens no window.
                if(files != null && files.get(0) != null){
                    String path = files.get(0).getAbsolutePath();
                    showDivisionWindow(path);
                }
            }
        });
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/dragFileArea.fxml");
        DragFileAreaController dragFileAreaController = loadFxmlResult.getController();
        root.getChildren().add(loadFxmlResult.getFxml());
        // The loaded view is placed in root first, then its controller receives the settings built
        // above.
        dragFileAreaController.reshow(data);
    }
}
