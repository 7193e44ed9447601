/*
 * Stateless selector for a cargo's real weight, which BoxWeightSumFunction passes to its sum.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import com.evrario.extmse.driver.model.deliveryandcollect.Cargo

object CargoWeightGetter : (Cargo) -> Double {
    override fun invoke(cargo: Cargo) = cargo.realWeight
}
