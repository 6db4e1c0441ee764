/*
 * Drives the running app's main window through the PDF operation menu. It checks that five
 * operations (background, watermark, encryption, password removal and page cutting) are refused to
 * a signed-out user, and that they produce correct PDFs once a package has been bought. Every test
 * starts signed out, and becomeVip walks the sign-in, order and payment API tasks before any VIP
 * check. Helpers find nodes by id, by button text or by icon tip, drop files onto a panel and wait
 * on row statuses. They also answer file dialogs by mocking every FileChooser built during an
 * action. Each output is read back with PDFBox through its rendered pixels, extracted text,
 * encryption or page count.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf;

import static com.zaldetra.pdfConverter.FxTest.fx;
import static com.zaldetra.pdfConverter.FxTest.run;
import static com.zaldetra.pdfConverter.FxTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.TestFiles;
import com.zaldetra.pdfConverter.apiTasks.GetVefCodeTask;
import com.zaldetra.pdfConverter.apiTasks.LoginTask;
import com.zaldetra.pdfConverter.apiTasks.PayNativeTask;
import com.zaldetra.pdfConverter.apiTasks.SetMenuListTask;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.pdf.PdfEncryptTask;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.components.expandControl.svgButton.SvgButton;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.operatePdf.operatePdfPanel.cellData.BaseCellEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;
import org.mockito.Mockito;

/**
 * The VIP operations of the PDF operation menu, behind the VIP prompt, then after a
 * payment through the billing stand-in.
 */
class VipOperationsTest {
    /**
     * JUnit gives each test its own folder. The operations write next to their sources by default,
     * so outputs such as "a 加背景.pdf" can be looked up by name without clean-up between tests.
     */
    @TempDir
    File dir;
    private Main main;

    /**
     * Runs before every test, so no test inherits a signed-in or VIP user. Tests that need VIP
     * features must call becomeVip themselves.
     */
    @BeforeEach
    void signedOut() throws Exception {
        main = FxTest.app();
        TestFiles.signOut();
    }

    /**
     * Scene.lookup searches from the window's root and gives null when no node carries the id. The
     * save waits below rely on that null through node("content") != null.
     */
    private Node node(String id) {
        return main.getStage().getScene().lookup("#" + id);
    }

    /**
     * Both end states stop the wait, so a failed task does not hang the test. In that case
     * getValue is null, and any getter chained on the result throws.
     */
    private static <T> T value(Service<T> task) throws Exception {
        run(task::start);
        waitUntil("task done", () -> task.getState() == Worker.State.SUCCEEDED || task.getState() == Worker.State.FAILED);
        return fx(task::getValue);
    }

    /**
     * Signs in with an e-mail, orders the first package and pays it through the billing
     * stand-in; the main form's start then refreshes the user.
     */
    private void becomeVip() throws Exception {
        // The steps must run in this order. The code request comes before LoginTask, which is
        // given the code for the same address. The token is stored in AppConfig before the package
        // list and the order are requested.
        String mail = "vip-operations@example.com";
        value(new GetVefCodeTask(mail, SystemInfoUtils.getDeviceId()));
        String token = value(new LoginTask(mail, FxTest.serverCode(mail), SystemInfoUtils.getDeviceId(), null)).getInfo();
        AppConfig.getConfig().setToken(token);
        // get(0) takes the first package listed. An empty list throws IndexOutOfBoundsException
        // here.
        Integer packageId = value(new SetMenuListTask()).get(0).getId();
        FxTest.pay(value(new PayNativeTask(0, packageId, null)).getInfo().getOrderNo());
        run(main::showMainForm);
        // showMainForm does not return a VIP user at once, so the test polls isVip until the
        // refreshed user reports membership.
        waitUntil("VIP", WlhexUserUtils::isVip);
    }

    /**
     * The button showing this text (the operation menu moves its buttons' ids as it switches).
     */
    private static Button button(Node root, String text) throws Exception {
        // Matches only nodes with the style class button whose text is exactly equal.
        // findFirst().get() throws NoSuchElementException when no such button is in the tree under
        // root.
        return fx(() -> (Button) root.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get());
    }

