/*
 * Holds the version read from the update JSON; Gson fills the private field, since there is no
 * setter.
 */
package com.zaldetra.pdfConverter.config;

/**
 * 升级配置文件 {"version":"x.y.z"}
 */
public class UpdateConfig {
    private String version;

    public String getVersion() {
        return version;
    }
}
