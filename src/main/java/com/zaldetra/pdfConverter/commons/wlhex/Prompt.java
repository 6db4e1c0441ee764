/*
 * Shows JavaFX Dialog prompts that share a 360x230 size and a notice title. The first three build
 * on the main stage's scene from Main.getMain(), so the main window must already exist; only the
 * last overload takes its own scene and handler. Choosing the right button either dispatches the
 * ShowBuyVipForm event through EventManager or opens the login form, and the left button does
 * nothing.
 */
package com.zaldetra.pdfConverter.commons.wlhex;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.components.dialog.IDialogEvent;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import javafx.scene.Scene;

public class Prompt {
    public static void activationVIP(){
        Dialog.builder(Main.getMain().getStage().getScene())
                .setTitle("提示").setHeight(230).setWidth(360).setContent("该功能仅对VIP会员开放!是否前往激活界面?")
                .setRightBtnStr("是").setLeftBtnStr("否").setDialogEvent(new IDialogEvent() {
            @Override
            public void onEvent(EDialogEvent eventTag) {
                if(eventTag == EDialogEvent.RIGHT){
                    EventManager.dispatchEvent("ShowBuyVipForm",null);
                }
            }
        }).show();
    }

    public static void gotoLoginPage(String msg){
        Dialog.builder(Main.getMain().getStage().getScene())
                .setTitle("提示").setHeight(230).setWidth(360).setContent(msg)
                .setRightBtnStr("是").setLeftBtnStr("否").setDialogEvent(new IDialogEvent() {
            @Override
            public void onEvent(EDialogEvent eventTag) {
                if(eventTag == EDialogEvent.RIGHT){
                    Main.getMain().showLoginForm();
                }
            }
        }).show();
    }
    /**
     * No button labels or handler are set here, so no action follows the dialog.
     */
    public static void prompt(String msg){
        Dialog.builder(Main.getMain().getStage().getScene())
                .setTitle("提示").setHeight(230).setWidth(360).setContent(msg)
                .show();
    }
    /**
     * The caller supplies the scene, so this overload can be used on windows other than the main
     * stage.
     */
    public static void prompt(String msg,IDialogEvent event,Scene scene){
        Dialog.builder(scene)
                .setTitle("提示").setHeight(230).setWidth(360)
                .setDialogEvent(event)
                .setContent(msg)
                .show();
    }

}
