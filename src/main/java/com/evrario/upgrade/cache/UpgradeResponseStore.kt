package com.evrario.upgrade.cache

import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.util.Clock

/**
 * The last upgrade check reply, kept in memory for cacheExpiry milliseconds after its timestamp.
 */
object UpgradeResponseStore {
    private var response: UpgradeResponseModel? = null
    private var timestamp = 0L
    private var cacheExpiry = 0L

    fun setCacheExpiry(expiry: Long) {
        cacheExpiry = expiry
    }

    fun save(model: UpgradeResponseModel) {
        response = model
    }

    fun setTimestamp(time: Long) {
        timestamp = time
    }

    fun getResponse(): UpgradeResponseModel? = response

    fun hasCache(): Boolean = response != null && Clock.now() - timestamp < cacheExpiry
}
