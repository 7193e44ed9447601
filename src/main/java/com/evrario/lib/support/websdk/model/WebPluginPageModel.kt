/*
 * One plugin page with a name, file, login flag and optional request, all nullable.
 */
package com.evrario.lib.support.websdk.model

data class WebPluginPageModel(
    var name: String?,
    var file: String?,
    var login: Boolean?,
    var request: WebRequest?
)
