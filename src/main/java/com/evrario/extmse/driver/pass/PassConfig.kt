package com.evrario.extmse.driver.pass

/**
 * Switches of the signed-in account that screens read. hidePrintBox hides the print box button of
 * the to-scan task cards and the print box label entry of a task not started; unset (null) shows it.
 */
object PassConfig {
    var hidePrintBox: Boolean? = null

    fun isPrintBoxLabelHidden(): Boolean? = hidePrintBox
}
