/*
 * Tests the merge, split and compress operations of the PDF操作 panel, with output read back through
 * PDFBox. open signs out, shows the main form, enters the panel and presses the operation's menu
 * button by its text. A test can call open more than once to change operation. add drops files and
 * waits until the table's list of statuses equals the expected list in row order. inRow and find
 * reach controls inside a given row by climbing from any node to its TableCell and comparing the
 * cell's row index. pages returns the text of each page in order.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf;

import static com.zaldetra.pdfConverter.FxTest.fx;
import static com.zaldetra.pdfConverter.FxTest.run;
import static com.zaldetra.pdfConverter.FxTest.waitUntil;
import static com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus.HAS_PASSWORD;
import static com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus.READY;
import static com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.TestFiles;
import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merge, split and compress in the "PDF操作" panel, with files dropped on its drag area.
 */
class OperatePdfTest {
    @TempDir
    File dir;
    private Main main;
    private Parent panel;
    private TableView<BaseCellEntity> table;

    /** The home page's "PDF操作" button, then the operation's menu button. */
    @SuppressWarnings("unchecked")
    private void open(String operation) throws Exception {
        // The operation buttons are the children of the top node of the BorderPane around
        // #operateRoot; the first whose text equals the operation is fired, and get throws when
        // none matches.
        main = FxTest.app();
        TestFiles.signOut();
        run(() -> main.showMainForm());
        run(() -> ((Button) main.getStage().getScene().lookup("#pdfOperateBtn")).fire());
        panel = fx(() -> (Parent) main.getStage().getScene().lookup("#operateRoot"));
        run(() -> ((Parent) ((BorderPane) panel.getParent()).getTop()).getChildrenUnmodifiable().stream()
                .map(Button.class::cast).filter(b -> b.getText().equals(operation)).findFirst().get().fire());
        // The table is looked up only after the operation is chosen, inside the operation's own
        // panel.
        table = fx(() -> (TableView<BaseCellEntity>) panel.lookup("#tableView"));
    }

    private void add(List<ItemStatus> loaded, File... files) throws Exception {
        FxTest.drop(fx(() -> panel.lookup("#dragFileArea")), files);
        // The list of statuses must match in length, order and value, so rows must appear in the
        // order the files were dropped.
        waitUntil("rows loaded", () -> statuses().equals(loaded));
    }

    private List<ItemStatus> statuses() {
        return table.getItems().stream().map(BaseCellEntity::getItemStatusObjectProperty).collect(Collectors.toList());
    }

    private void press(String id) throws Exception {
        run(() -> ((Button) panel.lookup("#" + id)).fire());
    }

    /** The first node of a type shown in a table row that passes the test. */
    private <T extends Node> T inRow(Class<T> type, int row, Predicate<T> test) throws Exception {
        waitUntil("row " + row + " shown", () -> find(type, row, test) != null);
        return fx(() -> find(type, row, test));
    }

    private <T extends Node> T find(Class<T> type, int row, Predicate<T> test) {
        // lookupAll("*") visits every node under the table; each is walked up its parents to its
        // TableCell, whose index is the row it shows.
        for (Node node : table.lookupAll("*")) {
            Node cell = node;
            while (cell != null && !(cell instanceof TableCell)) cell = cell.getParent();
            if (type.isInstance(node) && cell != null && ((TableCell<?, ?>) cell).getIndex() == row && test.test(type.cast(node))) {
                return type.cast(node);
            }
        }
        return null;
    }

    /**
     * Page numbers in PDFTextStripper are 1-based, so start and end page set to i extract one page
     * at a time; the text is trimmed.
     */
    private static List<String> pages(File file) throws Exception {
        List<String> texts = new ArrayList<>();
        try (PDDocument doc = Loader.loadPDF(file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                texts.add(stripper.getText(doc).trim());
            }
        }
        return texts;
    }

    @Test
    void mergeJoinsTheRowsInTableOrder() throws Exception {
        open("合并");
        // a.pdf has 2 pages and b.pdf has 3. Moving row 0 down puts b first, so the output is
        // named b-merge.pdf and holds b's 3 pages followed by a's 2.
        add(List.of(READY, READY), TestFiles.pdf(dir, "a.pdf", 2), TestFiles.pdf(dir, "b.pdf", 3));
        // 第一行下移: b 在前
        SvgButton down = inRow(SvgButton.class, 0, b -> "向下".equals(b.getTip()));
        run(down::fire);
        press("mergeBtn");
        waitUntil("merged", () -> statuses().equals(List.of(SUCCESS, SUCCESS)));
        assertEquals(List.of("Page 1", "Page 2", "Page 3", "Page 1", "Page 2"), pages(new File(dir, "b-merge.pdf")));
    }

