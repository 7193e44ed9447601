/*
 * Mutable plugin config holding an id, an optional version and an optional list of pages.
 */
package com.evrario.lib.support.websdk.model

data class WebPluginConfigModel(
    var plugin_id: String = "",
    var plugin_version: String? = null,
    var pages: List<WebPluginPageModel>? = null
)
