/*
 * Drives a recharge page: it fetches the package list from the server, builds one selectable item
 * per package, and turns the chosen package plus the chosen pay mode into a payment order shown as
 * a QR code. Two observable properties hold the selection, and a change to either cancels the
 * running PayNativeTask and starts a new one for the current pair. A successful order either
 * renders its pay info directly as a QR code (WX_PAY) or loads it into a WebView and reads a QR
 * code off the resulting page (ALI_PAY). It then starts a PayOrderStateCheckTask for the order
 * number, and a reported success shows a dialog that closes the window. Window close is
 * intercepted with a confirm dialog that cancels both tasks before closing.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.buyVip;

import com.github.binarywang.utils.qrcode.QrcodeUtils;
import com.zaldetra.pdfConverter.apiTasks.PayNativeTask;
import com.zaldetra.pdfConverter.apiTasks.PayOrderStateCheckTask;
import com.zaldetra.pdfConverter.apiTasks.SetMenuListTask;
import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ImageUtils;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.data.StringIData;
import com.zaldetra.pdfConverter.doo.SetMenuEntity;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.components.dialog.IDialogEvent;
import com.zaldetra.pdfConverter.forms.components.expandControl.setMenuItem.SetMenuItem;
import com.zaldetra.pdfConverter.responseBean.BoolBean;
import com.zaldetra.pdfConverter.responseBean.PayNativeBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * 充值Controller
 *
 */
public class BuyVipController implements BaseController<StringIData> {
    private final static Logger logger = Logger.getLogger(BuyVipController.class);

    public FlowPane setMenuFlow;
    public Label emailLabel;
    public Label loadHintLabel;
    public Button bindEmailBtn;
    public ImageView qrcodeImageview;
    public Label operationTipsLabel;
    public Button aliPayBtn;
    public Button wxPayBtn;
    public Label imageLoadHintLabel;
    public WebView webView;
    //微信支付
    private final int WX_PAY = 0;
    //支付宝支付
    private final int ALI_PAY = 1;

    /**
     * Pay mode: -1 means none chosen, otherwise WX_PAY (0) or ALI_PAY (1); listeners treat any
     * value other than WX_PAY as the ALI_PAY branch.
     */
    private final IntegerProperty payModeProperty = new SimpleIntegerProperty(-1);
    /**
     * Currently selected package; null until the package list arrives, and the pay-mode listener
     * refuses to create an order while it is null.
     */
    private final ObjectProperty<SetMenuEntity> setMenuEntityObjectProperty = new SimpleObjectProperty<>();

    public AnchorPane root;
    /**
     * Single in-flight order request; every new request first cancels and resets this one so a
     * late result cannot overwrite the newer QR code.
     */
    private PayNativeTask payNativeTask = null;
    /**
     * Order status poller for the last order shown; replaced each time a new QR code is loaded and
     * cancelled on close.
     */
    private PayOrderStateCheckTask payOrderStateCheckTask = null;

    private Stage stage;

    @Override
    public void reshow(StringIData data) {
        // Binding state is checked on each refresh, so calling reshow again after the bind form
        // updates the label, buttons and tip text.
        String email = WlhexUserUtils.isBind() ? AppConfig.getConfig().getGetUserInfoBean().getUserAccount() : "未登录!";
        bindEmailBtn.setVisible(!WlhexUserUtils.isBind());
        emailLabel.setText("充值账号：" + email);
        //设置启用禁用
        wxPayBtn.setDisable(!WlhexUserUtils.isBind());
        aliPayBtn.setDisable(!WlhexUserUtils.isBind());
        //从服务器拉取套餐数据
        reqServerData();
        if (!WlhexUserUtils.isBind()) {
            operationTipsLabel.setText("请先绑定邮箱/手机号!");
            imageLoadHintLabel.setVisible(false);
        }
    }

