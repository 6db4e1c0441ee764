/*
 * Drives the login form. On load it relabels the form for rebinding when a stored account exists,
 * wires field listeners, fetches a device token and validates the inputs. Every edit, checkbox
 * toggle and login attempt goes through check(), which sets the status text and enables or
 * disables both buttons. getVefCode requests a code and binds the button text to a shared
 * countdown service. login sends email, code, device id and the stored token, then swaps to the
 * main form through the Main instance given by setApp, so setApp must run before skipLogin or
 * login fires.
 */
package com.zaldetra.pdfConverter.forms.loginForm;

import com.zaldetra.pdfConverter.apiTasks.DeviceInitInfoTask;
import com.zaldetra.pdfConverter.apiTasks.GetVefCodeTask;
import com.zaldetra.pdfConverter.apiTasks.LoginTask;
import com.zaldetra.pdfConverter.commons.RegularUtil;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ResourceBundleUtil;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.components.loading.Loading;
import com.zaldetra.pdfConverter.forms.mainForm.Main;
import com.zaldetra.pdfConverter.responseBean.StringBean;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class LoginController implements Initializable {
	private static final Logger logger = Logger.getLogger(LoginController.class);
	@FXML
	public Text loginStateText;
	@FXML
	public TextField userMailField;
	@FXML
	public TextField vefCodeField;
	@FXML
	public Button getVefCodeBtn;
	@FXML
	public CheckBox protocolCheckBox;
	@FXML
	public Button loginBtn;
	@FXML
	public Text readProtocolText;
	@FXML
	public StackPane loadingContainer;
	@FXML
	public Button skipLoginBtn;
	public Text loginTitleText;
	/**
	 * One countdown service for the form's lifetime, reused by every code request.
	 */
	private final GetVefCodeTimerTask getVefCodeTimerTask = new GetVefCodeTimerTask();
	private Main application;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// ChangeBinding runs before check() so labels are set first, and check() runs last so both
		// buttons start in the state the empty fields imply.
		ChangeBinding();
		initEvent(); //初始化事件
		init(); //初始化
		check(); //数据校验
	}

	/**
	 * Relabels only when stored user info carries an account; with no info or no account the form
	 * keeps its plain login texts.
	 */
	public void ChangeBinding() {
		if (AppConfig.getConfig().getGetUserInfoBean() == null) {
			return;
		}
		if (AppConfig.getConfig().getGetUserInfoBean().getUserAccount() != null) {
			skipLoginBtn.setText("进入主页");
			loginTitleText.setText("账号换绑");
			loginBtn.setText(ResourceBundleUtil.getStringValue("login.panel.ChangeBinding"));
		}
	}

	//初始化事件
	private void initEvent() {
		// Both fields share the listener, so every keystroke in either one re-runs check().
		userMailField.textProperty().addListener(new FieldValueChanged());
		vefCodeField.textProperty().addListener(new FieldValueChanged());
	}

	//输入变化时重新校验
	private class FieldValueChanged implements ChangeListener<String> {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			check();
		}
	}

	//初始化
	private void init() {
		// On status 1, the returned info becomes the app token that LoginTask later sends. A null
		// reply or a failed task only shows a network toast.
		DeviceInitInfoTask deviceInitInfoTask = new DeviceInitInfoTask();
		deviceInitInfoTask.setOnSucceeded(event -> {
			StringBean stringBean = (StringBean) event.getSource().getValue();
			if (stringBean == null) {
				ToastUtil.showToMainApp("初始化失败!请检查网络.");
				return;
			}
			if (stringBean.getStatus() == 1) {
				AppConfig.getConfig().setToken(stringBean.getInfo());
				logger.info("inited");
			} else {
				ToastUtil.showToMainApp(stringBean.getData());
			}
		});
		deviceInitInfoTask.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// A thrown exception only prints its trace and shows the same network toast as a
				// null reply.
				event.getSource().getException().printStackTrace();
				ToastUtil.showToMainApp("初始化失败!请检查网络.");
			}
		});
		deviceInitInfoTask.start();
	}

	@FXML
	public void readProtocolStateChanged(ActionEvent actionEvent) {
		check();
	}

	@FXML
	public void skipLogin(ActionEvent actionEvent) {
		application.showMainForm();
	}

	@FXML
	public void getVefCode(ActionEvent actionEvent) {
		// Sends the field text as typed; check() only enables this button while the text passes
		// the email test.
		GetVefCodeTask getVefCodeTask = new GetVefCodeTask(userMailField.getText(), SystemInfoUtils.getDeviceId());
		getVefCodeTask.setOnSucceeded(event -> {
			StringBean bean = (StringBean) event.getSource().getValue();
			if (bean != null) {
				logger.info(bean.getData());
				// Any status of zero or above counts as accepted, so 0 and 1 both start the
				// countdown.
				if (bean.getStatus() > -1) {
					getVefCodeBtn.setDisable(true);
					// restart() cancels a countdown still running and begins again from sixty.
					getVefCodeTimerTask.restart();
					// While bound, the button text follows the service value and cannot be set
					// directly; the final value is the bare label.
					getVefCodeBtn.textProperty().bind(getVefCodeTimerTask.valueProperty());
					// Replaced on every accepted request, so only one re-enable handler is ever
					// attached.
					getVefCodeTimerTask.setOnSucceeded(event2 -> {
						getVefCodeBtn.setDisable(false);
						getVefCodeTimerTask.stop();
					});
				}
			} else {
				loginStateText.setText("验证码获取失败!请检查网络是否正常.");
				logger.info("getVefCodeTask is return null");
			}
			// Stays disabled while the countdown runs; its succeeded handler enables it again.
			getVefCodeBtn.setDisable(getVefCodeTimerTask.isRunning());
		});
		getVefCodeTask.start();
	}

	/**
	 * Returns true only when email, code and protocol checkbox all pass; the status text and both
	 * buttons are updated as side effects.
	 */
	private boolean check() {
		boolean checkMail = RegularUtil.isEmail(userMailField.getText());
		boolean checkVefCode = RegularUtil.isVefCode(vefCodeField.getText());
		boolean checkProtocol = this.protocolCheckBox.isSelected();
		this.getVefCodeBtn.setDisable(!checkMail);
		try {
			if (checkMail && checkVefCode) {
				if (checkProtocol) {
					this.loginStateText.setText(ResourceBundleUtil.getStringValue("login.panel.checkPass"));
				} else {
					this.loginStateText.setText(ResourceBundleUtil.getStringValue("login.panel.state.hintReadProtocol"));
				}
			} else {
				String state = ResourceBundleUtil.getStringValue("login.panel.state.waitEnter");
				// Builds the waiting hint from parts: with both fields invalid it is waitEnter +
				// Email + And + VefCode; with only the code invalid it is waitEnter + VefCode.
				state = state + (!checkMail ? ResourceBundleUtil.getStringValue("login.panel.state.waitEnterEmail") : "");
				state = state
						+ ((!checkMail && !checkVefCode) ? ResourceBundleUtil.getStringValue("login.panel.state.waitEnterAnd") : "");
				state = state + (!checkVefCode ? ResourceBundleUtil.getStringValue("login.panel.state.waitEnterVefCode") : "");
				this.loginStateText.setText(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The protocol box is required for pass even though a valid email and code already change
		// the status text.
		boolean pass = checkMail && checkVefCode && checkProtocol;
		this.loginBtn.setDisable(!pass);
		return pass;
	}

	public void setApp(Main application) {
		this.application = application;
	}

	@FXML
	public void login(ActionEvent actionEvent) throws IOException {
		// Validates again at click time, so a stale enabled button cannot send bad input.
		if (check()) {
			//进行登陆
			LoginTask loginTask = new LoginTask(userMailField.getText(), vefCodeField.getText(),
					SystemInfoUtils.getDeviceId(), AppConfig.getConfig().getToken());
			// The overlay covers loadingContainer for this task and is closed in the succeeded
			// handler on every path, including a null reply.
			Loading loading = Loading.of(loadingContainer, "登陆中...", loginTask);
			loginTask.setOnSucceeded(event ->{
				StringBean stringBean = (StringBean) event.getSource().getValue();
				if (stringBean != null) {
					if (stringBean.getStatus() == 1) {
						logger.info("login status: " + stringBean.getStatus());
						// The returned token replaces the device-init token before the main form
						// opens.
						AppConfig.getConfig().setToken(stringBean.getInfo());
						//登陆成功 展示主页
						application.showMainForm();
					} else {
						ToastUtil.showToMainApp("登陆失败," + stringBean.getData());
					}
				}
				loading.close();
			});
			loading.show();
		}
	}

	@FXML
	public void toReadProtocol(MouseEvent mouseEvent) throws Exception {
		// Opens the service protocol page in the system browser.
		Desktop.getDesktop().browse(new URI("https://docs.example/service.html"));
	}
}
