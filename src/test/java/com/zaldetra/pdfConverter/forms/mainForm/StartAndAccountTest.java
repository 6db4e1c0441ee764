/*
 * Drives the shared program through start, login and the main window against the local
 * StandInServer. Each test begins signed out on the login form. The helpers look up nodes by id,
 * fill fields and fire buttons on the FX thread, and wait for effects on the server such as an
 * issued code. Tests that send requests first wait for the device token that the program obtains
 * at start.
 */
package com.zaldetra.pdfConverter.forms.mainForm;

import static com.zaldetra.pdfConverter.FxTest.fx;
import static com.zaldetra.pdfConverter.FxTest.run;
import static com.zaldetra.pdfConverter.FxTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.wlhex.UpdateHelper;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.launcherForm.LauncherController;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Start, sign-in, the main window and its tabs, against the stand-in server.
 */
class StartAndAccountTest {
    private Main main;

    @BeforeEach
    void signedOutLoginForm() throws Exception {
        main = FxTest.app();
        // A fresh config before each test, since the one program instance is shared by all of
        // them.
        AppConfig.createNewConfig();
        run(() -> main.showLoginForm());
    }

    private Node node(String id) throws Exception {
        // node runs the lookup on the FX thread and waits for it; node0 looks up directly, for use
        // inside code that already runs there.
        return fx(() -> main.getStage().getScene().lookup("#" + id));
    }

    private void requestCode(String address) throws Exception {
        TextField mail = (TextField) node("userMailField");
        run(() -> mail.setText(address));
        run(() -> ((Button) node0("getVefCodeBtn")).fire());
        // The code button sends its request asynchronously, so this waits until the server has
        // recorded a code.
        waitUntil("code issued", () -> FxTest.serverCode(address) != null);
    }

    private Node node0(String id) {
        return main.getStage().getScene().lookup("#" + id);
    }

    private void logIn(String address, String code) throws Exception {
        // setSelected alone fires no ActionEvent, so one is fired to run the check box's handler
        // before the login button is pressed.
        run(() -> {
            ((TextField) node0("vefCodeField")).setText(code);
            ((CheckBox) node0("protocolCheckBox")).setSelected(true);
            ((CheckBox) node0("protocolCheckBox")).fireEvent(new javafx.event.ActionEvent());
            ((Button) node0("loginBtn")).fire();
        });
    }

