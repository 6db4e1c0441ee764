/*
 * Drives activation, the bind dialog and the buy window of the shared program against the local
 * StandInServer, up to a paid order. Actions that open modal windows are started with later, and
 * the windows are then found by title through window. The bind and buy flows request a code from
 * the server, read it back and enter it. QR images are decoded with ImageUtils to follow what the
 * buy window shows. After each test every extra stage is closed, so the next test starts from the
 * main window alone.
 */
package com.zaldetra.pdfConverter.forms.mainForm;

import static com.zaldetra.pdfConverter.FxTest.fx;
import static com.zaldetra.pdfConverter.FxTest.later;
import static com.zaldetra.pdfConverter.FxTest.run;
import static com.zaldetra.pdfConverter.FxTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.pdfConverter.FxTest;
import com.zaldetra.pdfConverter.TestFiles;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ImageUtils;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.components.expandControl.setMenuItem.SetMenuItem;

import java.util.ArrayList;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Activation, the buy window and e-mail binding, against the licence and billing
 * stand-ins.
 */
class VipAndBindingTest {
    private Main main;

    @BeforeEach
    void start() throws Exception {
        main = FxTest.app();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Copies the window list first, since closing stages changes it during the loop.
        run(() -> new ArrayList<>(Window.getWindows()).stream()
                .filter(w -> w instanceof Stage && w != main.getStage()).forEach(w -> ((Stage) w).close()));
    }

    /**
     * A user without an account on the main form, as after skipping the login.
     */
    private void signedOutMainForm() throws Exception {
        // Signed out, with the main form shown directly, as skipping the login would leave it.
        TestFiles.signOut();
        run(() -> main.showMainForm());
    }

    private Node node(String id) {
        return main.getStage().getScene().lookup("#" + id);
    }

    private static Node node(Stage stage, String id) {
        return stage.getScene().lookup("#" + id);
    }

