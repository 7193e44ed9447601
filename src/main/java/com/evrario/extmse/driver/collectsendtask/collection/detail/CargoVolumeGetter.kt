/*
 * Stateless selector that reads a cargo's real volume as a Double.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import com.evrario.extmse.driver.model.deliveryandcollect.Cargo

object CargoVolumeGetter : (Cargo) -> Double {
    override fun invoke(cargo: Cargo) = cargo.realVolume
}
