package com.evrario.upgrade.network.model

/**
 * Reply of the upgrade check: errno, errmsg, server time st, and the update info.
 */
class UpgradeResponseModel : BaseResponseModel() {
    var data: UpgradeInfo? = null
}
