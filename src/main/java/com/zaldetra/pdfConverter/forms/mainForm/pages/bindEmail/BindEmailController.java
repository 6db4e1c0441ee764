/*
 * Runs a dialog that binds an email using a verification code. The user can request a code for the
 * entered email and then submit both values. check revalidates on every change to either field: it
 * enables the send-code button for a valid email, enables the bind button only when both values
 * are valid, and shows a hint listing what is still missing. Submitting runs a LoginTask behind a
 * loading overlay. On status 1, it stores the returned token and dispatches UpdateUserInfo with a
 * callback that shows a toast on the owner window and closes this stage. On failure, a toast
 * appears on this stage and only the overlay closes.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.bindEmail;

import com.zaldetra.pdfConverter.apiTasks.GetVefCodeTask;
import com.zaldetra.pdfConverter.apiTasks.LoginTask;
import com.zaldetra.pdfConverter.commons.RegularUtil;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.eventService.VoidCallback;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ResourceBundleUtil;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.data.VoidIData;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.loading.Loading;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class BindEmailController implements BaseController<VoidIData> {

    private static final Logger logger = Logger.getLogger(BindEmailController.class);

    public TextField emailField, vefCodeField;
    public Button getVefBtn, bindBtn;
    public Label hintLabel;
    public AnchorPane root;
    public StackPane loadingPanel;

    /**
     * Window of this dialog, looked up on first use rather than in initialize, because root need
     * not be attached to a scene while the FXML is still loading.
     */
    private Stage stage;

    @Override
    public void reshow(VoidIData data) {

    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        emailField.textProperty().addListener(new FieldValueChanged());
        vefCodeField.textProperty().addListener(new FieldValueChanged());

        bindBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                login();
            }
        });
        getVefBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                getVefCode();
            }
        });

        // Sets button states and the hint to match the initial field contents before any listener
        // has fired.
        check();
    }

    private Stage getStage(){
        if(stage == null){
            stage = (Stage) root.getScene().getWindow();
        }
        return stage;
    }

    private void login(){
        // Validates again rather than relying on the disabled button, which also refreshes the
        // hint.
        if(check()) {
            // Sends the current AppConfig token along with the email, code and device id; on
            // success the returned info replaces that token.
            LoginTask loginTask = new LoginTask(emailField.getText(), vefCodeField.getText(), SystemInfoUtils.getDeviceId(),AppConfig.getConfig().getToken());
            // The succeeded handler is attached before loading.show(). The overlay is closed here
            // on a failed status or no response; on success the whole stage closes.
            Loading loading = Loading.of(loadingPanel,"验证中...",loginTask,Color.web("0000"));
            loginTask.setOnSucceeded(event -> {
                StringBean stringBean = (StringBean) event.getSource().getValue();
                if(stringBean != null){
                    if(stringBean.getStatus() == 1){
                        AppConfig.getConfig().setToken(stringBean.getInfo());

                        // The success toast and the close are left to the callback passed with
                        // UpdateUserInfo. The toast targets the owner window because this stage is
                        // about to close.
                        EventManager.dispatchEvent("UpdateUserInfo", new VoidCallback() {
                            @Override
                            public void handle() {
                                ToastUtil.show(getStage().getOwner(),"验证通过");
                                getStage().close();
                            }
                        });
                    }else{
                        ToastUtil.show(getStage(),"验证中失败,"+stringBean.getData());
                        loading.close();
                    }
                }else{
                    ToastUtil.show(getStage(),"网络错误!");
                    loading.close();
                }
            });
            loading.show();
        }
    }

    /**
     * Relies on check to keep getVefBtn disabled until the email is valid. Status 1 means the code
     * was sent; any other non-null reply shows the server's message, and a null reply is reported
     * as a network error.
     */
    private void getVefCode(){
        GetVefCodeTask getVefCodeTask = new GetVefCodeTask(emailField.getText(),SystemInfoUtils.getDeviceId());
        getVefCodeTask.setOnSucceeded(event -> {
            StringBean stringBean = (StringBean) event.getSource().getValue();
            if(stringBean!=null && stringBean.getStatus() == 1){
                ToastUtil.show(getStage(),"验证码已发送,请注意查看");
            }else if(stringBean != null){
                ToastUtil.show(getStage(),stringBean.getData());
            }else{
                ToastUtil.show(getStage(),"网络错误!");
            }
        });
        getVefCodeTask.start();
    }

    /**
     * Example: a valid email with an invalid code enables getVefBtn, disables bindBtn and builds
     * the hint from waitEnter followed by waitEnterVefCode. With both values invalid, the hint is
     * waitEnter, waitEnterEmail, waitEnterAnd and waitEnterVefCode joined in that order.
     */
    private boolean check(){
        boolean emailValid = RegularUtil.isEmail(emailField.getText());
        boolean vefCodeValid = RegularUtil.isVefCode(vefCodeField.getText());
        getVefBtn.setDisable(!emailValid);
        try {
            if (emailValid && vefCodeValid) {
                hintLabel.setText(ResourceBundleUtil.getStringValue("login.panel.checkPass"));
            } else {
                String hint = ResourceBundleUtil.getStringValue("login.panel.state.waitEnter") +
                        (!emailValid ? ResourceBundleUtil.getStringValue("login.panel.state.waitEnterEmail") : "") +
                        (!emailValid && !vefCodeValid ? ResourceBundleUtil.getStringValue("login.panel.state.waitEnterAnd") : "") +
                        (!vefCodeValid?ResourceBundleUtil.getStringValue("login.panel.state.waitEnterVefCode"):"");
                hintLabel.setText(hint);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        boolean valid =  emailValid && vefCodeValid;
        bindBtn.setDisable(!valid);
        return valid;
    }

    /**
     * One class serves both fields; it does not matter which field changed, because check reads
     * both.
     */
    private class FieldValueChanged implements ChangeListener<String>{

        @Override
        public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
            check();
        }
    }
}