    private static Stage window(String title) throws Exception {
        // Waits for a showing stage with exactly this title, then fetches it on the FX thread.
        waitUntil(title, () -> Window.getWindows().stream()
                .anyMatch(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())));
        return fx(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())).findFirst().get());
    }

    private static String dialogText(Scene scene) {
        Label content = (Label) scene.lookup("#content");
        // Empty when no dialog is showing in that scene.
        return content == null ? "" : content.getText();
    }

    /**
     * Requests a code in the bind dialog and returns the one the stand-in issued.
     */
    private static String requestCode(Stage dialog, String address) throws Exception {
        run(() -> {
            ((TextField) node(dialog, "emailField")).setText(address);
            ((Button) node(dialog, "getVefBtn")).fire();
        });
        // The get-code button sends its request asynchronously, so this waits until the server has
        // issued a code.
        waitUntil("code issued", () -> FxTest.serverCode(address) != null);
        return FxTest.serverCode(address);
    }

    private static void enterCode(Stage dialog, String code) throws Exception {
        run(() -> {
            ((TextField) node(dialog, "vefCodeField")).setText(code);
            ((Button) node(dialog, "bindBtn")).fire();
        });
    }

    private static String qrText(ImageView view) {
        try {
            Image image = view.getImage();
            // No image, or an image that cannot be decoded, gives empty text, so waitUntil keeps
            // polling.
            return image == null ? "" : ImageUtils.decodeQrcode(SwingFXUtils.fromFXImage(image, null));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    void activationIsRefusedWithTheServersMessage() throws Exception {
        // Signed in with a VIP date of 0, so the user is not VIP before or after.
        TestFiles.signIn("activate@example.com", 0);
        run(() -> main.showMainForm());
        run(() -> ((Button) node("activationButton")).fire());
        // The server refuses this code; its message appears as a toast and the user stays
        // ordinary.
        run(() -> {
            ((TextField) node("activationCodeText")).setText("ab12cd34");
            ((Button) node("activationBtn")).fire();
        });
        waitUntil("refusal", () -> FxTest.toasts().contains("激活码无效"));
        assertFalse(WlhexUserUtils.isVip());
    }

    @Test
    void activationWithoutABoundAccountOffersTheLoginPage() throws Exception {
        signedOutMainForm();
        run(() -> ((Button) node("activationButton")).fire());
        // An empty code opens no dialog.
        run(() -> ((Button) node("activationBtn")).fire());
        assertEquals("", fx(() -> dialogText(main.getStage().getScene())));
        run(() -> {
            ((TextField) node("activationCodeText")).setText("AB12CD34");
            ((Button) node("activationBtn")).fire();
        });
        // A code with no bound account asks whether to go to binding; confirming opens the login
        // form.
        assertEquals("激活前请需要先绑定邮箱,是否进入绑定界面?", fx(() -> dialogText(main.getStage().getScene())));
        run(() -> ((Button) node("m-btn-activation")).fire());
        assertNotNull(fx(() -> node("userMailField")));
    }

    @Test
    void bindingFromTheUserInfoPageClosesOnlyWithTheRightCode() throws Exception {
        Stage dialog = bindWindowFromTheUserInfoPage();
        String code = requestCode(dialog, "bind@example.com");
        // A wrong code leaves the dialog open with the server's message; the issued code then
        // closes it and updates the account label.
        enterCode(dialog, code.equals("000000") ? "111111" : "000000");
        waitUntil("server message", () -> FxTest.toasts().contains("验证中失败,验证码错误"));
        assertTrue(fx(dialog::isShowing));
        enterCode(dialog, code);
        waitUntil("dialog closed", () -> !dialog.isShowing());
        assertTrue(fx(() -> FxTest.toasts().contains("验证通过")));
        assertEquals("bind@example.com", fx(() -> ((Label) node("accountLabel")).getText()));
    }

    @Test
    void bindingWithoutAnAnswerFromTheServerFreesTheDialog() throws Exception {
        Stage dialog = bindWindowFromTheUserInfoPage();
        String code = requestCode(dialog, "offline@example.com");
        String ownUrl = System.getProperty("api.url");
        try {
            // Port 1 on the local host is unreachable, so the bind request fails; the finally
            // block restores the property even if the wait fails.
            System.setProperty("api.url", "http://127.0.0.1:1/app/api/");
            enterCode(dialog, code);
            waitUntil("network message", () -> FxTest.toasts().contains("网络错误!"));
        } finally {
            System.setProperty("api.url", ownUrl);
        }
        // The loading panel is hidden again after the failure, and the dialog stays open for
        // another try.
        assertFalse(fx(() -> node(dialog, "loadingPanel").isVisible()));
        assertTrue(fx(dialog::isShowing));
    }

    private Stage bindWindowFromTheUserInfoPage() throws Exception {
        signedOutMainForm();
        run(() -> ((Button) node("userInfoButton")).fire());
        // later, not run, because the bind button opens a modal window that would hold run until
        // it closed.
        later(() -> ((Button) node("bindBtn")).fire());
        return window("绑定会员");
    }

    /**
     * Opens the buy window for a user without an account, then binds from it.
     */
    private Stage buyWindowBoundFromIt(String address) throws Exception {
        signedOutMainForm();
        run(() -> ((Button) node("userInfoButton")).fire());
        later(() -> ((Button) node("buyBtn")).fire());
        Stage buy = window("购买会员套餐");
        // Before binding, the buy window asks for an account and disables payment.
        assertEquals("请先绑定邮箱/手机号!", fx(() -> ((Label) node(buy, "operationTipsLabel")).getText()));
        assertTrue(fx(() -> node(buy, "wxPayBtn").isDisable()));
        // Binding from inside the buy window opens the same dialog, found by the same title.
        later(() -> ((Button) node(buy, "bindEmailBtn")).fire());
        Stage dialog = window("绑定会员");
        enterCode(dialog, requestCode(dialog, address));
        waitUntil("dialog closed", () -> !dialog.isShowing());
        return buy;
    }

    @Test
    void theBuyWindowListsThePackagesAndShowsAWeChatCodeForTheDearest() throws Exception {
        Stage buy = buyWindowBoundFromIt("buy@example.com");
        ImageView qr = (ImageView) fx(() -> node(buy, "qrcodeImageview"));
        // Once bound, the buy window shows a pay code.
        waitUntil("WeChat code", () -> qrText(qr).startsWith("weixin://wxpay/bizpayurl?pr="));
        assertEquals("充值账号：buy@example.com", fx(() -> ((Label) node(buy, "emailLabel")).getText()));
        assertEquals("微信扫码支付", fx(() -> ((Label) node(buy, "operationTipsLabel")).getText()));
        FlowPane packages = (FlowPane) fx(() -> node(buy, "setMenuFlow"));
        // Three packages are listed.
        assertEquals(3, (int) fx(() -> packages.getChildren().size()));
        // The package that carries the selected id costs 199.0.
        SetMenuItem selected = (SetMenuItem) fx(() -> node(buy, "set-menu-item-selected"));
        assertEquals(199.0, selected.getSetMenuEntity().getAmount());
    }

    @Test
    void anAlipayOrderPaidThroughTheBillingStandInMakesTheUserVip() throws Exception {
        Stage buy = buyWindowBoundFromIt("pay@example.com");
        ImageView qr = (ImageView) fx(() -> node(buy, "qrcodeImageview"));
        waitUntil("WeChat code", () -> qrText(qr).startsWith("weixin://"));
        // The pay buttons' ids follow the selected mode: the unselected one is "button-normal".
        run(() -> ((Button) node(buy, "button-normal")).fire());
        // Switching the pay mode replaces the code with one that carries an order number.
        waitUntil("scraped Alipay code", () -> qrText(qr).startsWith("standin-alipay://pay?order_ns="));
        // Keeps only the text after order_ns= up to any &, e.g. order_ns=A1&x=2 gives A1.
        String order = fx(() -> qrText(qr)).replaceAll(".*order_ns=([^&]*).*", "$1");
        // The state check polls at once and then every 2.5 s: the order stays unpaid until paid.
        Thread.sleep(1000);
        // After a second of polling an unpaid order there is no dialog and the user is still not
        // VIP.
        assertEquals("", fx(() -> dialogText(buy.getScene())));
        assertFalse(WlhexUserUtils.isVip());
        // Marks the order paid on the server; the next poll then shows success and the user
        // becomes VIP.
        FxTest.pay(order);
        waitUntil("paid", () -> dialogText(buy.getScene()).equals("支付成功!"));
        waitUntil("member", WlhexUserUtils::isVip);
        // Takes the user object before closing, so its replacement by the last refresh can be
        // detected.
        Object member = fx(() -> AppConfig.getConfig().getGetUserInfoBean());
        // Confirming the success dialog closes the buy window.
        run(() -> ((Button) node(buy, "m-btn-activation")).fire());
        assertFalse(fx(buy::isShowing));
        // Resetting the poller refreshes the user info once more: let it land before the next test.
        waitUntil("last refresh", () -> AppConfig.getConfig().getGetUserInfoBean() != member);
    }
}
