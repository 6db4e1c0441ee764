/*
 * Exercises the PDF conversion panel through its live JavaFX scene, acting as a user would. Each
 * test signs out, shows the main form and opens the panel, then drops PDFs generated in a
 * temporary folder onto the drag area. Each test waits until the new rows reach their status
 * before pressing anything. A conversion starts when a destination type is chosen in the combo box
 * and the row's MakerItemCell button is fired, and results are checked as files written beside the
 * source. All scene access is wrapped in run or fx, and every wait polls with waitUntil instead of
 * sleeping.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.formatConverMake;

import static com.zaldetra.pdfConverter.FxTest.fx;
import static com.zaldetra.pdfConverter.FxTest.run;
import static com.zaldetra.pdfConverter.FxTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.TestFiles;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.components.publicCells.DeleteItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.components.publicCells.MakerItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.SelectPagesCell;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "PDF转换" panel of the home page and its page-selection window.
 */
class FormatConverMakeTest {
    /**
     * JUnit makes a fresh folder for each test, so each generated PDF and each output written
     * beside it belongs only to that test, and the listings of output folders hold nothing else.
     */
    @TempDir
    File dir;
    private Main main;
    private TableView<FormatConverMakeCellItem> table;

    /**
     * signOut runs before showMainForm, so the form comes up without a signed-in user; the table
     * is looked up only after pdfConverBtn is fired, because lookups search whatever the scene
     * holds at that moment.
     */
    @BeforeEach
    void conversionPanel() throws Exception {
        main = FxTest.app();
        TestFiles.signOut();
        run(() -> main.showMainForm());
        run(() -> ((Button) node("pdfConverBtn")).fire());
        table = fx(() -> (TableView<FormatConverMakeCellItem>) node("tableView"));
    }

    /**
     * Searches the whole scene by CSS id and returns the first match, or null when no node has
     * that id.
     */
    private Node node(String id) {
        return main.getStage().getScene().lookup("#" + id);
    }

    /**
     * Takes the last row as the one just added; when a drop is refused, as in
     * aFileAlreadyInTheListIsRefused, this returns the earlier row, and on an empty table get
     * throws.
     */
    private FormatConverMakeCellItem add(File file) throws Exception {
        FxTest.drop(node("dragFileArea"), file);
        return fx(() -> table.getItems().get(table.getItems().size() - 1));
    }

    /**
     * Files that never reach READY, such as locked or over-limit ones, must use add instead, or
     * this waits until waitUntil gives up.
     */
    private FormatConverMakeCellItem ready(File file) throws Exception {
        FormatConverMakeCellItem row = add(file);
        waitUntil("row ready", () -> row.getItemStatusObjectProperty() == ItemStatus.READY);
        return row;
    }

