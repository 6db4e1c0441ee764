/*
 * Attaches a right-click menu with one clear-list item to a table. Choosing the item opens a
 * confirmation dialog over the main stage, and the right-hand button removes every row whose
 * status is not RUNING. Setting the menu replaces any context menu the table had.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;

// 清空TableView
public class ClearTableviewContextMenu {

    // 创建清空列表方法
    public static void createContextMenu(TableView<? extends BaseCellEntity> tableView){
        ContextMenu contextMenu = new ContextMenu();
        MenuItem clearTableview = new MenuItem("清空列表");
        clearTableview.setOnAction(event -> {
            // An empty table skips the dialog entirely.
            if(tableView.getItems().size() < 1){
                return;
            }
            Dialog.builder(Main.getMain().getStage().getScene())
                    .setTitle("提示")
                    .setContent("确定要清空列表吗?\r\n注:只能清除非处理中项目!")
                    .setWidth(320.0)
                    .setHeight(200.0)
                    .setDialogEvent(eventTag -> {
                        // Only the right button confirms, and any other dialog result leaves the
                        // rows untouched.
                        if(eventTag == EDialogEvent.RIGHT){
                            tableView.getItems()
                                    .removeIf(entity -> entity.getItemStatusObjectProperty() != ItemStatus.RUNING);
                        }
                    }).show();
        });
        contextMenu.getItems().add(clearTableview);
        tableView.setContextMenu(contextMenu);
    }

}
