/*
 * Mutable holder for a list of WebPluginModel that defaults to null rather than empty.
 */
package com.evrario.lib.support.websdk.model

import java.util.ArrayList

data class PluginListModel(var plugins: ArrayList<WebPluginModel>? = null)
