/*
 * Request description: URL, content type, header and data, all held as nullable strings.
 */
package com.evrario.lib.support.websdk.model

data class WebRequest(var url: String?,var content_type: String?, var header: String?, var data:String?)
