/*
 * Starts the desktop app and swaps forms on one primary stage. main runs a single-instance TCP
 * server, then launches JavaFX; start registers event observers, records the static instance,
 * picks login or main form from the stored token and user info, shows and sizes the stage, then
 * checks for updates. replaceSceneContent loads an FXML file into a new scene on that stage and
 * returns its controller. The static instance and mainController are shared state: getMain and
 * getDialogRoot only work after start, and getDialogRoot after showMainForm too.
 */
package com.zaldetra.pdfConverter.forms.mainForm;

import com.zaldetra.pdfConverter.apiTasks.GetUserInfoTask;
import com.zaldetra.pdfConverter.commons.OsInfoUtil;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.eventService.Observer;
import com.zaldetra.pdfConverter.commons.eventService.VoidCallback;
import com.zaldetra.pdfConverter.commons.fxmlUtils.CloseState;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.commons.systemUtil.SocketTcpServer;
import com.zaldetra.pdfConverter.commons.wlhex.UpdateHelper;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.data.DoublePoint;
import com.zaldetra.pdfConverter.data.StringIData;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.loginForm.LoginController;
import com.zaldetra.pdfConverter.forms.test.TestFxmlController;
import com.zaldetra.pdfConverter.responseBean.GetUserInfoBean;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class Main extends Application {
	/**
	 * Mutable: getWindowMinWidth lowers it to MIN_WIDTH on a narrow screen, and every scene built
	 * afterwards uses the lower value.
	 */
	public static double DEFAULT_SCENE_WIDTH = 1280.0D;
	public static double DEFAULT_SCENE_HEIGHT = 800.0D;
	public static final double MIN_WIDTH = 800.0D;
	public static final double MIN_HEIGHT = 680.0D;
	public static HostServices host;
	/**
	 * Set in start; getMain returns null before that.
	 */
	private static Main main;
	private static final Logger logger = Logger.getLogger(Main.class);
	public static DoublePoint size = null; //主窗口的大小
	private Stage stage;
	public MainController mainController;

	public static void main(String[] args) {
		// A second copy finds the port taken and ends.
		SocketTcpServer.Run(isFailed -> System.exit(0));
		launch(args);
	}

	public Stage getStage() {
		return stage;
	}

	public static Main getMain() {
		return main;
	}

	public void start(Stage primaryStage) {
		// Observers look up Main.getMain() when an event fires, not at registration, so
		// registering before main is set works.
		initEvent(); //事件初始化
		main = this;
		this.stage = primaryStage;
		primaryStage.getIcons().add(new Image(getClass().getResource("/images/icon.png").toExternalForm()));
		primaryStage.setTitle("极度PDF-OCR-Tools    " + AppConfig.CLIENT_VERSION);
		this.stage.initStyle(StageStyle.DECORATED);
		// A blank token with a stored account opens the main form; a blank token without one, or
		// any token, opens login.
		if (StringUtils.isNullOrEmptyOrBlank(AppConfig.getConfig().getToken())) {
			logger.info(AppConfig.getConfig());
			if (AppConfig.getConfig().getGetUserInfoBean() != null
					&& AppConfig.getConfig().getGetUserInfoBean().getUserAccount() != null) {
				showMainForm();
			} else
				showLoginForm();
		} else {
			showLoginForm();
		}
		// The first scene is built with the default size, then the stage is resized: a 1024×768
		// screen gives width 800 and height 680.
		this.stage.show();
		host = getHostServices();
		this.stage.setWidth(getWindowMinWidth(getStage()));
		this.stage.setHeight(getWindowMinHeight(getStage()));
		checkUpdate();
	}

	private void checkUpdate() {
		// Either message leads to the same action: only the right button calls
		// UpdateHelper.update.
		if (UpdateHelper.isUpdate()) {
			Dialog dialog = Dialog.builder(getMain().getStage().getScene());
			dialog.setTitle("提示");
			if (!OsInfoUtil.isWindows()) {
				dialog.setContent("有新版是否打开官网下载升级？最新版本:" + UpdateHelper.remoteVersion);
			} else {
				dialog.setContent("检测到有新版本:(v" + UpdateHelper.remoteVersion + "),是否更新？");
			}
			dialog.setLeftBtnStr("否");
			dialog.setRightBtnStr("是");
			dialog.setTitleBarColor(Color.web("#2081B8"));
			dialog.setTitleContentColor(Color.WHITE);
			dialog.setWidth(360.0D);
			dialog.setHeight(180.0D);
			dialog.setDialogEvent(eventTag -> {
				// The left button and any other event close without action.
				if (eventTag == EDialogEvent.RIGHT) {
					UpdateHelper.update();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Compares against the current default, so once lowered to 800 it stays 800 for the rest of
	 * the run.
	 */
	public static double getWindowMinWidth(Stage stage)
	{
		Screen screen = Screen.getPrimary();
		if (screen.getBounds().getWidth() < DEFAULT_SCENE_WIDTH) {
			DEFAULT_SCENE_WIDTH = MIN_WIDTH;
		}
		return DEFAULT_SCENE_WIDTH;
	}

	public static double getWindowMinHeight(Stage stage)
	{
		Screen screen = Screen.getPrimary();
		if (screen.getBounds().getHeight() < DEFAULT_SCENE_HEIGHT) {
			DEFAULT_SCENE_HEIGHT = MIN_HEIGHT;
		}
		return DEFAULT_SCENE_HEIGHT;
	}

	public static Rectangle2D getWindowRectangle2D(Stage stage)
	{
		return new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
	}

	/**
	 * The caller casts the returned controller, so the FXML's controller type must match; a
	 * mismatch throws and lands in the callers' catch blocks. The close handler is applied again
	 * on every swap, to the same stage.
	 */
	public Initializable replaceSceneContent(String fxml, double width, double height)
			throws Exception
	{
		LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml(fxml);
		Scene scene = new Scene(loadFxmlResult.getFxml(), width, height);
		this.stage.setScene(scene);
		this.stage.sizeToScene();
		CloseState.setStageCloseDefaultEvent(this.stage);
		this.stage.show();
		return loadFxmlResult.getController();
	}

	public void showMainForm()
	{
		try {
			// Kept so getDialogRoot can reach the main form's dialog root.
			this.mainController = ((MainController) replaceSceneContent("/fxmls/main.fxml",
					DEFAULT_SCENE_WIDTH, DEFAULT_SCENE_HEIGHT));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showTestForm()
	{
		try {
			TestFxmlController controller = (TestFxmlController) replaceSceneContent("/fxmls/test.fxml",
					DEFAULT_SCENE_WIDTH, DEFAULT_SCENE_HEIGHT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showLoginForm()
	{
		try {
			LoginController login = (LoginController) replaceSceneContent("/fxmls/login.fxml",
					DEFAULT_SCENE_WIDTH, DEFAULT_SCENE_HEIGHT);
			// Given after loading, so the controller's initialize runs while its application is
			// still null.
			login.setApp(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showLauncherForm()
	{
		Stage stage = new Stage();
		LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/login.fxml");
		Parent node = loadFxmlResult.getFxml();
		Scene scene = new Scene(node);
		stage.setScene(scene);
		stage.initStyle(StageStyle.UNDECORATED);
		// Blocks until this separate undecorated window closes.
		stage.showAndWait();
	}

	private void initEvent()
	{
		// The event data must be a StringIData, passed to the page controller's reshow.
		EventManager.registerEvent("ShowBuyVipForm", new Observer() {
			public void onEvent(Object data) {
				Stage stage = new Stage();
				LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/buyVip.fxml");
				Scene scene = new Scene(loadFxmlResult.getFxml());

				stage.setScene(scene);
				stage.setResizable(false);
				stage.getIcons().add(new Image(getClass().getResource("/images/icon.png").toExternalForm()));
				stage.setTitle("购买会员套餐");
				stage.initOwner(Main.getMain().getStage());
				stage.initModality(Modality.WINDOW_MODAL);
				// Places the window's corner 350 left and 250 above the owner's centre: an owner
				// at x=100 with width 1280 gives x=100+640−350=390.
				double x = Main.getMain().getStage().getX() + Main.getMain().getStage().getWidth() / 2.0D - 350.0D;
				double y = Main.getMain().getStage().getY() + Main.getMain().getStage().getHeight() / 2.0D - 250.0D;
				stage.setX(x);
				stage.setY(y);
				BaseController<StringIData> c = loadFxmlResult.getController();
				c.reshow((StringIData) data);
				stage.showAndWait();
			}
		});

		EventManager.registerEvent("UpdateUserInfo", new Observer() {
			public void onEvent(Object data) {
				// The data is cast to VoidCallback; null is allowed and just skips the callback.
				Main.this.loadData((VoidCallback) data);
			}
		});

		EventManager.registerEvent("ShowBindEmailForm", new Observer() {
			public void onEvent(Object data) {
				Stage owner = Main.getMain().getStage();
				// Any other data falls back to the main stage, with a warning.
				if ((data instanceof Stage)) {
					owner = (Stage) data;
				} else {
					Main.logger.warn("触发事件 ShowBindEmailForm 建议传入父窗体的Stage对象");
				}

				Stage stage = new Stage();
				LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/bindEmail.fxml");
				Scene scene = new Scene(loadFxmlResult.getFxml());

				stage.setScene(scene);
				stage.setResizable(false);
				stage.getIcons().add(new Image(getClass().getResource("/images/icon.png").toExternalForm()));
				stage.setTitle("绑定会员");
				stage.initOwner(owner);
				stage.initModality(Modality.WINDOW_MODAL);
				// Same centring with offsets 175 and 100: an owner at x=0 with width 800 gives
				// x=225.
				double x = owner.getX() + owner.getWidth() / 2.0D - 175.0D;
				double y = owner.getY() + owner.getHeight() / 2.0D - 100.0D;
				stage.setX(x);
				stage.setY(y);
				BaseController<StringIData> c = loadFxmlResult.getController();
				c.reshow(null);
				stage.showAndWait();
			}
		});
	}

	/**
	 * Fetches user info. Status 1 with a non-blank account stores it and runs the callback. Status
	 * 1 with a blank account stores it without the callback. Any other status, or a null reply,
	 * shows a toast and keeps the stored info.
	 */
	private void loadData(VoidCallback callback)
	{
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.setOnSucceeded(event -> {
			GetUserInfoBean getUserInfoBean = (GetUserInfoBean) event.getSource().getValue();
			if (getUserInfoBean != null) {
				if ((getUserInfoBean.getStatus() == 1) &&
						(!StringUtils.isNullOrEmptyOrBlank(getUserInfoBean.getInfo().getUserAccount()))) {
					AppConfig.getConfig().setGetUserInfoBean(getUserInfoBean.getInfo());
					logger.info("数据更新成功");
					if (callback != null) {
						callback.handle();
					}
				} else if (getUserInfoBean.getStatus() != 1) {
					logger.error("数据更失败." + getUserInfoBean.getData());
					ToastUtil.showToMainApp("数据更失败." + getUserInfoBean.getData());
				} else {
					AppConfig.getConfig().setGetUserInfoBean(getUserInfoBean.getInfo());
				}
			} else {
				logger.error("数据拉取失败,请检查网络!");
				ToastUtil.showToMainApp("数据拉取失败,请检查网络!");
			}
		});
		getUserInfoTask.start();
	}

	public static StackPane getDialogRoot()
	{
		// Needs start to have set main and showMainForm to have set mainController.
		return main.mainController.DialogRoot;
	}
}
