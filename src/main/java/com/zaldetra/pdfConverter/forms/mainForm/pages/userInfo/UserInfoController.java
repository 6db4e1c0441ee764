/*
 * Controls the personal-centre page. reshow reads the cached user info and the bind and VIP state,
 * then fills every label and button text from them. It runs once in initialize, after the FXML
 * fields are injected, and again right after each button dispatches its event.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.userInfo;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ResourceBundleUtil;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.data.VoidIData;
import com.zaldetra.pdfConverter.doo.GetUserInfoResult;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 个人中心: 显示账号、用户ID、会员状态和到期时间
 */
public class UserInfoController implements BaseController<VoidIData> {
    public Label userIdLabel;
    public Label accountLabel;
    public Label memberStatusLabel;
    public Label vipDateLabel;
    public Button bindBtn;
    public Button buyBtn;

    @Override
    public void reshow(VoidIData data) {
        GetUserInfoResult userInfo = AppConfig.getConfig().getGetUserInfoBean();
        boolean isBind = WlhexUserUtils.isBind();
        boolean isVip = WlhexUserUtils.isVip();
        // userInfo is read only when the user is bound or VIP, so for a user who is neither it is
        // never dereferenced.
        userIdLabel.setText(isBind ? String.valueOf(userInfo.getId()) : "-");
        accountLabel.setText(isBind ? userInfo.getUserAccount() : ResourceBundleUtil.getStringValue("userinfo.anchorPane.NotLogged"));
        memberStatusLabel.setText(ResourceBundleUtil.getStringValue(isVip ? "userinfo.anchorPane.Vip" : "userinfo.anchorPane.Ordinary"));
        // The expiry date shows only for a VIP, formatted by WlhexUserUtils.getWholeTime;
        // otherwise a dash is shown.
        vipDateLabel.setText(isVip ? WlhexUserUtils.getWholeTime(userInfo.getVip_expire_date()) : "-");
        bindBtn.setText(ResourceBundleUtil.getStringValue(isBind ? "userinfo.anchorPane.ChangeBinding" : "userinfo.anchorPane.Binding"));
        buyBtn.setText(ResourceBundleUtil.getStringValue(isVip ? "userinfo.anchorPane.renew" : "userinfo.anchorPane.buyVip"));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        reshow(null);
    }

    public void buyVip(ActionEvent actionEvent) {
        // The form opens through the event bus, and reshow runs as soon as dispatchEvent returns.
        EventManager.dispatchEvent("ShowBuyVipForm", null);
        reshow(null);
    }

    public void bindEmail(ActionEvent actionEvent) {
        // Passes the main stage as the event data, unlike buyVip, which sends null.
        EventManager.dispatchEvent("ShowBindEmailForm", Main.getMain().getStage());
        reshow(null);
    }
}
