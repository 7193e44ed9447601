/*
 * Bundles what the pass module is set up with: the pass and CAS URLs, platform, install ID and a
 * PassUIConfigBuilder are required, while the CAS settings, app ID, channel, driver type and
 * verify mode have defaults.
 */
package com.evrario.pass.ui

import app.session.VerifyMode

data class SFPassInitConfig(

    //pass URL
    val passUrl: String,

    //cas URL
    val casUrl: String,
    val casConfig: CasConfig? = null,

    /**
     *  平台
     */
    val platform: String,

    /**
     * 安装ID
     */
    val cuid: String,

    /**
     * PASSUI选项
     */
    val passUIConfigBuilder: PassUIConfigBuilder,
    /**
     * 应用ID
     */
    val appId: String = "",
    /**
     * 渠道
     */
    val channel: String = "android",
    /**
     * 合伙人type
     */
    val driverType: String = "",
    /**
     * 验证模式
     */
    val verifyMode: VerifyMode = VerifyMode.DefaultMode()
)
