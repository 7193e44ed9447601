/*
 * Pairs an action string with an optional plugin list that defaults to null.
 */
package com.evrario.lib.support.websdk.model

data class UATUModel(
        val action: String,
        val plugins: List<WebPluginModel>? = null
)
