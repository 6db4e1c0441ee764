/*
 * Table cell showing a button that opens a page-picker for the row's PDF and reports how many
 * pages are chosen. A click loads showImagesView.fxml, feeds its controller the file path and
 * current selection, and shows it as a window-modal dialog over the main stage. Results come back
 * through EventManager under "SelectPagesCompleteEvent": the observer registered for each row
 * writes the chosen pages into that entity's selectPages property, storing null when every page
 * was chosen.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.eventService.Observer;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;
import com.zaldetra.pdfConverter.forms.showImagesView.SelectPagesEventData;
import com.zaldetra.pdfConverter.forms.showImagesView.ShowImagesViewController;
import com.zaldetra.pdfConverter.forms.showImagesView.ShowImagesViewData;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;

/**
 * @Description 页面选择单元格
 * @see BaseCellEntity
 **/
public class SelectPagesCell<T extends BaseCellEntity> extends TableCell<T, List<Integer>> {

    /**
     * pages is the row's current selection; null or empty means no subset has been picked.
     */
    @Override
    protected void updateItem(List<Integer> pages, boolean empty) {
        super.updateItem(pages, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            String btnContent;
            if (pages == null || pages.size() < 1) {
                btnContent = "页面选择";
            } else {
                // For a list of 3 pages the label reads "已选择3个页面".
                btnContent = "已选择" + pages.size() + "个页面";
            }

            Button selectBtn = new Button(btnContent);
            selectBtn.setId("cell-button");
            selectBtn.setPadding(new Insets(5, 15, 5, 15));

            // The row item is read at click time, not when the button is built, so the dialog
            // opens for the row the cell shows when clicked.
            selectBtn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    loadImagesView(getTableRow().getItem());
                }
            });
            // An observer bound to the row item of this render is registered on every non-empty
            // update.
            EventManager.registerEvent("SelectPagesCompleteEvent", new SelectCompleteEvent(getTableRow().getItem()));
            setGraphic(selectBtn);
            setAlignment(Pos.CENTER);
        }
    }



    /**
     * Builds and shows the picker dialog for one entity; it returns only after the dialog window
     * has closed.
     */
    private void loadImagesView(T entity) {
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/showImagesView.fxml");
        Parent view = loadFxmlResult.getFxml();

        ShowImagesViewController showImagesViewController = loadFxmlResult.getController();
        ShowImagesViewData data = new ShowImagesViewData();
        data.setPdfFilePath(entity.getFilePath());
        // A prior selection is passed on only when the entity has a selectPages property.
        if (entity.selectPagesProperty() != null) {
            data.setSelectPages(entity.getSelectPages());
        }

        Scene scene = new Scene(view);

        Stage stage = new Stage();
        stage.setTitle(FilenameUtils.getName(entity.getFilePath()));
        stage.initOwner(Main.getMain().getStage());
        // Window-modal with the main stage as owner, so the main window takes no input while the
        // picker is open.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setWidth(800);
        stage.setHeight(600);
        stage.setResizable(false);
        stage.setScene(scene);

        // The controller gets its data before the window is shown, so the first frame already
        // reflects the file and selection.
        showImagesViewController.reshow(data);
        stage.showAndWait();
        stage.close();
    }

    /**
     * Inner class so it can use the cell's T; each instance targets the single entity passed to
     * it.
     */
    class SelectCompleteEvent implements Observer {

        private final T entity;

        public SelectCompleteEvent(T entity) {
            this.entity = entity;
        }


        @Override
        public void onEvent(Object data) {
            SelectPagesEventData selectPagesEventData = (SelectPagesEventData) data;
            // Only events whose pdfFileName equals this entity's file path are applied; the field
            // is compared with a path, not a bare name.
            if (selectPagesEventData.getPdfFileName().equals(entity.getFilePath())) {
                // For a 10-page PDF, picking 4 pages stores that list; picking all 10 stores null,
                // which the cell later shows as "页面选择".
                if (selectPagesEventData.getPages().size() != selectPagesEventData.getPdfAllPageCount()) {
                    entity.selectPagesProperty().setValue(selectPagesEventData.getPages());
                } else {
                    entity.selectPagesProperty().setValue(null);
                }
            }
        }
    }

}
