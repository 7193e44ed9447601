/*
 * Mutable plugin record with its download URL, MD5 value, version, content and update state; the
 * warn property turns notice_type into a warning level.
 */
package com.evrario.lib.support.websdk.model

import com.evrario.lib.support.websdk.plugin.WebPluginUpdateState

data class WebPluginModel(
    var plugin_id: String = "",
    var plugin_url: String?,
    var plugin_md5: String? = null,
    var plugin_version: String? = null,
    var plugin_content: String? = null,
    var notice_type: Int? = null,
    var updateState: WebPluginUpdateState? = null
) {
    val warn: WarnType
        get() {
            // 1 maps to STRONG and 2 to WEAK; null or any other value gives SILENCE.
            return when (notice_type) {
                1
                -> WarnType.STRONG
                2
                -> WarnType.WEAK
                else -> WarnType.SILENCE
            }
        }
}
