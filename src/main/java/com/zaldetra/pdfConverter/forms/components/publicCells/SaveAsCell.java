/*
 * Table cell that offers a save-as button for a file path held in the row. The button is enabled
 * only when the row's status is SUCCESS at render time. Clicking it opens a save dialog on the
 * desktop, preset to the source file's name and extension, and copies the source file to the
 * chosen target. A failed copy shows a toast on the main window; a cancelled dialog or a missing
 * source file does nothing.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import java.io.File;
import java.io.IOException;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.stage.FileChooser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * @Description 另存为单元格
 * @see BaseCellEntity
 **/
public class SaveAsCell<T extends BaseCellEntity> extends TableCell<T, String> {
    private final static Logger logger = Logger.getLogger(SaveAsCell.class);

    public SaveAsCell() {
    }

    /**
     * filePath is this column's value, the file to be copied; it is captured by the click handler
     * built below.
     */
    @Override
    protected void updateItem(final String filePath, boolean empty) {
        super.updateItem(filePath, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            // Read before the button is made so the enable check and the early return can use it.
            final BaseCellEntity entity = getTableRow().getItem();
            SvgButton svgButton =
                    new SvgButton("M893.289412 591.209412a34.334118 34.334118 0 0 1 68.72847 0v259.252706a171.791059 171.791059 0 0 1-171.791058 171.791058H171.791059A171.791059 171.791059 0 0 1 0 850.522353V232.026353A171.791059 171.791059 0 0 1 171.791059 60.235294H379.482353a34.334118 34.334118 0 1 1 0 68.668235H171.791059c-56.922353 0-103.062588 46.200471-103.062588 103.122824v618.435765a103.062588 103.062588 0 0 0 103.062588 103.122823h618.435765a103.062588 103.062588 0 0 0 103.122823-103.122823V591.209412z M980.630588 191.367529c11.444706 10.782118 11.444706 28.852706-7.589647 50.416942l-137.33647 111.796705c-15.299765 7.228235-30.539294 7.228235-41.984-3.553882-7.589647-14.456471-7.589647-28.912941 3.794823-39.634823l99.147294-82.944c-26.744471-3.614118-57.163294 0-87.642353 3.614117-61.018353 7.228235-122.096941 21.684706-175.405176 46.863059-141.071059 64.873412-240.218353 187.392-274.492235 378.458353-3.855059 14.456471-19.034353 25.178353-34.334118 21.684706-15.239529-3.674353-26.684235-18.070588-22.889412-32.527059 38.189176-209.016471 148.781176-346.051765 308.826353-418.093176 91.497412-39.634824 186.789647-57.645176 266.842353-57.645177l-57.223529-64.873412c-7.529412-14.456471-7.529412-28.912941 3.915294-39.695058 15.239529-7.228235 30.479059-7.228235 41.923764 3.614117l114.326589 122.578824 0.060235-0.060236z"
                            , "另存为");

            // Without a row item the method returns before setGraphic, so the cell's graphic is
            // not replaced on this call.
            if (entity == null) {
                return;
            }
            // The disabled state is fixed from the status seen during this render, e.g. a row in
            // RUNING gets a disabled button.
            svgButton.setDisable(entity.getItemStatusObjectProperty() != ItemStatus.SUCCESS);

            svgButton.setOnAction(event -> {
                logger.info(filePath);
                // A null path or a file no longer on disk makes the click a no-op with no message.
                if (filePath != null && new File(filePath).exists()) {
                    FileChooser fileChooser = new FileChooser();
                    fileChooser.setTitle("文档另存为");
                    fileChooser.setInitialDirectory(SystemInfoUtils.getDesktopPathF());
                    // For "out/report.docx" the dialog starts as "report.docx", and the filter
                    // below becomes "*.docx".
                    fileChooser.setInitialFileName(FilenameUtils.getName(filePath));

                    FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("文档文件"
                            , "*." + FilenameUtils.getExtension(filePath));
                    fileChooser.getExtensionFilters().add(filter);
                    fileChooser.setSelectedExtensionFilter(filter);

                    // Blocks until the user picks a target or cancels; cancel returns null and
                    // skips the copy.
                    File file = fileChooser.showSaveDialog(Main.getMain().getStage());
                    // Only an IOException from the copy sets this flag, so a successful copy or a
                    // cancelled dialog ends with no toast.
                    boolean hasError = false;
                    if (file != null) {
                        try {
                            FileUtils.copyFile(new File(filePath), file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            hasError = true;
                        }
                    }

                    if (hasError) {
                        ToastUtil.showToMainApp("文件另存为失败!");
                    }
                }
            });
            // Scaling and placement are applied after the handler is wired; the button is shown
            // only when a row item exists.
            svgButton.scale(0.5);

            setAlignment(Pos.CENTER);
            setGraphic(svgButton);
        }
    }

}
