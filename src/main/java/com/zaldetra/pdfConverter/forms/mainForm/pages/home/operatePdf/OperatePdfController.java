/*
 * Builds the left-hand menu of PDF operations and swaps the matching panel into operateRoot when a
 * menu button is clicked. Each of the eight buttons gets a fixed index from 0 to 7.
 * SwitchMenuClick uses that index to check the VIP limit, to highlight the button through its CSS
 * id and to call loadPanel. loadPanel loads a panel from FXML the first time an index is shown and
 * keeps it in operateList, so later clicks reattach the same node with its state intact.
 * initialize must run init before anything else, because operateList needs its slots before
 * loadPanel can read or write them.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf;

import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.data.VoidIData;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.OperatePdfPanelController;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.OperatePdfPanelData;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class OperatePdfController implements BaseController<VoidIData> {
    private static final Logger logger = Logger.getLogger(OperatePdfController.class);
    public Button mergeBtn;
    public Button splitBtn;
    public Button compressBtn;
    public Button setBackgroundBtn;
    public Button addMercuryBtn;
    public Button removePasswordBtn;

    public Button encryptBtn;
    public Button divisionBtn;

    public StackPane operateRoot;

    @Override
    public void reshow(VoidIData data) {
    }

    /**
     * Holds the menu buttons in index order, so that position i is the button whose handler was
     * built with index i.
     */
    private final List<Button> menuBtnList = new ArrayList<>();
    // 缓存切页后加载的页面
    private final List<LoadFxmlResult> operateList = new ArrayList<>();

    public void initialize(URL url, ResourceBundle resourceBundle) {
        // 初始化按钮事件
        init(mergeBtn, splitBtn, compressBtn, setBackgroundBtn, addMercuryBtn, encryptBtn, removePasswordBtn, divisionBtn);
        // The merge button's handler runs with index 0. Index 0 passes the VIP check, and
        // activationIndex is still -1, so merge is highlighted and its panel is loaded. The
        // loadPanel(0) call that follows then finds the slot filled and reattaches the cached
        // node.
        mergeBtn.fireEvent(new ActionEvent());
        loadPanel(0);
    }

    /**
     * Registers the buttons and gives each one a handler that carries its array position. It then
     * fills operateList with one null per button, so every index that loadPanel later gets or sets
     * is in range.
     */
    private void init(Button... nodes) {
        menuBtnList.addAll(Arrays.asList(nodes));
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].setOnAction(new SwitchMenuClick(i, nodes[i]));
        }
        for (int i = 0; i < menuBtnList.size(); i++) {
            operateList.add(null);
        }
    }

    /**
     * Handles a click on one menu button. Its index and node are fixed when the handler is built
     * in init.
     */
    class SwitchMenuClick implements EventHandler<ActionEvent> {
        private final int index;
        private final Node node;

        public SwitchMenuClick(int index, Node node) {
            this.index = index;
            this.node = node;
        }

        @Override
        public void handle(ActionEvent actionEvent) {
            // 判断用户限制
            if (!WlhexUserUtils.isVip() && index > 2) {
                Prompt.activationVIP();
                return;
            }

            // 当前已激活则不处理
            if (activationIndex == index) return;

            // Sets the shared CSS id on the clicked button only and clears it on all the others,
            // so exactly one button looks active.
            for (Button menuBtn : menuBtnList) {
                if (menuBtn.equals(node)) {
                    menuBtn.setId("operateBtn-activation");
                } else {
                    menuBtn.setId("");
                }
            }
            // 如果已经缓存,替换容器内视图
            loadPanel(index);
            // activationIndex is updated only after the panel is in place. A click blocked by the
            // VIP check never reaches this line, so the same button can still be tried again
            // later.
            activationIndex = index;
        }
    }

    /**
     * -1 means that no panel has been shown yet, so the first click on any index passes the
     * same-index check.
     */
    private int activationIndex = -1;

    // 如果没有缓存,则加载操作面板.
    private void loadPanel(int index) {
        OperatePdfPanelData.Type type = intToOperateType(index);

        // Division uses its own FXML and controller. It gets reshow(null) instead of
        // OperatePdfPanelData and is pinned to the top-left with no margin.
        if (type == OperatePdfPanelData.Type.DIVISION) {
            if (operateList.get(index) == null) {
                LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/divisionPdf.fxml");
                operateList.set(index, loadFxmlResult);
                operateRoot.getChildren().clear();
                Parent node = loadFxmlResult.getFxml();
                operateRoot.getChildren().add(node);
                StackPane.setMargin(node, new Insets(0, 0, 0, 0));
                StackPane.setAlignment(node, Pos.TOP_LEFT);
                ((BaseController<?>) operateList.get(index).getController()).reshow(null);
            } else {
                // Cached panels are only reattached, and reshow is not called again, so their
                // table rows and settings stay as they were.
                operateRoot.getChildren().clear();
                operateRoot.getChildren().add(operateList.get(index).getFxml());
            }
        } else {
            // All other operations share operatePdfPanel.fxml, but each index loads its own
            // instance. Each instance gets its own type and drag-file settings through reshow.
            if (operateList.get(index) == null) {
                LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/operatePdf/operatePdfPanel.fxml");
                operateList.set(index, loadFxmlResult);
                operateRoot.getChildren().clear();
                operateRoot.getChildren().add(loadFxmlResult.getFxml());
                OperatePdfPanelData data = new OperatePdfPanelData();
                data.setType(type);

                DragFilesInitData dragFilesInitData = getDragFileInitDataByType(type);
                data.setDragFilesInitData(dragFilesInitData);
                ((OperatePdfPanelController) operateList.get(index).getController()).reshow(data);
            } else {
                operateRoot.getChildren().clear();
                operateRoot.getChildren().add(operateList.get(index).getFxml());
            }
        }
    }

    // 将int->类型
    private OperatePdfPanelData.Type intToOperateType(int index) {
        // The default case returns MERGE and is reached only by an index outside 0 to 7.
        switch (index) {
            case 0:
                return OperatePdfPanelData.Type.MERGE;
            case 1:
                return OperatePdfPanelData.Type.SPLIT;
            case 2:
                return OperatePdfPanelData.Type.COMPRESS;
            case 3:
                return OperatePdfPanelData.Type.SET_BACKGROUND;
            case 4:
                return OperatePdfPanelData.Type.ADD_MERCURY;
            case 5:
                return OperatePdfPanelData.Type.ENCRYPT;
            case 6:
                return OperatePdfPanelData.Type.REMOVE_PASSWORD;
            case 7:
                return OperatePdfPanelData.Type.DIVISION;
            default:
                return OperatePdfPanelData.Type.MERGE;
        }
    }

    // 根据类型获取dragFileInitData
    private DragFilesInitData getDragFileInitDataByType(OperatePdfPanelData.Type type) {
        // Every panel built here accepts PDF as its only file type.
        DragFilesInitData dragFilesInitData = new DragFilesInitData();
        List<DocFileType> docFileTypeList = new ArrayList<>();
        docFileTypeList.add(DocFileType.PDF);
        dragFilesInitData.setDestDocFileTypes(docFileTypeList);

        // Only REMOVE_PASSWORD sets a hint text here; every other type leaves the hint unset.
        switch (type) {
            case REMOVE_PASSWORD:
                dragFilesInitData.setHintUserText("*提示:请添加待处理的文档\t\t注:本程序不提供密码破解功能,只能使用用户输入的密码生成没有密码的PDF文件");
                break;
            default:
                break;
        }
        return dragFilesInitData;
    }
}