    /**
     * The graphic of the row's cell of that type, as a click reaches it.
     */
    private Button cellButton(Class<?> cellType, FormatConverMakeCellItem row) throws Exception {
        // One-element array, so the lambda can pass out the button it finds while returning only a
        // boolean to waitUntil.
        Button[] found = new Button[1];
        // a row added just now gets its cells at the next layout
        waitUntil("cell for " + row.getFilePath(), () -> {
            // applyCss and layout make the skin build cells for the new row now; without them
            // lookupAll can return no cell for a row added a moment ago.
            table.applyCss();
            table.layout();
            for (Node cell : table.lookupAll(".table-cell")) {
                // Cells are reused between rows, so the match is by the row's item identity and by
                // cell class, not by position.
                if (cellType.isInstance(cell) && ((TableCell<?, ?>) cell).getTableRow().getItem() == row) {
                    found[0] = (Button) ((TableCell<?, ?>) cell).getGraphic();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void start(FormatConverMakeCellItem row, DocFileType type) throws Exception {
        // The combo box is set before the button fires, so the run takes this type; two rows can
        // therefore be started with different types one after another.
        run(() -> ((ComboBox<DocFileType>) node("destTypeComboBox")).setValue(type));
        Button button = cellButton(MakerItemCell.class, row);
        run(button::fire);
    }

    /**
     * Finds a button by its exact visible text among nodes styled .button, and fails the test with
     * AssertionError when there is none.
     */
    private static Button button(Parent root, String text) {
        for (Node button : root.lookupAll(".button")) {
            if (text.equals(((Button) button).getText())) {
                return (Button) button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void click(Node node) {
        // A single primary-button click at 0,0 with no modifier keys, flagged as synthesized and
        // with no pick result, fired straight at the node so that no hit testing picks the target.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    @Test
    void convertsToPngAndDocxNextToTheSource() throws Exception {
        // Both sources have 3 pages. pics.pdf converts to the folder pics holding pics_1.png to
        // pics_3.png, and text.pdf converts to text.docx in the same folder; both rows run at
        // once.
        FormatConverMakeCellItem png = ready(TestFiles.pdf(dir, "pics.pdf", 3));
        FormatConverMakeCellItem docx = ready(TestFiles.pdf(dir, "text.pdf", 3));
        assertEquals(3, png.getPageCount());
        start(png, DocFileType.PNG);
        start(docx, DocFileType.DOCX);
        waitUntil("both done", () -> png.getItemStatusObjectProperty() == ItemStatus.SUCCESS
                && docx.getItemStatusObjectProperty() == ItemStatus.SUCCESS);
        for (int page = 1; page <= 3; page++) {
            assertTrue(new File(dir, "pics/pics_" + page + ".png").isFile());
        }
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(new File(dir, "text.docx")))) {
            String text = new XWPFWordExtractor(doc).getText();
            // The extracted text is passed as the message, so a failure shows what the document
            // actually held.
            assertTrue(text.contains("Page 1") && text.contains("Page 3"), text);
        }
    }

    @Test
    void deleteButtonHasItsTipAndRemovesTheRowAndClearEmptiesTheList() throws Exception {
        // Two rows, so that after deleting one, exactly one is left.
        FormatConverMakeCellItem first = ready(TestFiles.pdf(dir, "one.pdf", 1));
        ready(TestFiles.pdf(dir, "two.pdf", 1));
        Button delete = cellButton(DeleteItemCell.class, first);
        assertEquals("删除", fx(() -> delete.getTooltip().getText()));
        run(delete::fire);
        assertEquals(1, (int) fx(() -> table.getItems().size()));
        assertFalse(fx(() -> table.getItems().contains(first)));
        // The first item of the table's context menu clears the list, but only after the 確定 button
        // of the dialog shown in the main stage's scene is pressed.
        run(() -> table.getContextMenu().getItems().get(0).fire());
        run(() -> button(main.getStage().getScene().getRoot(), "确定").fire());
        assertTrue(fx(() -> table.getItems().isEmpty()));
    }

    @Test
    void chosenPagesAreTheOnlyImagesWritten() throws Exception {
        FormatConverMakeCellItem row = ready(TestFiles.pdf(dir, "pick.pdf", 3));
        Button select = cellButton(SelectPagesCell.class, row);
        // The fire is queued with later instead of waited on with run, so the test thread can go
        // on and poll for the page window while it opens.
        FxTest.later(select::fire);
        waitUntil("page window", () -> pageWindow() != null);
        Stage window = fx(this::pageWindow);
        Label hint = fx(() -> (Label) window.getScene().lookup("#hintLabel"));
        // The tiles are touched only after the hint label reads 共3页, so all three thumbnails are
        // in place.
        waitUntil("thumbnails", () -> "共3页".equals(hint.getText()));
        run(() -> {
            // All pages start out chosen; clicking the middle tile (index 1, page 2) drops it,
            // leaving indexes 0 and 2. These map to the 1-based file names pick_1.png and
            // pick_3.png.
            Node[] tiles = window.getScene().getRoot().lookupAll("#imageView").toArray(new Node[0]);
            assertEquals(3, tiles.length);
            assertNotNull(((ImageView) tiles[1]).getImage());
            click(tiles[1]);
            button(window.getScene().getRoot(), "确定").fire();
        });
        waitUntil("window closed", () -> !window.isShowing());
        assertEquals(Arrays.asList(0, 2), row.getSelectPages());
        // The SelectPagesCell button is looked up again, because its text now reports the number
        // of pages chosen.
        assertEquals("已选择2个页面", cellButton(SelectPagesCell.class, row).getText());
        start(row, DocFileType.PNG);
        waitUntil("done", () -> row.getItemStatusObjectProperty() == ItemStatus.SUCCESS);
        // The folder listing is sorted because File.list gives no order, and it must hold only the
        // two chosen images.
        assertEquals(Arrays.asList("pick_1.png", "pick_3.png"), Arrays.stream(new File(dir, "pick").list()).sorted().toList());
    }

    /**
     * The page window is the showing Stage whose scene has an #imagesPane node; returns null while
     * no such window is open.
     */
    private Stage pageWindow() {
        for (Window window : Window.getWindows()) {
            if (window instanceof Stage && window.isShowing() && window.getScene().lookup("#imagesPane") != null) {
                return (Stage) window;
            }
        }
        return null;
    }

    @Test
    void aConversionThatThrowsShowsTheError() throws Exception {
        // At 300 dpi this poster page needs about 8.4 GB of pixels: rendering it throws
        // OutOfMemoryError out of the task.
        assumeTrue(Runtime.getRuntime().maxMemory() < 8_000_000_000L);
        File poster = new File(dir, "poster.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(11000, 11000)));
            doc.save(poster);
        }
        FormatConverMakeCellItem row = ready(poster);
        start(row, DocFileType.PNG);
        // FIELD is the status the row takes when its conversion throws.
        waitUntil("error shown", () -> row.getItemStatusObjectProperty() == ItemStatus.FIELD);
    }

    @Test
    void aFileAlreadyInTheListIsRefused() throws Exception {
        // The same File is dropped twice, so the second drop matches the first row's path.
        File file = TestFiles.pdf(dir, "twice.pdf", 1);
        add(file);
        add(file);
        assertEquals(1, (int) fx(() -> table.getItems().size()));
    }

    @Test
    void lockedAndOverLimitRowsShowWhyAndDoNotStart() throws Exception {
        // A one-page file locked with "secret" and an 11-page file; for the signed-out user these
        // stop at HAS_PASSWORD and PAGE_LIMIT_NEED_VIP and never reach READY.
        FormatConverMakeCellItem locked = add(TestFiles.pdf(dir, "locked.pdf", 1, "secret"));
        FormatConverMakeCellItem longFile = add(TestFiles.pdf(dir, "long.pdf", 11));
        waitUntil("locked", () -> locked.getItemStatusObjectProperty() == ItemStatus.HAS_PASSWORD);
        waitUntil("over limit", () -> longFile.getItemStatusObjectProperty() == ItemStatus.PAGE_LIMIT_NEED_VIP);
        start(locked, DocFileType.DOCX);
        start(longFile, DocFileType.DOCX);
        // These checks run right after the fire returns, so they rely on a task being created at
        // the moment the button is pressed, if it is created at all.
        assertNull(locked.getTask());
        assertNull(longFile.getTask());
        assertEquals(ItemStatus.HAS_PASSWORD, fx(locked::getItemStatusObjectProperty));
        assertEquals(ItemStatus.PAGE_LIMIT_NEED_VIP, fx(longFile::getItemStatusObjectProperty));
    }
}