    @Test
    void startShowsLoginFormAndStoresTheDeviceToken() throws Exception {
        // At start the login form appears with the app's title and an icon, and a device token is
        // stored once the start-up request returns.
        assertTrue(fx(() -> main.getStage().getTitle()).startsWith(AppConfig.APP_NAME));
        assertFalse(fx(() -> main.getStage().getIcons().isEmpty()));
        assertNotNull(node("userMailField"));
        waitUntil("device token", () -> !StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken()));
    }

    @Test
    void codeButtonFollowsTheAddressAndRequestsACode() throws Exception {
        TextField mail = (TextField) node("userMailField");
        Button button = (Button) node("getVefCodeBtn");
        // An invalid address keeps the code button disabled.
        run(() -> mail.setText("not-an-address"));
        assertTrue(fx(button::isDisable));
        requestCode("code@example.com");
        // Issued codes are six characters long.
        assertEquals(6, FxTest.serverCode("code@example.com").length());
        // The countdown binds the button's text, and the button stays disabled while it runs.
        waitUntil("countdown", () -> button.textProperty().isBound());
        assertTrue(fx(button::isDisable));
    }

    @Test
    void theLauncherOpensTheLoginFormWhenNoUserInfoIsStored() throws Exception {
        waitUntil("device token", () -> !StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken()));
        // With no token and no stored user, LauncherController.setApp replaces the scene with the
        // login form.
        AppConfig.getConfig().setToken("");
        AppConfig.getConfig().setGetUserInfoBean(null);
        Scene before = fx(() -> main.getStage().getScene());
        run(() -> new LauncherController().setApp(main));
        assertNotSame(before, fx(() -> main.getStage().getScene()));
        assertNotNull(node("userMailField"));
    }

    @Test
    void logInWithTheIssuedCodeOpensTheMainForm() throws Exception {
        waitUntil("device token", () -> !StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken()));
        requestCode("login@example.com");
        // Logging in with the issued code opens the main form and stores the account's e-mail.
        logIn("login@example.com", FxTest.serverCode("login@example.com"));
        waitUntil("main form", () -> node0("tabPanel") != null);
        waitUntil("account loaded", () -> "login@example.com".equals(AppConfig.getConfig().getGetUserInfoBean().getEmail()));
    }

    @Test
    void wrongCodeStaysOnTheLoginFormWithTheServersMessage() throws Exception {
        waitUntil("device token", () -> !StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken()));
        requestCode("wrong@example.com");
        String code = FxTest.serverCode("wrong@example.com");
        // Picks a code that is sure to differ from the issued one.
        logIn("wrong@example.com", code.equals("000000") ? "111111" : "000000");
        // A failed login shows a toast that starts with the login-failure prefix, and the window
        // stays on the login form.
        waitUntil("server message", () -> FxTest.toasts().stream().anyMatch(t -> t.startsWith("登陆失败,")));
        assertNotNull(node("userMailField"));
        assertNull(node("tabPanel"));
    }

    @Test
    void skipOpensTheMainFormWhoseSideButtonsSwitchTheTabs() throws Exception {
        run(() -> ((Button) node0("skipLoginBtn")).fire());
        TabPane tabs = (TabPane) node("tabPanel");
        assertNotNull(tabs);
        String[] buttons = {"homeButton", "activationButton", "userInfoButton", "settingButton"};
        // Going from last to first makes every click move the selection, ending with home back at
        // index 0.
        for (int i = buttons.length - 1; i >= 0; i--) {
            Button button = (Button) node(buttons[i]);
            run(button::fire);
            assertEquals(i, (int) fx(() -> tabs.getSelectionModel().getSelectedIndex()));
            for (String other : buttons) {
                // Only the clicked button carries the active style class.
                assertEquals(other.equals(buttons[i]), fx(() -> node0(other).getStyleClass().contains("icon-btn-bg-activation")));
            }
        }
    }

    @Test
    void userInfoPageShowsTheSignedInAccount() throws Exception {
        waitUntil("device token", () -> !StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken()));
        requestCode("info@example.com");
        logIn("info@example.com", FxTest.serverCode("info@example.com"));
        waitUntil("account loaded", () -> "info@example.com".equals(AppConfig.getConfig().getGetUserInfoBean().getEmail()));
        run(() -> ((Button) node0("userInfoButton")).fire());
        assertEquals("info@example.com", fx(() -> ((Label) node0("accountLabel")).getText()));
        // A new account shows the ordinary member status.
        assertEquals("普通用户", fx(() -> ((Label) node0("memberStatusLabel")).getText()));
        // The id label shows the id stored in the config.
        assertEquals(String.valueOf(AppConfig.getConfig().getGetUserInfoBean().getId()), fx(() -> ((Label) node0("userIdLabel")).getText()));
    }

    @Test
    void closingTheMainWindowAsksForConfirmation() throws Exception {
        run(() -> main.showMainForm());
        // The close request is caught: the window stays open and a confirmation dialog's content
        // label appears in its scene.
        run(() -> main.getStage().fireEvent(new WindowEvent(main.getStage(), WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertTrue(fx(() -> main.getStage().isShowing()));
        Label content = (Label) node("content");
        assertEquals("是否要退出程序", fx(content::getText));
    }

    @Test
    void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        String ownUrl = System.getProperty("update.url");
        // The shared server reports the client's own version, so no update is found.
        assertFalse(UpdateHelper.isUpdate());
        // A second server claiming a higher version makes isUpdate true, which shows that the URL
        // is read on each call.
        StandInServer newer = StandInServer.start(0, "9.0.0");
        try {
            System.setProperty("update.url", "http://127.0.0.1:" + newer.getPort() + "/update/upgrade_version.json");
            assertTrue(UpdateHelper.isUpdate());
        } finally {
            // Restores the URL and stops the extra server, so later tests use the shared one.
            System.setProperty("update.url", ownUrl);
            newer.stop();
        }
    }

    @Test
    void choosingTheUpdateOnThisSystemOffersTheDownloadPageAndKeepsRunning() throws Exception {
        // Choosing the update shows a prompt in the main window to open the download page, and the
        // program does not quit.
        run(UpdateHelper::update);
        assertTrue(fx(() -> main.getStage().isShowing()));
        assertTrue(fx(() -> ((Label) node0("content")).getText()).startsWith("有新版是否打开官网下载升级"));
    }
}