    /**
     * Opens an operation of the PDF operation menu and returns its panel host.
     */
    private Pane open(String operation) throws Exception {
        // The menu button is fired first, and the operation button is then searched in the whole
        // window. The host is read last, so the returned Pane holds whatever panel the operation
        // put there.
        run(() -> ((Button) node("pdfOperateBtn")).fire());
        run(button(main.getStage().getScene().getRoot(), operation)::fire);
        return fx(() -> (Pane) node("operateRoot"));
    }

    @SuppressWarnings("unchecked")
    private static List<BaseCellEntity> rowsAdded(Pane panel, File... files) throws Exception {
        FxTest.drop(panel.lookup("#dragFileArea"), files);
        // This is the table's live items list, not a copy. Waits and later reads therefore see
        // each row's status as the panel updates it.
        List<BaseCellEntity> rows = fx(() -> ((TableView<BaseCellEntity>) panel.lookup("#tableView")).getItems());
        // Rows are loaded once every row has left the NONE status. For example, an encrypted file
        // becomes HAS_PASSWORD and a plain one gets its loaded status.
        waitUntil("rows loaded", () -> rows.stream().noneMatch(row -> row.getItemStatusObjectProperty() == ItemStatus.NONE));
        return rows;
    }

    private static void waitFor(BaseCellEntity row, ItemStatus status) throws Exception {
        waitUntil(status.toString(), () -> row.getItemStatusObjectProperty() == status);
    }

    /**
     * Clicks the icon button with this tip (every icon button carries the id svg-button).
     */
    private static void click(Node root, String tip) {
        // The icon buttons share one id, so the tip is what tells them apart.
        Node node = root.lookupAll("#svg-button").stream().filter(b -> tip.equals(((SvgButton) b).getTip())).findFirst().get();
        // A single primary-button MOUSE_CLICKED with primaryButtonDown and synthesized set and no
        // pick result. It is fired straight at the found node instead of being picked by screen
        // position.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /**
     * Runs an action whose file dialog answers with this file: the desktop's own dialog stands
     * outside the program, so the test answers in its place.
     */
    private static void choosing(File file, Runnable action) throws Exception {
        // Mockito's mocked construction applies only on the thread that opened it. So the mock is
        // opened inside run, on the same thread as the action, and only choosers built while
        // action runs are replaced.
        run(() -> {
            // Deep stubs give mocks instead of null for the chooser's other getters, such as its
            // extension filters. Both the open and the save dialog answer with the same file.
            try (MockedConstruction<FileChooser> dialog = Mockito.mockConstruction(FileChooser.class,
                    Mockito.withSettings().defaultAnswer(Mockito.RETURNS_DEEP_STUBS), (chooser, context) -> {
                        Mockito.when(chooser.showOpenDialog(Mockito.any())).thenReturn(file);
                        Mockito.when(chooser.showSaveDialog(Mockito.any())).thenReturn(file);
                    })) {
                action.run();
            }
        });
    }

    @Test
    void theFiveOperationsShowTheVipPromptToAUserWhoIsNotVip() throws Exception {
        // No becomeVip call here, so the user is still the signed-out one from the @BeforeEach
        // method.
        run(main::showMainForm);
        Pane root = open("合并");
        // Keeps the merge panel node itself. assertSame later proves that neither the refused
        // operation nor a rebuilt merge panel replaced it.
        Node merge = fx(() -> root.getChildren().get(0));
        for (String operation : new String[]{"加背景", "加水印", "加密", "解除密码", "页面切割"}) {
            run(button(main.getStage().getScene().getRoot(), operation)::fire);
            // The prompt's text must appear for every one of the five operations, each read from
            // the label with id content.
            assertEquals("该功能仅对VIP会员开放!是否前往激活界面?", fx(() -> ((Label) node("content")).getText()));
            run(() -> ((Button) node("leftBtn")).fire());
            assertSame(merge, fx(() -> root.getChildren().get(0)));
        }
    }

    @Test
    void backgroundIsDrawnOnEveryPageOfEachFileNextToItsSource() throws Exception {
        becomeVip();
        File image = new File(dir, "bg.png");
        BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D paint = red.createGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 20, 20);
        ImageIO.write(red, "png", image);
        // A second folder shows that each output lands beside its own source, not beside the first
        // file.
        File other = new File(dir, "other");
        other.mkdir();
        Pane panel = open("加背景");
        List<BaseCellEntity> rows = rowsAdded(panel, TestFiles.pdf(dir, "a.pdf", 2), TestFiles.pdf(other, "b.pdf", 1));
        // The image button's open dialog is answered with the red PNG. The hidden hint is then
        // taken as the sign that the image was accepted.
        choosing(image, button(panel, "选择图片")::fire);
        waitUntil("image chosen", () -> !panel.lookup("#hintSelectImage").isVisible());
        run(() -> ((Button) panel.lookup("#setBackgroundBtn")).fire());
        waitFor(rows.get(0), ItemStatus.SUCCESS);
        waitFor(rows.get(1), ItemStatus.SUCCESS);
        for (File output : new File[]{new File(dir, "a 加背景.pdf"), new File(other, "b 加背景.pdf")}) {
            try (PDDocument doc = Loader.loadPDF(output)) {
                for (int i = 0; i < doc.getNumberOfPages(); i++) {
                    // getRGB gives ARGB, so 0xFFFF0000 is opaque pure red. Pixel (2,2) of every
                    // page, rendered at a cheap 10 DPI, must be covered by the background.
                    assertEquals(0xFFFF0000, new PDFRenderer(doc).renderImageWithDPI(i, 10).getRGB(2, 2), output + " page " + i);
                }
            }
        }
    }

