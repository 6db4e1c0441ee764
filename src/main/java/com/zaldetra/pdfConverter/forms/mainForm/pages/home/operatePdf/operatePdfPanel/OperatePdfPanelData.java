/*
 * Holds the settings of the operation panel: which operation it shows and the drag-file data
 * shared with its components. OperatePdfPanelController reads the type to choose the parameter
 * FXML to load and to decide whether a drag area is shown.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.data.IData;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;

public class OperatePdfPanelData implements IData {
    /**
     * Each constant pairs a number with the classpath location of its FXML panel. Enum constants
     * are single shared instances, so the setters change that value for every user of the
     * constant.
     */
    public static enum Type {
        MERGE(0, "/fxmls/page/home/operatePdf/mergeParams.fxml"),
        SPLIT(1, "/fxmls/page/home/operatePdf/splitParams.fxml"),
        COMPRESS(2, "/fxmls/page/home/operatePdf/compressParams.fxml"),
        SET_BACKGROUND(3, "/fxmls/page/home/operatePdf/setBackgroundParams.fxml"),
        ADD_MERCURY(4, "/fxmls/page/home/operatePdf/addWatermarkParams.fxml"),
        ENCRYPT(5, "/fxmls/page/home/operatePdf/encryptParams.fxml"),
        REMOVE_PASSWORD(6, "/fxmls/page/home/operatePdf/removePasswordParams.fxml"),
        /**
         * DIVISION loads a whole panel rather than a parameter form, and the controller shows no
         * drag area for it.
         */
        DIVISION(7, "/fxmls/page/home/operatePdf/divisionPdfPanel.fxml");

        private int type;
        private String operatePanel;

        Type(int type, String operatePanel) {
            this.type = type;
            this.operatePanel = operatePanel;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getOperatePanel() {
            return operatePanel;
        }

        public void setOperatePanel(String operatePanel) {
            this.operatePanel = operatePanel;
        }
    }

    /**
     * Defaults to MERGE, so a panel whose type is never set loads the merge parameters.
     */
    private Type type = Type.MERGE;
    private DragFilesInitData dragFilesInitData;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public DragFilesInitData getDragFilesInitData() {
        return dragFilesInitData;
    }

    public void setDragFilesInitData(DragFilesInitData dragFilesInitData) {
        this.dragFilesInitData = dragFilesInitData;
    }

}
