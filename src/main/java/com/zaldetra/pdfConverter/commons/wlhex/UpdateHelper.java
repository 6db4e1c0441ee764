/*
 * Checks a remote version file for a newer client and launches the upgrade. isUpdate must run
 * first, because it stores the parsed remote version in remoteVersion, which update() shows in its
 * dialog. On Windows, update() starts an upgrader jar with elevated rights and then ends the
 * application; on other systems it only offers to open the homepage.
 */
package com.zaldetra.pdfConverter.commons.wlhex;

import com.zaldetra.pdfConverter.commons.OsInfoUtil;
import com.zaldetra.pdfConverter.commons.RemoteFileReaderUtil;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.commons.systemUtil.Elevator;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.config.UpdateConfig;
import com.zaldetra.pdfConverter.data.Version;
import com.zaldetra.pdfConverter.forms.components.dialog.Dialog;
import com.zaldetra.pdfConverter.forms.components.dialog.EDialogEvent;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import javafx.application.Platform;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class UpdateHelper {

    private static final Logger logger = Logger.getLogger(UpdateHelper.class);
    private static String updatePath = "/upgrade/upgrade-v2.jar";
    private static String updateScript = "/upgrade/upgrade-v2.bat";
    private static final Version version = AppConfig.CLIENT_VERSION;
    /**
     * Stays null until isUpdate gets past the 32-bit check and the empty-response check.
     */
    public static Version remoteVersion = null;

    /**
     * 判断是否需要升级
     */
    public static boolean isUpdate(){
        if(OsInfoUtil.is32BitSystem()){
            //32位系统不让升级，只能升级64位系统
            return false;
        }else {
            // The source can be overridden with the update.url system property, and all spaces are
            // removed before parsing.
            String jsonString = RemoteFileReaderUtil.getFileText(System.getProperty("update.url", "https://app-vendor.example/converter/update/upgrade_version.json")).replace(" ", "");
            // An empty response counts as no update rather than reaching the parser.
            if(jsonString.equals("")){
                return false;
            }
            UpdateConfig updateConfig = JsonUtil.parse(jsonString,UpdateConfig.class);
            Version latest = Version.parse(updateConfig.getVersion());
            remoteVersion = latest;
            logger.info("remote:" + updateConfig.getVersion() + "\t" + "local:" + version);
            // True when the local version reports latest as newer, as decided by
            // Version.isNewVersion.
            return version.isNewVersion(latest);
        }
    }


    public static void update() {
        if (!OsInfoUtil.isWindows()) {
            Dialog dialog = Dialog.builder(Main.getMain().getStage().getScene());
            dialog.setTitle("提示");
            dialog.setContent("有新版是否打开官网下载升级？最新版本:" + remoteVersion);
            dialog.setLeftBtnStr("否");
            dialog.setRightBtnStr("是");
            dialog.setTitleBarColor(Color.web("#2081B8"));
            dialog.setTitleContentColor(Color.WHITE);
            dialog.setWidth(360);
            dialog.setHeight(180);
            dialog.setDialogEvent(eventTag -> {
                if (eventTag == EDialogEvent.RIGHT) {
                    //前往官网
                    Main.host.showDocument("https://homepage.example/");
                }
            });
            dialog.show();
            // Returns before the exit below, so on non-Windows systems the app keeps running
            // whichever button the user picks.
            return;
        } else if (OsInfoUtil.isWindows()) {
            // Paths are made absolute against the working directory; with user.dir set to C:\App,
            // the jar argument becomes C:\App/upgrade/upgrade-v2.jar and is then wrapped in
            // quotation marks.
            updatePath = System.getProperty("user.dir") + updatePath;
            updatePath = StringUtils.addQuotationMarks(updatePath);
            updateScript = System.getProperty("user.dir") + updateScript;
            String javaBin = System.getProperty("java.home") + "/bin/javaw";

            String parameter = "-jar " + updatePath;
            String jarParams = AppConfig.EXECUTABLE_NAME + " " + AppConfig.UPGRADE_DOWNLOAD_URL + " " + AppConfig.JAR_FILE_NAME;
            // The leading space separates the jar path from the upgrader's three arguments:
            // executable name, download URL and jar file name.
            jarParams = " " + jarParams;
            parameter += jarParams;

            logger.info(javaBin + " " + parameter);
            Elevator.executeAsAdministrator(javaBin, parameter);
        }

        // Both the JavaFX platform and the JVM shut down right after the elevated process is
        // launched.
        Platform.exit();
        System.exit(0);
    }
}