    @Test
    void textWatermarkInThePickedColourGoesIntoTheCustomFolder() throws Exception {
        becomeVip();
        File out = new File(dir, "out");
        out.mkdir();
        Pane panel = open("加水印");
        List<BaseCellEntity> rows = rowsAdded(panel, TestFiles.pdf(dir, "a.pdf", 1));
        TextField folder = fx(() -> (TextField) panel.lookup("#customizePathTextField"));
        run(() -> {
            ((TextField) panel.lookup("#textMercuryTextField")).setText("机密文件 DRAFT 2");
            ((ColorPicker) panel.lookup("#textMercuryColorPicker")).setValue(Color.RED);
            ((RadioButton) panel.lookup("#useCustomizePathRadio")).fire();
        });
        // Switching to a custom folder while the field is blank fills in the first file's folder
        // with a trailing "/". For a source in /tmp/x, the field would show /tmp/x/.
        assertEquals(dir.getAbsolutePath() + "/", fx(folder::getText), "a blank custom folder takes the first file's");
        run(() -> folder.setText(out.getAbsolutePath()));
        run(() -> ((Button) panel.lookup("#addMercuryBtn")).fire());
        waitFor(rows.get(0), ItemStatus.SUCCESS);
        try (PDDocument doc = Loader.loadPDF(new File(out, "a 加水印.pdf"))) {
            // All whitespace is removed before matching, so "机密文件 DRAFT 2" is found as
            // "机密文件DRAFT2" however the extractor spaces or breaks the words.
            assertTrue(new PDFTextStripper().getText(doc).replaceAll("\\s", "").contains("机密文件DRAFT2"));
            BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 20);
            boolean red = false;
            for (int x = 0; x < page.getWidth(); x++) {
                for (int y = 0; y < page.getHeight(); y++) {
                    int rgb = page.getRGB(x, y);
                    // A pixel counts as red when red exceeds blue by more than 30 and green equals
                    // blue. Pure red (255,0,0) passes, and so does red blended into white, such as
                    // (255,128,128): 127 > 30 and 128 == 128. White and greys fail.
                    red |= ((rgb >> 16) & 0xFF) - (rgb & 0xFF) > 30 && ((rgb >> 8) & 0xFF) == (rgb & 0xFF);
                }
            }
            assertTrue(red, "red watermark");
        }
    }

    @Test
    void encryptedFileOpensOnlyWithThePassword() throws Exception {
        becomeVip();
        Pane panel = open("加密");
        List<BaseCellEntity> rows = rowsAdded(panel, TestFiles.pdf(dir, "a.pdf", 1));
        TextField folder = fx(() -> (TextField) panel.lookup("#customizePathTextField"));
        // The folder is typed, then the output mode is toggled away and back. The typed path must
        // survive the round trip instead of being refilled from the first file.
        run(() -> {
            ((RadioButton) panel.lookup("#useCustomizePathRadio")).fire();
            folder.setText(dir.getAbsolutePath());
            ((RadioButton) panel.lookup("#useDestPathRadio")).fire();
            ((RadioButton) panel.lookup("#useCustomizePathRadio")).fire();
        });
        assertEquals(dir.getAbsolutePath(), fx(folder::getText), "a typed custom folder stays");
        run(() -> {
            ((TextField) panel.lookup("#inputPasswordTextFiled")).setText("pw1234");
            ((Button) panel.lookup("#encryptBtn")).fire();
        });
        waitFor(rows.get(0), ItemStatus.SUCCESS);
        File encrypted = new File(dir, "a 加密.pdf");
        // Opening without a password must throw. close() runs only if the load unexpectedly
        // succeeds.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(encrypted).close());
        try (PDDocument doc = Loader.loadPDF(encrypted, "pw1234")) {
            assertEquals(1, doc.getNumberOfPages());
        }
        File owned = new File(dir, "owned.pdf");
        // Calls the task directly with a user password and a second password. Opening the output
        // with the second one must grant owner permission.
        assertTrue(value(new PdfEncryptTask(TestFiles.pdf(dir, "b.pdf", 1).getPath(), owned.getPath(), "pw1234", "owner99")));
        try (PDDocument doc = Loader.loadPDF(owned, "owner99")) {
            assertTrue(doc.getCurrentAccessPermission().isOwnerPermission(), "a second password is the owner password");
        }
    }

    @Test
    void removedPasswordOpensWithoutOneAndAWrongOneShowsTheError() throws Exception {
        becomeVip();
        Pane panel = open("解除密码");
        List<BaseCellEntity> rows = rowsAdded(panel, TestFiles.pdf(dir, "locked.pdf", 1, "secret"));
        // Checked right after rowsAdded, which has already waited for the row to leave NONE.
        assertEquals(ItemStatus.HAS_PASSWORD, rows.get(0).getItemStatusObjectProperty());
        TextField password = fx(() -> (TextField) panel.lookup("#inputPasswordTextFiled"));
        Button remove = fx(() -> (Button) panel.lookup("#removePwdBtn"));
        File output = new File(dir, "locked 解除密码.pdf");
        run(() -> {
            password.setText("wrong");
            remove.fire();
        });
        // A wrong password leaves the row at PASSWORD_ERROR and writes nothing. The same row is
        // then run again with the right password, so an errored row can be retried.
        waitFor(rows.get(0), ItemStatus.PASSWORD_ERROR);
        assertFalse(output.exists());
        run(() -> {
            password.setText("secret");
            remove.fire();
        });
        waitFor(rows.get(0), ItemStatus.SUCCESS);
        try (PDDocument doc = Loader.loadPDF(output)) {
            assertFalse(doc.isEncrypted());
        }
    }

    @Test
    void oneVerticalLineCutsAOnePageFileIntoTwoPages() throws Exception {
        becomeVip();
        Pane root = open("页面切割");
        Label state = fx(() -> (Label) root.lookup("#pageViewItemStateLabel"));
        List<String> states = new ArrayList<>();
        // The listener records every text change, not just the last. The label must show "1/1" as
        // the page loads and then the ready text, with nothing else in between.
        run(() -> state.textProperty().addListener((observable, was, now) -> states.add(now)));
        FxTest.drop(fx(() -> root.lookup("#splitPanel")), TestFiles.pdf(dir, "one.pdf", 1));
        // The width check waits until the page image has been laid out before a line is added to
        // it.
        waitUntil("page shown", () -> "就绪".equals(state.getText()) && ((Pane) root.lookup("#imageParent")).getWidth() > 0);
        assertEquals(List.of("1/1", "就绪"), fx(() -> new ArrayList<>(states)), "loaded pages");
        run(() -> click(root, "添加竖线"));
        File cut = new File(dir, "cut.pdf");
        choosing(cut, () -> click(root, "分割并保存"));
        waitUntil("saved", () -> node("content") != null && ((Label) node("content")).getText().startsWith("分割完毕"));
        try (PDDocument doc = Loader.loadPDF(cut)) {
            assertEquals(2, doc.getNumberOfPages());
            // One vertical line splits the page side by side, so both halves keep the source
            // page's height.
            assertEquals(doc.getPage(0).getMediaBox().getHeight(), doc.getPage(1).getMediaBox().getHeight());
        }
    }

    @Test
    void aLineAddedToTheShownPageAfterApplyingToAllPagesIsCut() throws Exception {
        becomeVip();
        Pane root = open("页面切割");
        Label state = fx(() -> (Label) root.lookup("#pageViewItemStateLabel"));
        FxTest.drop(fx(() -> root.lookup("#splitPanel")), TestFiles.pdf(dir, "two.pdf", 2));
        waitUntil("pages shown", () -> "就绪".equals(state.getText()) && ((Pane) root.lookup("#imageParent")).getWidth() > 0);
        run(() -> click(root, "添加竖线"));
        run(() -> click(root, "应用到全部页面"));
        // "是" answers the confirmation shown by applying the line to all pages. The horizontal
        // line that follows goes only on the page that is shown.
        run(button(main.getStage().getScene().getRoot(), "是")::fire);
        run(() -> click(root, "添加横线"));
        File cut = new File(dir, "cut.pdf");
        choosing(cut, () -> click(root, "分割并保存"));
        waitUntil("saved", () -> node("content") != null && ((Label) node("content")).getText().startsWith("分割完毕"));
        try (PDDocument doc = Loader.loadPDF(cut)) {
            // The shown first page has both lines and yields 4 pieces. The second page has only
            // the copied vertical line and yields 2, so 6 in all.
            assertEquals(4 + 2, doc.getNumberOfPages(), "page 1 in four, page 2 in two");
        }
    }

    @Test
    void aFileDroppedWhileAnotherLoadsShowsOnlyItsOwnPages() throws Exception {
        becomeVip();
        Pane root = open("页面切割");
        Label state = fx(() -> (Label) root.lookup("#pageViewItemStateLabel"));
        Node area = fx(() -> root.lookup("#splitPanel"));
        File big = TestFiles.pdf(dir, "big.pdf", 400), two = TestFiles.pdf(dir, "two.pdf", 2);
        FxTest.drop(area, big);
        // A label ending in "/400" means the big file is still loading when the second file is
        // dropped on top of it.
        waitUntil("loading", () -> state.getText().endsWith("/400"));
        FxTest.drop(area, two);
        Pane thumbnails = fx(() -> (Pane) root.lookup("#pagesViewParent"));
        // The wait also ends as soon as more than two thumbnails appear, so leftover pages from
        // the big file fail the test quickly instead of timing out.
        waitUntil("loaded", () -> "就绪".equals(state.getText()) || thumbnails.getChildren().size() > 2);
        // Gives late thumbnails from the abandoned 400-page load time to arrive before counting.
        // Exactly the two pages of two.pdf must remain.
        Thread.sleep(2000);
        assertEquals(2, fx(() -> thumbnails.getChildren().size()));
    }
}
