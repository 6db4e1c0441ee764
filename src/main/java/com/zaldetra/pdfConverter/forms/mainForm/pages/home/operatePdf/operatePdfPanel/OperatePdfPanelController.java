/*
 * Fills the operation panel for one chosen operation. The operation's parameter FXML goes into
 * parameterRoot, and for every type but DIVISION the drag-file area goes into dragFileRoot. Both
 * receive the same DragFilesInitData, so a parameter controller can register its drop handler on
 * the data the drag area is shown with. The parameter panel is loaded before the drag area.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFileAreaController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.scene.layout.StackPane;

import org.apache.log4j.Logger;

public class OperatePdfPanelController implements BaseController<OperatePdfPanelData> {

    private final static Logger logger = Logger.getLogger(OperatePdfPanelController.class);

    public StackPane dragFileRoot;
    public StackPane parameterRoot;

    @Override
    public void reshow(OperatePdfPanelData data) {
        loadOperateFileComponent(data);
        // DIVISION gets no drag area, and dragFileRoot keeps whatever it already held.
        if (data.getType() != OperatePdfPanelData.Type.DIVISION) {
            loadDragFileComponent(data);
        }
    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    private void loadDragFileComponent(OperatePdfPanelData data) {
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/dragFileArea.fxml");
        DragFileAreaController dragFileAreaController = loadFxmlResult.getController();
        // Clearing before adding makes a repeated reshow replace the component instead of stacking
        // a second one.
        dragFileRoot.getChildren().clear();
        dragFileRoot.getChildren().add(loadFxmlResult.getFxml());
        dragFileAreaController.reshow(data.getDragFilesInitData());
    }

    private void loadOperateFileComponent(OperatePdfPanelData data) {
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml(data.getType().getOperatePanel());
        parameterRoot.getChildren().clear();
        parameterRoot.getChildren().add(loadFxmlResult.getFxml());
        // The FXML of every operation type must declare a controller implementing
        // BaseController<OperateData>, since the result is used as one.
        BaseController<OperateData> controller = loadFxmlResult.getController();

        // A fresh OperateData is built on each load, wrapping the panel's own drag-file data.
        OperateData operateData = new OperateData();
        operateData.setDragFilesInitData(data.getDragFilesInitData());
        controller.reshow(operateData);
    }
}
