/*
 * Action-button cell for a table whose column value is an ItemStatus. Each non-empty render builds
 * a new SvgButton, picks its icon path from the status, and hangs the row item on the button so
 * one shared handler can tell which row was clicked. The cell also keeps one
 * DeleteItemCell.ItemStatePropertyChanged listener, built around the current button, on the status
 * property of the row it last rendered, and moves it when the cell is reused for another row.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.TableCell;

import org.apache.log4j.Logger;

/**
 * @Description 表格的 操作单元格
 **/
public class MakerItemCell<T extends BaseCellEntity> extends TableCell<T, ItemStatus> {

    private final static Logger logger = Logger.getLogger(MakerItemCell.class);

    /**
     * Handler supplied by the column owner and shared by every button this cell creates; it finds
     * the row through the button's user data, not through the cell.
     */
    private final EventHandler<ActionEvent> eventEventHandler;

    public MakerItemCell(EventHandler<ActionEvent> eventEventHandler) {
        this.eventEventHandler = eventEventHandler;
    }

    /**
     * 属性变更监听
     */
    private DeleteItemCell.ItemStatePropertyChanged itemStatePropertyChanged;
    /**
     * 监听所在的行
     */
    private BaseCellEntity listenedEntity;

    /**
     * Runs each time the table assigns or reuses this cell, so everything below is rebuilt from
     * scratch on every non-empty call.
     */
    @Override
    protected void updateItem(ItemStatus item, boolean empty) {
        super.updateItem(item, empty);
        // Empty cells clear both text and graphic so a reused cell shows no stale button.
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            SvgButton svgButton = new SvgButton();
            svgButton.scale(0.5);

            // The row item travels with the button, so getUserData() on the event source gives the
            // shared handler the clicked row's entity.
            svgButton.setUserData(getTableRow().getItem());

            svgButton.setOnAction(eventEventHandler);
            // SUCCESS and RUNING each get their own path, READY, NONE and FIELD share one, and
            // every other status falls to the default path.
            switch (item) {
                case SUCCESS:
                    svgButton.svgContentPropertyProperty().setValue("M914.651429 967.826286H74.166857C33.206857 967.826286 0 933.376 0 890.88V120.905143C0 78.262857 33.206857 43.885714 74.166857 43.885714h370.834286a73.142857 73.142857 0 0 1 57.782857 28.745143l69.266286 89.819429c5.12 6.729143 13.019429 10.386286 21.211428 9.728h321.389715c40.96 0 74.166857 34.523429 74.166857 77.019428v102.692572h-49.444572V249.197714a25.234286 25.234286 0 0 0-24.722285-25.6H593.334857a73.142857 73.142857 0 0 1-57.856-28.818285l-69.266286-89.819429a24.356571 24.356571 0 0 0-21.211428-9.728h-370.834286a25.234286 25.234286 0 0 0-24.722286 25.6V890.88c0 14.189714 11.044571 25.673143 24.722286 25.673143h840.484572v51.346286z m12.653714 0H91.282286c-40.96 0.073143-74.313143-34.377143-74.386286-76.8 0-7.533714 1.024-15.067429 3.145143-22.235429l118.637714-436.297143a74.605714 74.605714 0 0 1 71.168-54.930285H1045.942857c40.96-0.146286 74.24 34.304 74.313143 76.8 0 7.533714-1.024 14.994286-3.145143 22.235428l-118.637714 436.297143a74.605714 74.605714 0 0 1-71.168 54.930286zM210.358857 428.836571a24.868571 24.868571 0 0 0-24.722286 18.285715L66.998857 883.419429a26.477714 26.477714 0 0 0 3.949714 23.04c4.681143 6.509714 11.995429 10.24 19.748572 10.24h836.608a24.868571 24.868571 0 0 0 24.722286-18.139429l118.637714-436.297143a26.477714 26.477714 0 0 0-3.949714-23.113143 24.429714 24.429714 0 0 0-19.748572-10.24H210.358857z");
                    break;
                case RUNING:
                    svgButton.svgContentPropertyProperty().setValue("M856 208.7v606.6c0 26.5-21.5 48-48 48H216c-26.5 0-48-21.5-48-48V208.7c0-26.5 21.5-48 48-48h592c26.5 0 48 21.5 48 48z");
                    break;
                case READY:
                case NONE:
                case FIELD:
                    svgButton.svgContentPropertyProperty().setValue("M114.25792 0L1034.24 444.53888v134.92224L114.25792 1024 10.24 965.95968V58.04032L114.25792 0z");
                    break;
                default:
                    svgButton.svgContentPropertyProperty().setValue("M512 36.571429a475.428571 475.428571 0 1 1 0 950.857142 475.428571 475.428571 0 0 1 0-950.857142z m305.590857 228.059428l-552.96 552.96a393.142857 393.142857 0 0 0 552.96-552.96zM512 118.857143a393.142857 393.142857 0 0 0-305.590857 640.512l552.96-552.96A391.533714 391.533714 0 0 0 512 118.857143z");
                    break;
            }

            // With no row item there is nothing to listen to, and any listener already attached is
            // left where it is.
            BaseCellEntity entity = getTableRow().getItem();
            if (entity != null) {
                // Removing the old listener first keeps this cell attached to at most one entity;
                // it relies on listenedEntity having been set together with
                // itemStatePropertyChanged.
                if (itemStatePropertyChanged != null) {
                    listenedEntity.itemStatusObjectPropertyProperty().removeListener(itemStatePropertyChanged);
                }
                // The new listener is built around the button created in this call, because the
                // previous button is about to be replaced.
                itemStatePropertyChanged = new DeleteItemCell.ItemStatePropertyChanged(svgButton);
                listenedEntity = entity;
                entity.itemStatusObjectPropertyProperty().addListener(itemStatePropertyChanged);
            }

            setGraphic(svgButton);
            setAlignment(Pos.CENTER);
        }
    }


}
