package com.evrario.lib.navigation

import android.os.Bundle
import java.io.Serializable

/**
 * Data-class equality includes data, and Bundle equality is by reference.
 */
data class FragmentResult(
    val origin: String,
    val reqCode: Int,
    val rltCode: Int,
    val data: Bundle
): Serializable
