/*
 * Runs rows on the home page's online OCR panel against a StandInServer, with the account the
 * device signs in as. Setup makes a new config and shows the login form until a device token
 * arrives. It then shows the main form until user info with a non-zero id is loaded, so requests
 * carry that user. Lookups are scoped to the panel that holds accuracyOrMultiColCheckbox, so ids
 * shared with other panels cannot match. start fires a row's button and returns the status the row
 * ends in once it leaves RUNING.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.ocrConverMake;

import static com.zaldetra.pdfConverter.FxTest.fx;
import static com.zaldetra.pdfConverter.FxTest.run;
import static com.zaldetra.pdfConverter.FxTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.TestFiles;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.enums.OcrLanguageEnum;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Online OCR on the home page, against the stand-in server, as the device's own user.
 */
class OcrConverMakeTest {
    @TempDir
    File dir;
    private Parent panel;

    @BeforeEach
    void deviceUserOnTheOcrPanel() throws Exception {
        Main main = FxTest.app();
        // The new config starts without a token, so the wait below can only pass once the login
        // form has obtained one.
        AppConfig.createNewConfig();
        run(main::showLoginForm);
        waitUntil("device token", () -> !StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken()));
        run(main::showMainForm);
        // The id stays 0 until the user info reply has been stored.
        waitUntil("user info", () -> AppConfig.getConfig().getGetUserInfoBean().getId() != 0);
        // The grandparent of the checkbox is taken as the panel root; every later lookup searches
        // only under it.
        panel = fx(() -> main.getStage().getScene().lookup("#accuracyOrMultiColCheckbox").getParent().getParent());
    }

    /**
     * Unchecked cast to whatever the caller expects; a node of another type fails with
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String id) {
        return (T) panel.lookup("#" + id);
    }

    private TableView<OcrConverMakeCellItem> table() {
        return node("tableView");
    }

    private OcrConverMakeCellItem add(String name) throws Exception {
        File pdf = TestFiles.pdf(dir, name, 2);
        FxTest.drop(fx(() -> node("dragFileArea")), pdf);
        // The row may not exist yet right after the drop, so its presence is checked before its
        // status.
        waitUntil("row ready", () -> row(pdf) != null && row(pdf).getItemStatusObjectProperty() == ItemStatus.READY);
        return fx(() -> row(pdf));
    }

    /**
     * Rows are matched by the source's absolute path; returns null when no row has it.
     */
    private OcrConverMakeCellItem row(File pdf) {
        return table().getItems().stream().filter(r -> r.getFilePath().equals(pdf.getAbsolutePath())).findFirst().orElse(null);
    }

    /**
     * Clicks the row's button in the 操作 column and waits for the end of the run.
     */
    private ItemStatus start(OcrConverMakeCellItem row) throws Exception {
        waitUntil("start button", () -> button(row) != null);
        // The fire and the status read share one fx call, so RUNING is seen before the run can
        // finish and change it.
        assertEquals(ItemStatus.RUNING, fx(() -> {
            button(row).fire();
            return row.getItemStatusObjectProperty();
        }));
        waitUntil("run ended", () -> row.getItemStatusObjectProperty() != ItemStatus.RUNING);
        return fx(row::getItemStatusObjectProperty);
    }

    /**
     * Only the cell in the column with id makerColumn counts; this returns null until that cell
     * has been created for the row.
     */
    private Button button(OcrConverMakeCellItem row) {
        for (Node n : table().lookupAll(".table-cell")) {
            TableCell<?, ?> cell = (TableCell<?, ?>) n;
            if (cell.getTableRow() != null && cell.getTableRow().getItem() == row && cell.getTableColumn().getId().equals("makerColumn")) {
                return (Button) cell.getGraphic();
            }
        }
        return null;
    }

    @Test
    void ocrToPdfADownloadsTheOutputIntoTheTempFolder() throws Exception {
        // Language and type are set before the row is added, so the run uses English and PDF_A.
        run(() -> ((ComboBox<OcrLanguageEnum>) node("languageComboBox")).setValue(OcrLanguageEnum.ENGLISH));
        run(() -> ((ComboBox<DocFileType>) node("destTypeComboBox")).setValue(DocFileType.PDF_A));
        OcrConverMakeCellItem row = add("scan.pdf");
        assertEquals(ItemStatus.SUCCESS, start(row));
        File output = new File(fx(row::getSaveAsFilePath));
        // The output is written straight into java.io.tmpdir, not beside the source. It is named
        // scan-, then further text, then .pdf. It is deleted at the end because that folder is not
        // the test's TempDir.
        assertEquals(new File(System.getProperty("java.io.tmpdir")), output.getParentFile());
        assertTrue(output.getName().startsWith("scan-") && output.getName().endsWith(".pdf"));
        // The stand-in hands back the uploaded bytes as the output.
        assertArrayEquals(Files.readAllBytes(new File(dir, "scan.pdf").toPath()), Files.readAllBytes(output.toPath()));
        Files.delete(output.toPath());
    }

    @Test
    void aTypeChosenWhileTheRowRunsDoesNotRenameItsOutput() throws Exception {
        run(() -> ((ComboBox<DocFileType>) node("destTypeComboBox")).setValue(DocFileType.PDF_A));
        OcrConverMakeCellItem row = add("typed.pdf");
        waitUntil("start button", () -> button(row) != null);
        // The type is changed in the same fx call as the fire, so it changes while the row is
        // already running; the output must still carry the .pdf name fixed at start.
        run(() -> {
            button(row).fire();
            ((ComboBox<DocFileType>) node("destTypeComboBox")).setValue(DocFileType.DOCX);
        });
        waitUntil("run ended", () -> row.getItemStatusObjectProperty() != ItemStatus.RUNING);
        File output = new File(fx(row::getSaveAsFilePath));
        assertTrue(output.getName().endsWith(".pdf") && output.isFile(), output.getPath());
        Files.delete(output.toPath());
    }

    @Test
    void aSecondReshowKeepsOneSetOfTypesAndLanguages() throws Exception {
        // A second controller is loaded apart from the shown form, so reshow can be called on it
        // directly.
        OcrConverMakeController page = fx(() -> (OcrConverMakeController) JFXFxmlUtils.loadFxml("/fxmls/page/home/ocrConverMake.fxml").getController());
        run(() -> {
            page.reshow(null);
            page.reshow(null);
        });
        // Two calls to reshow must not add items twice: the source types stay at 2 and the
        // languages at one entry per OcrLanguageEnum value.
        assertEquals(2, (int) fx(() -> page.srcTypeComboBox.getItems().size()));
        assertEquals(OcrLanguageEnum.values().length, (int) fx(() -> page.languageComboBox.getItems().size()));
    }

    @Test
    void formulaOcrForAUserWhoIsNotVipShowsThePromptAndAddsNoRow() throws Exception {
        // FORMULA_OCR is chosen before the drop. This account is not VIP, so the drop opens the
        // dialog whose #content label holds the prompt, and no row is added.
        run(() -> ((ComboBox<DocFileType>) node("srcTypeComboBox")).setValue(DocFileType.FORMULA_OCR));
        FxTest.drop(fx(() -> node("dragFileArea")), TestFiles.pdf(dir, "formula.pdf", 1));
        Main main = Main.getMain();
        assertEquals("该功能仅对VIP会员开放!是否前往激活界面?", fx(() -> ((Label) main.getStage().getScene().lookup("#content")).getText()));
        assertTrue(fx(() -> table().getItems().isEmpty()));
    }

    @Test
    void serverRefusalsEndInTheirErrorStates() throws Exception {
        // A row added for ordinary OCR, then started as formula OCR: the server refuses the key.
        OcrConverMakeCellItem vip = add("vip.pdf");
        // The source type is switched after the row reached READY, so the run asks for formula OCR
        // and the server replies with FUNCTION_NEED_VIP.
        run(() -> ((ComboBox<DocFileType>) node("srcTypeComboBox")).setValue(DocFileType.FORMULA_OCR));
        assertEquals(ItemStatus.FUNCTION_NEED_VIP, start(vip));
        // Switched back, so the next rows run as ordinary OCR.
        run(() -> ((ComboBox<DocFileType>) node("srcTypeComboBox")).setValue(DocFileType.OCR));

        // Another storage does not know the upload token.
        String ownHost = System.getProperty("upload.host");
        OcrConverMakeCellItem upload = add("upload.pdf");
        // Port 0 lets the second server take any free port, and getPort reports which one it
        // bound.
        StandInServer other = StandInServer.start(0, AppConfig.CLIENT_VERSION.toString());
        try {
            System.setProperty("upload.host", "127.0.0.1:" + other.getPort());
            assertEquals(ItemStatus.FILE_UPLOAD_ERROR, start(upload));
        } finally {
            System.setProperty("upload.host", ownHost);
            other.stop();
        }

        OcrConverMakeCellItem handle = add("handle.pdf");
        // Processing failure is switched on in the shared server only for this run; finally
        // switches it off, so other tests see normal processing.
        FxTest.server().setProcessingFails(true);
        try {
            assertEquals(ItemStatus.FILE_HANDLE_ERROR, start(handle));
        } finally {
            FxTest.server().setProcessingFails(false);
        }
    }
}