    @Test
    void mergeLeavesAPasswordProtectedRowOut() throws Exception {
        open("合并");
        // The locked row keeps HAS_PASSWORD and is skipped. The output takes the first row's name,
        // a-merge.pdf, with a's 2 pages followed by b's 3.
        add(List.of(READY, HAS_PASSWORD, READY), TestFiles.pdf(dir, "a.pdf", 2),
                TestFiles.pdf(dir, "locked.pdf", 1, "secret"), TestFiles.pdf(dir, "b.pdf", 3));
        press("mergeBtn");
        // Waiting on the first row alone is enough here, because all three statuses are asserted
        // right after.
        waitUntil("merged", () -> table.getItems().get(0).getItemStatusObjectProperty() == SUCCESS);
        assertEquals(List.of(SUCCESS, HAS_PASSWORD, SUCCESS), fx(this::statuses));
        assertEquals(List.of("Page 1", "Page 2", "Page 1", "Page 2", "Page 3"), pages(new File(dir, "a-merge.pdf")));
    }

    @Test
    void splitEveryTwoPagesAndByRanges() throws Exception {
        open("分割");
        // Both files have 5 pages. Row 0 splits every 2 pages into 1-2, 3-4 and a short 5-5; row 1
        // in mode index 1 splits by the ranges 1 and 3-5.
        add(List.of(READY, READY), TestFiles.pdf(dir, "s.pdf", 5), TestFiles.pdf(dir, "r.pdf", 5));
        TextField count = inRow(TextField.class, 0, f -> true);
        run(() -> count.setText("2"));
        ComboBox<?> mode = inRow(ComboBox.class, 1, c -> true);
        run(() -> mode.getSelectionModel().select(1));
        // The ranges field is told apart from row 1's other text field by having a non-empty
        // prompt text.
        TextField ranges = inRow(TextField.class, 1, f -> !f.getPromptText().isEmpty());
        run(() -> ranges.setText("1;3-5"));
        Predicate<SvgButton> browse = b -> "浏览原文件".equals(b.getTip());
        // Only a WeakReference is kept to the old browse button, so the test itself does not stop
        // it from being collected.
        WeakReference<SvgButton> first = new WeakReference<>(inRow(SvgButton.class, 0, browse));
        press("splitBtn");
        waitUntil("split", () -> statuses().equals(List.of(SUCCESS, SUCCESS)));
        // the output path rebuilds the browse cell; the row keeps no listener on the button replaced
        waitUntil("browse cell rebuilt", () -> find(SvgButton.class, 0, browse) != first.get());
        waitUntil("replaced button let go", () -> {
            // System.gc is only a request, so it is repeated on every poll until the old button
            // has been collected.
            System.gc();
            return first.get() == null;
        });
        // Each split writes into a folder named after its source, with files named by name and
        // page range.
        assertEquals(List.of("s 1-2.pdf", "s 3-4.pdf", "s 5-5.pdf"), names(new File(dir, "s")));
        assertEquals(List.of("Page 3", "Page 4"), pages(new File(dir, "s/s 3-4.pdf")));
        assertEquals(List.of("Page 5"), pages(new File(dir, "s/s 5-5.pdf")));
        assertEquals(List.of("r 1.pdf", "r 3-5.pdf"), names(new File(dir, "r")));
        assertEquals(List.of("Page 3", "Page 4", "Page 5"), pages(new File(dir, "r/r 3-5.pdf")));
    }

    /**
     * Sorted because File.list gives no order; a folder that does not exist makes list return null
     * and the sort throw.
     */
    private static List<String> names(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    void compressWritesEachRowNextToItsOwnFile() throws Exception {
        open("压缩");
        // Two separate folders, so each output, named with the suffix 压缩, proves it was written
        // beside its own source.
        File one = new File(dir, "one"), two = new File(dir, "two");
        one.mkdir();
        two.mkdir();
        add(List.of(READY, READY), TestFiles.pdf(one, "c1.pdf", 2), TestFiles.pdf(two, "c2.pdf", 3));
        press("compressBtn");
        waitUntil("compressed", () -> statuses().equals(List.of(SUCCESS, SUCCESS)));
        // Compression keeps page counts, 2 and 3.
        assertEquals(2, pages(new File(one, "c1 压缩.pdf")).size());
        assertEquals(3, pages(new File(two, "c2 压缩.pdf")).size());
    }

    @Test
    void aMissingCustomFolderShowsThePromptAndRunsNothing() throws Exception {
        // The panel is reopened for each operation, and add expects exactly one READY row each
        // time.
        for (String operation : List.of("压缩", "分割")) {
            open(operation);
            add(List.of(READY), TestFiles.pdf(dir, "m.pdf", 2));
            // The custom path option is chosen, with a folder inside dir that does not exist.
            run(() -> {
                ((RadioButton) panel.lookup("#useCustomizePathRadio")).fire();
                ((TextField) panel.lookup("#customizePathTextField")).setText(new File(dir, "missing").getPath());
            });
            press(operation.equals("压缩") ? "compressBtn" : "splitBtn");
            assertEquals("所选择的输出路径不存在!", fx(() -> ((Label) main.getStage().getScene().lookup("#content")).getText()));
            // The pause gives a run that was started by mistake time to change the status or write
            // a file before the checks; dir must still hold only m.pdf.
            Thread.sleep(500);
            assertEquals(List.of(READY), fx(this::statuses));
            assertEquals(List.of("m.pdf"), names(dir));
        }
        // The missing folder must not have been created by either operation.
        assertFalse(new File(dir, "missing").exists());
    }
}
