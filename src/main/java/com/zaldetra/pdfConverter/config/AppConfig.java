/*
 * Holds the persisted client settings (language, token, user info and an activity timing value) in
 * a single cached static instance. The instance is serialized to JSON, encrypted through DESUtil
 * with the device id, and stored in the registry on Windows or in a file on other systems;
 * getConfig reverses these steps. Every setter immediately calls saveConfig, which always writes
 * the static cached instance. Field changes therefore persist at once, and saveConfig needs that
 * instance to be non-null.
 */
package com.zaldetra.pdfConverter.config;

import com.zaldetra.pdfConverter.commons.OsInfoUtil;
import com.zaldetra.pdfConverter.commons.RegistryUtil;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.encrypt.DESUtil;
import com.zaldetra.pdfConverter.commons.json.JsonUtil;
import com.zaldetra.pdfConverter.data.Version;
import com.zaldetra.pdfConverter.doo.GetUserInfoResult;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class AppConfig {
    private static final String CONFIG_PATH = "./configuration/appConfig";
    private static final String CONFIG_CHARSET = "UTF-8";

    private static final String APP_CONFIG_REGISTRY_KEY = "AppConfig";
    /**
     * Loaded lazily by getConfig and reset to null by deleteConfig, so the next getConfig loads it
     * again.
     */
    private static AppConfig config;

    private static final Logger logger = Logger.getLogger(AppConfig.class);

    public static final Version CLIENT_VERSION = Version.parse("1.1.6");

    /**
     * Free formula OCR pages a VIP may use before paid pages are counted.
     */
    public static final int FORMULA_OCR_FREE_PAGE_LIMIT = 10;

    public static final int OCR_MAX_PAGE_LIMIT = 200;

    public static final String EXECUTABLE_NAME = "JiDuPDF-OCR-Tools";
    public static final String UPGRADE_DOWNLOAD_URL = "https://app-vendor.example";
    public static final String JAR_FILE_NAME = "JiDuPDF-OCR-Tools.jar";

    public static final String APP_NAME = "极度PDF-OCR-Tools";

    /**
     * 保存配置
     */
    public static void saveConfig(){
        // Throws instead of writing when nothing has been loaded or created; an IOException while
        // writing is only printed.
        if(config == null)
            throw new NullPointerException("config is null");
        try {
            String json = JsonUtil.toJson(config);
            // Encryption takes the device id, and getConfig decrypts with the same id.
            String dJson = DESUtil.encrypt(SystemInfoUtils.getDeviceId(),json);
            if(OsInfoUtil.isWindows()) {
                RegistryUtil.setValue(APP_CONFIG_REGISTRY_KEY, dJson);
            }else{
                File file = new File(CONFIG_PATH);
                FileUtils.writeStringToFile(file,dJson,CONFIG_CHARSET);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteConfig(){
        try {
            if(OsInfoUtil.isWindows()){
                //修改注册表的值
                AppConfig appConfig = new AppConfig();
                appConfig.setGetUserInfoBean(new GetUserInfoResult());
                String json = JsonUtil.toJson(appConfig);
                String dJson = DESUtil.encrypt(SystemInfoUtils.getDeviceId(),json);
                RegistryUtil.setValue(APP_CONFIG_REGISTRY_KEY,dJson);
            }else{
                FileUtils.delete(new File(CONFIG_PATH));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        config = null;
    }

    private String language;

    private String token;

    private GetUserInfoResult userInfoBean;

    private Long activityTimingField;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        // Saves the static config, not this instance; the two are the same object when this
        // instance came from getConfig.
        AppConfig.saveConfig();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        AppConfig.saveConfig();
    }

    public GetUserInfoResult getGetUserInfoBean() {
        return userInfoBean;
    }

    public void setGetUserInfoBean(GetUserInfoResult getUserInfoBean) {
        this.userInfoBean = getUserInfoBean;
        AppConfig.saveConfig();
    }

    public Long getActivityTimingField(){
        return activityTimingField;
    }

    public void setActivityTimingField(Long activityTimingField){
        this.activityTimingField = activityTimingField;
        AppConfig.saveConfig();
    }

    public static AppConfig getConfig(){
        //缓存配置,防止多次解密
        if(config != null){
            return config;
        }else {
            // b is true when nothing is stored: a missing or blank registry value, or a missing
            // config file.
            boolean b;
            if (OsInfoUtil.isWindows()) {
                String configStr = RegistryUtil.getValue(APP_CONFIG_REGISTRY_KEY);
                b = configStr == null || configStr.trim().isEmpty();
            } else {
                b = !(new File(CONFIG_PATH).exists());
            }

            if (b) {
                createNewConfig();
            } else {
                String cfgStr = null;
                try {
                    if (OsInfoUtil.isWindows()) {
                        cfgStr = RegistryUtil.getValue(APP_CONFIG_REGISTRY_KEY);
                    } else {
                        //处理文件
                        cfgStr = FileUtils.readFileToString(new File(CONFIG_PATH), CONFIG_CHARSET);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    createNewConfig();
                }
                try {
                    String eJson = DESUtil.decrypt(SystemInfoUtils.getDeviceId(), cfgStr);
                    // The decrypted JSON goes straight to JsonUtil; a null result or any decrypt
                    // or parse exception falls back to a fresh config.
                    config = JsonUtil.parse(eJson, AppConfig.class);
                    if (config == null) {
                        createNewConfig();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    createNewConfig();
                }

            }
        }
        return config;
    }

    /**
     * config is assigned before the setters run, because each setter calls saveConfig, which
     * throws if config is null. Each of the three setters then writes the fresh empty config to
     * storage, replacing whatever was stored before.
     */
    public static void createNewConfig(){
        config = new AppConfig();
        config.setToken("");
        config.setLanguage("");
        GetUserInfoResult getUserInfoResult = new GetUserInfoResult();
        config.setGetUserInfoBean(getUserInfoResult);
    }

    @Override
    public String toString() {
        // activityTimingField is left out of this text.
        return "AppConfig{" +
                "language='" + language + '\'' +
                ", token='" + token + '\'' +
                ", userInfoBean=" + userInfoBean +
                '}';
    }
}
