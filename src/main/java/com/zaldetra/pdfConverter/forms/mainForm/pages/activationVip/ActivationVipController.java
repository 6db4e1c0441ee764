/*
 * Runs the activation page. It filters typed codes and can prefill the field from the system
 * clipboard when the clipboard holds exactly eight ASCII letters or digits, checking on
 * initialization and on every reshow. Activation requires a non-empty code and a bound account.
 * The activation task then runs in the background. On status 1, a follow-up user-info request
 * stores the new token and user info in AppConfig and dispatches ActivationVipSuccess. A toast
 * reports the server's message, or a network failure when no response bean arrives.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.activationVip;

import com.zaldetra.pdfConverter.apiTasks.ActivationVipTask;
import com.zaldetra.pdfConverter.apiTasks.GetUserInfoTask;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.data.VoidIData;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.responseBean.ActivationVipBean;
import com.zaldetra.pdfConverter.responseBean.GetUserInfoBean;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

public class ActivationVipController implements BaseController<VoidIData> {
    private static final Logger logger = Logger.getLogger(ActivationVipController.class);

    public Button activationBtn;
    public TextField activationCodeText;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The listener is attached before initData so that clipboard text written into the field
        // also passes through the filter and is upper-cased.
        initEvent();
        initData();
        initUI();
    }

    @Override
    public void reshow(VoidIData data) {
        initUI();
    }

    private void initEvent(){
        CharTextFieldOnValueChanged charTextFieldOnValueChanged = new CharTextFieldOnValueChanged(activationCodeText);
        activationCodeText.textProperty().addListener(charTextFieldOnValueChanged);
    }

    private void initUI(){
        checkClipboardText();
    }

    private void initData(){
        checkClipboardText();
    }

    public void activationVip(ActionEvent actionEvent) {
        // An empty code does nothing and shows no message.
        if(getKey().isEmpty())return;
        // An unbound account is sent to the binding prompt instead of running the task.
        if(!WlhexUserUtils.isBind()){
            Prompt.gotoLoginPage("激活前请需要先绑定邮箱,是否进入绑定界面?");
            return;
        }
        ActivationVipTask activationVipTask = new ActivationVipTask(getKey());
        activationVipTask.setOnSucceeded(event -> {
            ActivationVipBean activationVipBean = (ActivationVipBean) event.getSource().getValue();
            // A null bean gets the network-failure toast; any non-null bean shows its data as the
            // toast, whatever its status.
            if(activationVipBean != null){
                // Only status 1 triggers the user-info fetch. The toast below is shown right away,
                // before that fetch finishes, because both tasks run in the background.
                if(activationVipBean.getStatus() == 1) {
                    GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
                    getUserInfoTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent workerStateEvent) {
                            GetUserInfoBean getUserInfoBean = (GetUserInfoBean) workerStateEvent.getSource().getValue();
                            // If the refetch yields null, nothing is stored and
                            // ActivationVipSuccess is not dispatched.
                            if(getUserInfoBean != null){
                                AppConfig.getConfig().setToken(getUserInfoBean.getInfo().getToken());
                                AppConfig.getConfig().setGetUserInfoBean(getUserInfoBean.getInfo());
                                EventManager.dispatchEvent("ActivationVipSuccess",null);
                            }
                        }
                    });
                    getUserInfoTask.start();
                }
                ToastUtil.showToMainApp(activationVipBean.getData());
            }else{
                ToastUtil.showToMainApp("激活失败,请检查网络!");
            }
        });
        activationVipTask.start();
    }

    /**
     * Reads the field as the listener left it, so the code sent is the filtered, upper-cased text.
     */
    private String getKey(){
        return activationCodeText.getText();
    }

    public void buyVip(ActionEvent actionEvent) {
        EventManager.dispatchEvent("ShowBuyVipForm", null);
    }

    /**
     * Example: a clipboard holding ab12CD34 passes both checks and is written into the field,
     * where the listener turns it into AB12CD34. A value like ab12-CD3 has length 8 but fails
     * checkContent, and a nine-character string is ignored outright.
     */
    private void checkClipboardText(){
        String clipboardStr = SystemInfoUtils.getSysClipboardText();
        if(clipboardStr.length() == 8) {
            if(checkContent(clipboardStr)){
                activationCodeText.setText(clipboardStr);
            }
        }
    }

    /**
     * Accepts only ASCII letters and digits. An empty string would return true, but the only
     * caller passes eight-character text.
     */
    private boolean checkContent(String text){
        char[] chars = text.toCharArray();
        for (char aChar : chars) {
            if( (aChar >='a' && aChar <='z') || (aChar >= 'A' && aChar <= 'Z') || (aChar >= '0' && aChar <= '9')){

            }else{
                return false;
            }
        }
        return true;
    }

    private static class CharTextFieldOnValueChanged implements ChangeListener<String>{
        private final TextField textField;

        public CharTextFieldOnValueChanged(TextField textField) {
            this.textField = textField;
        }

        @Override
        public void changed(ObservableValue<? extends String> observableValue, String oldVal, String newVal) {
            // Calling setText fires this listener again with the filtered text. The loop stops
            // once filtering returns the text unchanged, because a change listener is not notified
            // when the value stays the same.
            if(newVal.length() > 8){
                textField.setText(StringUtils.getActivationCode(newVal).toUpperCase().substring(0,8));
            }else{
                textField.setText(StringUtils.getActivationCode(newVal).toUpperCase());
            }
        }
    }
}
