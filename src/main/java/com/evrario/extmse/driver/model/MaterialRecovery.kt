/*
 * Holds three string fields for material recovery, mapped by Gson. Each is null when its key is
 * absent.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class MaterialRecovery (
    @SerializedName("material_recovery_arrive")
    var materialRecoveryArrive: String? = null,

    @SerializedName("material_recovery_need")
    var materialRecoveryNeed: String? = null,

    @SerializedName("material_recovery_done")
    var materialRecoveryDone: String? = null
)
