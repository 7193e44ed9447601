/*
 * Immutable web SDK settings: the two hosts, platform and app version must be given, while the
 * other four fields have defaults.
 */
package com.evrario.lib.support.websdk.model

data class WebConfigModel(
    val pluginDownloadHost: String,
    val proxyRequestHost: String,
    val platfrom: String,
    val scheme: String = "sfic",
    val jsFileName: String? = null,
    val requestBaseApi: String = "",
    val isCompatibilityModeRequest: Boolean = true,
    val appVersion: String,
)
