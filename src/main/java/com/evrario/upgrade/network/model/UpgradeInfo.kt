/*
 * Holds one optional Upgrade, which is null unless set.
 */
package com.evrario.upgrade.network.model

data class UpgradeInfo(
    var update_info: Upgrade? = null
)