    public void initialize(URL url, ResourceBundle resourceBundle) {
        wxPayBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                payModeProperty.set(WX_PAY);
            }
        });
        aliPayBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                payModeProperty.set(ALI_PAY);
            }
        });
        bindEmailBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                //显示绑定邮箱的窗体
                EventManager.dispatchEvent("ShowBindEmailForm", getStage());
                // Setting -1 and then WX_PAY forces the pay-mode listener to fire even when WX_PAY
                // was already selected, so a new order is requested for the now-bound account; the
                // -1 step itself briefly starts and then cancels an order with mode -1 if a
                // package is loaded.
                reshow(null);
                payModeProperty.set(-1);
                payModeProperty.set(WX_PAY);
            }
        });
        payModeProperty.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number number, Number t1) {
                // Unbound users get no order; the pay buttons are also disabled by reshow in that
                // case.
                if (!WlhexUserUtils.isBind()) {
                    return;
                }
                operationTipsLabel.setText(payModeProperty.intValue() == WX_PAY ? "微信扫码支付" : "支付宝扫描付款");
                wxPayBtn.setId(t1.intValue() == WX_PAY ? "button-normal-select" : "button-normal");
                aliPayBtn.setId(t1.intValue() == ALI_PAY ? "button-normal-select" : "button-normal");
                if (payNativeTask != null) {
                    payNativeTask.cancel();
                    payNativeTask.reset();
                }
                //套餐尚未加载时无法下单
                if (setMenuEntityObjectProperty.getValue() == null) {
                    return;
                }
                // The package id is widened from int to the long parameter of buildPayNativeTask.
                payNativeTask = buildPayNativeTask(payModeProperty.get(), setMenuEntityObjectProperty.getValue().getId().intValue());
                payNativeTask.start();
            }
        });
        setMenuEntityObjectProperty.addListener(new ChangeListener<SetMenuEntity>() {
            @Override
            public void changed(ObservableValue<? extends SetMenuEntity> observableValue, SetMenuEntity setMenuEntity, SetMenuEntity t1) {
                if (!WlhexUserUtils.isBind()) {
                    return;
                }
                if (payNativeTask != null) {
                    payNativeTask.cancel();
                    payNativeTask.reset();
                }
                // Uses whatever pay mode is current, which is -1 on the first load; reqServerData
                // then sets WX_PAY right after, which cancels this task and starts a WX_PAY one.
                payNativeTask = buildPayNativeTask(payModeProperty.get(), t1.getId().intValue());
                payNativeTask.start();
            }
        });
    }

    /**
     * Lazily caches the window; root must already be in a scene attached to a Stage or this call
     * throws.
     */
    private Stage getStage() {
        if (stage == null) {
            stage = (Stage) root.getScene().getWindow();
        }
        return stage;
    }

    private PayNativeTask buildPayNativeTask(int payMode, long id) {
        PayNativeTask payNativeTask = new PayNativeTask(payMode, id, null);
        // Runs when the service enters READY, as after reset(), and dims the QR image with the
        // loading hint.
        payNativeTask.setOnReady(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent workerStateEvent) {
                setImageViewLoadState(true);
            }
        });
        payNativeTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent workerStateEvent) {
                PayNativeBean payNativeBean = (PayNativeBean) workerStateEvent.getSource().getValue();
                // Only status 1 counts as success; a null bean or any other status clears the QR
                // image and shows a retry message.
                if (payNativeBean == null || payNativeBean.getStatus() != 1) {
                    operationTipsLabel.setText("套餐信息加载失败!请重试");
                    imageLoadHintLabel.setVisible(false);
                    qrcodeImageview.setImage(null);
                    return;
                }
                loadSetMenu(payNativeBean);
            }
        });
        return payNativeTask;
    }

    /**
     * 从服务器拉取套餐数据
     */
    private void reqServerData() {
        SetMenuListTask setMenuListTask = new SetMenuListTask();
        setMenuListTask.valueProperty().addListener(new ChangeListener<List<SetMenuEntity>>() {
            @Override
            public void changed(ObservableValue<? extends List<SetMenuEntity>> observableValue,
                                List<SetMenuEntity> setMenuEntities, List<SetMenuEntity> t1) {
                //弹出提示,关闭拦截
                getStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent windowEvent) {
                        // Consuming the event keeps the window open; only the RIGHT dialog event
                        // cancels both tasks and closes it.
                        windowEvent.consume();
                        Dialog dialog = buildBaseDialog();
                        dialog.setHeight(180)
                                .setWidth(240)
                                .setContent("确定要离开吗❓")
                                .setDefaultActivationButton(Dialog.DefaultActivationButton.LEFT)
                                .setDialogEvent(new IDialogEvent() {
                                    @Override
                                    public void onEvent(EDialogEvent eventTag) {
                                        if (eventTag == EDialogEvent.RIGHT) {
                                            //销毁所有任务 所有资源
                                            if (payNativeTask != null) {
                                                payNativeTask.cancel();
                                                payNativeTask.reset();
                                            }
                                            if (payOrderStateCheckTask != null) {
                                                payOrderStateCheckTask.cancel();
                                                payOrderStateCheckTask.reset();
                                            }
                                            getStage().close();
                                        }
                                    }
                                });
                        dialog.show();
                    }
                });
                if (t1 == null) {
                    loadHintLabel.setText("数据拉取失败");
                    return;
                }
                // Removes items from any earlier fetch so repeated reshow calls do not duplicate
                // packages.
                setMenuFlow.getChildren().clear();
                //默认推荐套餐
                SetMenuItem recommendedPackage = null;
                for (SetMenuEntity setMenuEntity : t1) {
                    SetMenuItem setMenuItem = new SetMenuItem(setMenuEntity);
                    // A filter rather than a handler, so the click is seen before the item's own
                    // handling; it marks only the clicked item selected and updates the selected
                    // package, which triggers a new order.
                    setMenuItem.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent mouseEvent) {
                            for (Node child : setMenuFlow.getChildren()) {
                                if (child instanceof SetMenuItem) {
                                    ((SetMenuItem) child).isSelectedProperty().setValue(child.equals(setMenuItem));
                                }
                            }
                            setMenuEntityObjectProperty.setValue(setMenuItem.getSetMenuEntity());
                        }
                    });
                    setMenuFlow.getChildren().add(setMenuItem);
                    // Picks the package with the largest amount as default; ties keep the first
                    // one, e.g. amounts 30, 98, 98 select the second item.
                    if (recommendedPackage == null || recommendedPackage.getSetMenuEntity().getAmount() < setMenuEntity.getAmount()) {
                        recommendedPackage = setMenuItem;
                    }
                }
                if (recommendedPackage != null) {
                    // Sets the package before the pay mode, so the package listener runs with the
                    // old mode and the WX_PAY change then re-issues the order.
                    setMenuEntityObjectProperty.setValue(recommendedPackage.getSetMenuEntity());
                    recommendedPackage.isSelectedProperty().setValue(true);
                    payModeProperty.set(WX_PAY);
                }
            }
        });
        setMenuListTask.start();
    }

    /**
     * 加载套餐
     */
    private void loadSetMenu(PayNativeBean payNativeBean) {
        if (!WlhexUserUtils.isBind()) {
            return;
        }
        operationTipsLabel.setText(payModeProperty.intValue() == WX_PAY ? "微信扫码支付" : "支付宝扫描付款");
        setImageViewLoadState(false);
        if (payModeProperty.get() == WX_PAY) {
            // WX_PAY pay info is encoded straight into a QR code image; ALI_PAY pay info is handed
            // to the WebView as HTML instead.
            byte[] qrcode = QrcodeUtils.createQrcode(payNativeBean.getInfo().getPayInfo(), 500, null);
            InputStream stream = new ByteArrayInputStream(qrcode);
            Image image = null;
            try {
                image = ImageUtils.bufferedImageConverToImage(ImageIO.read(stream));
            } catch (IOException e) {
                e.printStackTrace();
            }
            qrcodeImageview.setImage(image);
        } else {
            loadAliPayQrCode(payNativeBean.getInfo().getPayInfo());
        }
        // A finished or cancelled poller is simply replaced; only a running one is cancelled
        // first.
        if (payOrderStateCheckTask != null && payOrderStateCheckTask.isRunning()) {
            payOrderStateCheckTask.cancel();
            payOrderStateCheckTask.reset();
        }
        payOrderStateCheckTask = buildPayOrderStateCheckTask(payNativeBean);
        payOrderStateCheckTask.start();
    }

    /**
     * 构建订单状态检测任务
     */
    private PayOrderStateCheckTask buildPayOrderStateCheckTask(PayNativeBean payNativeBean) {
        // Polls for the order number taken from the pay response; the second argument is passed
        // through unchanged.
        PayOrderStateCheckTask payOrderStateCheckTask =
                new PayOrderStateCheckTask(payNativeBean.getInfo().getOrderNo(), 2500);
        payOrderStateCheckTask.valueProperty().addListener(new ChangeListener<BoolBean>() {
            @Override
            public void changed(ObservableValue<? extends BoolBean> observableValue,
                                BoolBean boolBean, BoolBean t1) {
                //执行用户信息刷新操作
                EventManager.dispatchEvent("UpdateUserInfo", null);
                // A null result or a false info flag shows no dialog.
                if (t1 == null || !t1.getInfo()) {
                    return;
                }
                Dialog dialog = buildBaseDialog();
                dialog.setTitle("提示")
                        .setHeight(180)
                        .setWidth(240)
                        .setContent("支付成功!")
                        .setRightBtnStr("好的")
                        .setListenEvents(EDialogEvent.RIGHT.getCode())
                        .setDialogEvent(new IDialogEvent() {
                            @Override
                            public void onEvent(EDialogEvent eventTag) {
                                if (eventTag == EDialogEvent.RIGHT) {
                                    // This refers to the local task built by this method, not the
                                    // field, so it stops the poller that reported success even if
                                    // the field was replaced.
                                    payOrderStateCheckTask.cancel();
                                    payOrderStateCheckTask.reset();
                                    getStage().close();
                                }
                            }
                        })
                        .show();
            }
        });
        return payOrderStateCheckTask;
    }

    /**
     * 加载支付宝支付二维码
     */
    private void loadAliPayQrCode(String buyInfoForm) {
        String url = null;
        try {
            // URLEncoder turns spaces into "+", which would stay literal in a data URL, so they
            // are rewritten as %20; on failure url stays null.
            url = "data:text/html;charset=UTF-8," + URLEncoder.encode(buyInfoForm, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Adds another state listener to the shared WebView engine on each call; each one reacts
        // to every later load of that engine.
        webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observableValue,
                                Worker.State state, Worker.State t1) {
                if (t1 == Worker.State.SUCCEEDED) {
                    // Loads whose location lacks this substring, including the initial data URL,
                    // are ignored; only the page reached afterwards is scraped.
                    if (!webView.getEngine().getLocation().contains("alipay.com/standard")) {
                        return;
                    }
                    try {
                        setImageViewLoadState(false);
                        // Reads the first canvas on the page as a base64 data URL, decodes its QR
                        // content and re-renders it with QrcodeUtils so both pay modes show the
                        // same kind of image.
                        String base64 = (String) webView.getEngine().executeScript("document.getElementsByTagName(\"canvas\")[0].toDataURL()");
                        BufferedImage bufferedImage = ImageUtils.base2BufferedImage(base64);
                        //解析二维码
                        String payInfo = ImageUtils.decodeQrcode(bufferedImage);
                        byte[] qrcode = QrcodeUtils.createQrcode(payInfo, 500, null);
                        InputStream stream = new ByteArrayInputStream(qrcode);
                        Image image = null;
                        try {
                            image = ImageUtils.bufferedImageConverToImage(ImageIO.read(stream));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        qrcodeImageview.setImage(image);
                    } catch (Exception e) {
                        logger.warn("加载失败!");
                        operationTipsLabel.setText("订单信息加载,请重试!");
                    }
                }
            }
        });
        // Shows the loading state before the page loads; the SUCCEEDED branch clears it once
        // scraping starts.
        setImageViewLoadState(true);
        webView.getEngine().load(url);
    }

    /**
     * 获取一个基础Dialog
     */
    private Dialog buildBaseDialog() {
        // Dialogs are attached to the scene holding the pay buttons, so the page must be shown
        // before a dialog is built.
        Dialog dialog = Dialog.builder(aliPayBtn.getScene());
        dialog
                .setTitle("提示")
                .setTitleBarColor(Color.web("#444444"))
                .setTitleContentColor(Color.web("#E5D9BF"))
                .setPanelColor(Color.web("#444444"))
                .setContentColor(Color.web("#E5D9BF"));
        return dialog;
    }

    /**
     * 设置加载二维码图片状态
     */
    private void setImageViewLoadState(boolean isLoading) {
        if (isLoading) {
            imageLoadHintLabel.setText("加载中...");
        }
        imageLoadHintLabel.setVisible(isLoading);
        // Loading dims the QR image to 0.4 opacity; a loaded image is shown at 0.8.
        qrcodeImageview.setOpacity(isLoading ? 0.4 : 0.8);
    }

}
