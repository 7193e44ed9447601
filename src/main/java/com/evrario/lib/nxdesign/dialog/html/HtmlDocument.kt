package com.evrario.lib.nxdesign.dialog.html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns the HTML of a rich dialog message into styled text.
 */
class HtmlDocument {
    fun parseHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
