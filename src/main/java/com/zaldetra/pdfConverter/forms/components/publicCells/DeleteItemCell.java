/*
 * Table cell that shows a red delete button, which removes its row's item from the table's item
 * list. A status listener disables the button while the row's status is RUNING and enables it for
 * any other status. The cell keeps the entity and listener of its last update, so a recycled cell
 * moves its single listener to the new row.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.paint.Color;

public class DeleteItemCell<T extends  BaseCellEntity,E> extends TableCell<T, E> {
      ItemStatePropertyChanged itemStatePropertyChanged = null;
      /**
       * The row that listener was added to; a reused cell removes it from there.
       */
      BaseCellEntity listenedEntity = null;


    @Override
    protected void updateItem(E item, boolean empty) {
        super.updateItem(item, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            setAlignment(Pos.CENTER);
            // A fresh button is made on every update. The listener created below is bound to this
            // button only.
            SvgButton delBtn = new SvgButton("M752.489 1023.989h-480.9c-83.3 0-151.1-63.8-151.1-142.3v-670.9c0-16.6 13.4-30.1 30.1-30.1 16.6 0 30.1 13.4 30.1 30.1v670.9c0 45.2 40.8 82.1 90.8 82.1h480.8c50.1 0 90.8-36.8 90.8-82.1v-318.1c0-16.6 13.4-30.1 30.1-30.1 16.6 0 30.1 13.4 30.1 30.1v318.1c0.3 78.5-67.4 142.3-150.8 142.3z m120.9-694.9c-16.6 0-30.1-13.4-30.1-30.1v-88.2c0-16.6 13.4-30.1 30.1-30.1 16.6 0 30.1 13.4 30.1 30.1v88.2c0.1 16.7-13.3 30.1-30.1 30.1zM963.889 210.789h-903.6c-16.6 0-30.1-13.4-30.1-30.1s13.4-30.1 30.1-30.1h903.5c16.6 0 30.1 13.4 30.1 30.1s-13.4 30.1-30 30.1zM512.089 210.789c-33.2 0-60.2-27-60.2-60.2v-90.3c0-33.2 27-60.2 60.2-60.2s60.2 26.9 60.2 60.1v90.3c0 33.3-27 60.3-60.2 60.3zM361.489 873.289c-16.6 0-30.1-13.4-30.1-30.1v-542.1c0-16.6 13.4-30.1 30.1-30.1 16.6 0 30.1 13.4 30.1 30.1v542.1c0 16.7-13.5 30.1-30.1 30.1zM662.589 873.289c-16.6 0-30.1-13.4-30.1-30.1v-542.1c0-16.6 13.4-30.1 30.1-30.1 16.6 0 30.1 13.4 30.1 30.1v542.1c0.1 16.7-13.4 30.1-30.1 30.1z","删除");
            T entity = getTableRow().getItem();
            // With no row entity, the button is still shown, but no listener is attached to it.
            if(entity != null){
                // 同一个对象,重复添加同一个属性监听,造成多次调用 changed
                // 对itemStatePropertyChanged的监听进行remove操作.再add
                // 需要在外部保存同一个实例 进行remove.
                if(itemStatePropertyChanged != null){
                    listenedEntity.itemStatusObjectPropertyProperty()
                          .removeListener(itemStatePropertyChanged);
                }
                // The button starts enabled whatever the current status. Only a later status
                // change can disable it.
                itemStatePropertyChanged = new ItemStatePropertyChanged(delBtn);
                listenedEntity = entity;
                entity.itemStatusObjectPropertyProperty()
                        .addListener(itemStatePropertyChanged);
            }
            delBtn.scale(0.5);
            delBtn.setFill(Color.RED);

            setGraphic(delBtn);

            delBtn.setOnAction(event -> {
                // The item is read from the row at click time, so the click removes whatever that
                // row holds then.
                getTableView().getItems().remove(getTableRow().getItem());
            });
        }
    }

    public static class ItemStatePropertyChanged implements ChangeListener<ItemStatus> {

        private final Button button;


        public ItemStatePropertyChanged(Button button) {
            this.button = button;
        }

        @Override
        public void changed(ObservableValue<? extends ItemStatus> observableValue, ItemStatus oldStatus, ItemStatus newStatus) {
               // Disabled only for RUNING. A change to any other status, including an error
               // status, enables it again.
               button.setDisable(newStatus == ItemStatus.RUNING);
        }
    }
}
