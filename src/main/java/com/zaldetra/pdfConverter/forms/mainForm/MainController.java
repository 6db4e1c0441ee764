/*
 * Builds the main window's navigation, where four menu buttons map one-to-one onto four tabs
 * through the index constants. Each tab's content is loaded from its own FXML, and that page's
 * controller is kept for later use. initialize fills the button array, loads the pages, wires each
 * button to a MenuButtonAction and selects the home tab. switchTab highlights only the matching
 * button through a CSS style class. For pages other than home, it also asks the page controller to
 * refresh when the user arrives from a different tab.
 */
package com.zaldetra.pdfConverter.forms.mainForm;

import com.zaldetra.pdfConverter.commons.eventService.EventManager;
import com.zaldetra.pdfConverter.commons.fxmlUtils.CloseState;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.forms.BaseController;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

import org.apache.log4j.Logger;

public class MainController implements Initializable {
    private static final Logger logger = Logger.getLogger(MainController.class);

    @FXML
    public Button homeButton;
    @FXML
    public Button activationButton, userInfoButton;
    @FXML
    public Button settingButton;
    @FXML
    public TabPane tabPanel;
    public AnchorPane rootAnchor;
    public StackPane DialogRoot;

    /**
     * Page controllers indexed by the same constants as the tabs and buttons; initTabPanel fills
     * them and switchTab reads them to call reshow.
     */
    private final BaseController<?>[] pagesInitializable = new BaseController[4];

    /**
     * Indices shared by tabPanel's tabs, buttonArray and pagesInitializable; each must stay below
     * 4, the length of both arrays, and the FXML must define at least four tabs in this order.
     */
    public static final int HOME = 0;
    public static final int VIPER = 1;
    public static final int USERINFO = 2;
    public static final int SETTING = 3;

    public final Button[] buttonArray = new Button[4];

    /**
     * Tab last chosen through a menu button, and -1 until the first click. Only MenuButtonAction
     * sets it, after switchTab returns, so inside switchTab it still holds the previously chosen
     * tab.
     */
    public int currentTab = -1;

    private static final String ACTIONSTYLE = "icon-btn-bg-activation";

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Must run before switchTab, which looks up the buttons in buttonArray.
        initData();

        EventManager.dispatchEvent("UpdateUserInfo", null);

        // If a page's FXML fails to load, the exception is printed and the pages after it are not
        // loaded, leaving their controller slots null so switchTab skips reshow for them.
        try {
            initTabPanel();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addBtnToActionStyle(homeButton);
        homeButton.setOnAction(new MenuButtonAction(HOME, homeButton));
        activationButton.setOnAction(new MenuButtonAction(VIPER, activationButton));
        userInfoButton.setOnAction(new MenuButtonAction(USERINFO, userInfoButton));
        settingButton.setOnAction(new MenuButtonAction(SETTING, settingButton));
        // Selecting HOME here never calls reshow, because switchTab skips the home page.
        switchTab(HOME);

        CloseState.setStageCloseDefaultEvent(Main.getMain().getStage());
    }

    private void initData(){
        buttonArray[HOME] = homeButton;
        buttonArray[VIPER] = activationButton;
        buttonArray[USERINFO] = userInfoButton;
        buttonArray[SETTING] = settingButton;
    }

    private void initTabPanel() throws IOException {

        //首页
        LoadFxmlResult homeLoadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/home.fxml");
        tabPanel.getTabs().get(HOME).setContent(homeLoadFxmlResult.getFxml());
        pagesInitializable[HOME] = homeLoadFxmlResult.getController();

        //激活
        LoadFxmlResult activationVipLoadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/activationVip.fxml");
        tabPanel.getTabs().get(VIPER).setContent(activationVipLoadFxmlResult.getFxml());
        pagesInitializable[VIPER] = activationVipLoadFxmlResult.getController();

        //个人中心
        LoadFxmlResult userInfoLoadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/userInfo.fxml");
        tabPanel.getTabs().get(USERINFO).setContent(userInfoLoadFxmlResult.getFxml());
        pagesInitializable[USERINFO] = userInfoLoadFxmlResult.getController();

        //设置
        LoadFxmlResult settingLoadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/setting.fxml");
        tabPanel.getTabs().get(SETTING).setContent(settingLoadFxmlResult.getFxml());
        pagesInitializable[SETTING] = settingLoadFxmlResult.getController();

    }

    /**
     * Example: clicking userInfoButton while on HOME calls switchTab(2), which selects tab 2 and
     * gives only userInfoButton the highlight class. Since 2 differs from currentTab 0, the
     * user-info controller's reshow(null) runs. A second click on the same button finds currentTab
     * already 2 and skips reshow.
     */
    public void switchTab(int index){
        tabPanel.getSelectionModel().select(index);
        Button btn = buttonArray[index];
        for (Button button : buttonArray) {
            if(button.equals(btn)){
                addBtnToActionStyle(button);
            }else{
                removeBtnToActionStyle(button);
            }
        }
        if(index != HOME){
            if(pagesInitializable[index] != null){
                if(index != currentTab) {
                    pagesInitializable[index].reshow(null);
                }
            }
        }
    }

    /**
     * Switches to its tab and only then records it as currentTab; that order lets switchTab
     * compare the new index against the previously chosen tab.
     */
    public class MenuButtonAction implements EventHandler<ActionEvent> {
        private final int type;
        MenuButtonAction(int type,Button btn){
            this.type = type;
        }
        @Override
        public void handle(ActionEvent actionEvent) {
            switchTab(type);
            currentTab = type;
        }
    }

    /**
     * Removing first keeps the class from being added twice to an already highlighted button,
     * since a JavaFX style class list can hold duplicates.
     */
    private static void addBtnToActionStyle(Button btn){
        removeBtnToActionStyle(btn);

        btn.getStyleClass().add(ACTIONSTYLE);
    }

    private static void removeBtnToActionStyle(Button btn){
        btn.getStyleClass().remove(ACTIONSTYLE);
    }

    public StackPane getDialogRoot() {
        return DialogRoot;
    }
}
