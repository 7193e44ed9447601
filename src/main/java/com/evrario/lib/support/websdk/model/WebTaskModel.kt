/*
 * Task with an action name, JSON params and callback name, all nullable.
 */
package com.evrario.lib.support.websdk.model

import org.json.JSONObject

data class WebTaskModel(var action: String?,var params: JSONObject?, var callBack: String?)
