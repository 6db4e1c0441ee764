package com.zaldetra.pdfConverter.forms.launcherForm;

import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

import org.apache.log4j.Logger;

public class LauncherController implements Initializable {
	private static final Logger logger = Logger.getLogger(LauncherController.class);
	private Main app;

	@Override
	public void initialize(URL location, ResourceBundle resources) {}

	public void setApp(Main app) {
		this.app = app;
		init();
	}

	/**
	 * Picks the first form: with no stored token, a known user account goes straight to the main
	 * form, otherwise login (also when no user info is stored). Any stored token always leads to
	 * login.
	 */
	private void init() {
		logger.info("LauncherController");
		//金钥为空
		if (StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken())) {
			if (AppConfig.getConfig().getGetUserInfoBean() != null
					&& AppConfig.getConfig().getGetUserInfoBean().getUserAccount() != null) {
				app.showMainForm();
			} else {
				app.showLoginForm();
			}
		} else {
			app.showLoginForm();
		}
	}
}
