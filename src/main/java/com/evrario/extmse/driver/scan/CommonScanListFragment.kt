/*
 * Holds a serializable model bundling a string list, title, two tip texts and an input flag, false
 * by default.
 */
package com.evrario.extmse.driver.scan

import com.evrario.extmse.driver.base.BaseFragment
import java.io.Serializable

class CommonScanListFragment : BaseFragment() {
    data class CommonScanListModel(var originList: ArrayList<String>, var title: String, var scanTipText: String, var listTipText: String, var isCanInput: Boolean = false) : Serializable
}
