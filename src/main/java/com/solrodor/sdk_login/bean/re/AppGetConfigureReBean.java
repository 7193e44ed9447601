/*
 * Serializable request holding one public field, configName, set by its constructor.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 获取app配置
public class AppGetConfigureReBean implements Serializable {
    public String configName;

    public AppGetConfigureReBean(String configName) {
        this.configName = configName;
    }
}
