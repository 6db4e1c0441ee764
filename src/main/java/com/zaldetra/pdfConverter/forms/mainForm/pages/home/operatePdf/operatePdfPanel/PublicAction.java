/*
 * Ties a JavaFX Service's lifecycle to the status shown on a table row. Both runners mark the row
 * RUNING when the service starts, and on success map the service's result to a final row status.
 * Only a successful result sets the output path as the row's browse document. checkOutputPath is a
 * precondition check that callers run before starting tasks; a true result tells them to stop.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel;

import com.zaldetra.pdfConverter.commons.pdf.PdfLoadResult;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import java.io.File;

import javafx.concurrent.Service;

import org.apache.log4j.Logger;

public class PublicAction {
    private static final Logger logger = Logger.getLogger(PublicAction.class);

    /**
     * 检查输出文件夹是否存在,不存在则弹出提示
     */
    public static boolean checkOutputPath(boolean checked,String text){
        // The text is checked only when the default (source folder) option is off; in that case a
        // path that does not exist opens a notice dialog that listens only to its right button.
        if (!checked && !new File(text).exists()) {
            Dialog.builder(Main.getMain().getStage().getScene())
                    .setTitle("提示")
                    .setContent("请设置正确的输出路径!")
                    .setListenEvents(EDialogEvent.RIGHT.getCode())
                    .setWidth(400)
                    .setHeight(200)
                    .show();
            // True means the dialog was shown and the caller must return without starting any
            // task.
            return true;
        }
        return false;
    }

    /**
     * 返回布尔结果的任务
     */
    @SuppressWarnings("unchecked")
    public static void runTaskOfBoolean(BaseCellEntity cellEntity, Service<?> service, String outputFilePath){
        service.setOnRunning(event -> cellEntity.itemStatusObjectPropertyProperty().setValue(ItemStatus.RUNING) );
        service.setOnSucceeded(event -> {
            // The service's value must be a Boolean: a value of another type fails the cast, and a
            // null value fails on unboxing.
            boolean result = (boolean) event.getSource().getValue();
            if(result){
                cellEntity.setBrowseDocument(outputFilePath);
            }
            // The output path was recorded just above only when the result was true, so a FIELD
            // row keeps its previous browse document.
            cellEntity.itemStatusObjectPropertyProperty().setValue(result? ItemStatus.SUCCESS : ItemStatus.FIELD);
        } );
        service.start();
    }


    /**
     * 返回完成状态的任务
     */
    @SuppressWarnings("unchecked")
    public static void runTaskOfItemStatus(BaseCellEntity cellEntity, Service<?> service, String outputFilePath){
        service.setOnRunning(event -> cellEntity.itemStatusObjectPropertyProperty().setValue(ItemStatus.RUNING) );
        service.setOnSucceeded(event -> {
            // The service must produce a PdfLoadResult.STATE; any other value type fails this
            // cast.
            PdfLoadResult.STATE pdfLoadResult = (PdfLoadResult.STATE) event.getSource().getValue();
            logger.info(pdfLoadResult);
            // All three password-related states become PASSWORD_ERROR. Only SUCCESS records the
            // output file as the browse document, and every other state, including null, becomes
            // FIELD.
            if(pdfLoadResult==PdfLoadResult.STATE.REMOVE_PASSWORD_ERROR ||
                    pdfLoadResult==PdfLoadResult.STATE.FAIL_HAS_PASSWORD ||
                    pdfLoadResult==PdfLoadResult.STATE.FAIL_PASSWORD_ERROR
            ){
                cellEntity.setItemStatusObjectProperty(ItemStatus.PASSWORD_ERROR);
            }else{
                if(pdfLoadResult==PdfLoadResult.STATE.SUCCESS){
                    cellEntity.setItemStatusObjectProperty(ItemStatus.SUCCESS);
                    cellEntity.setBrowseDocument(outputFilePath);
                }else{
                    cellEntity.setItemStatusObjectProperty(ItemStatus.FIELD);
                }
            }
        } );
        service.start();
    }
}
