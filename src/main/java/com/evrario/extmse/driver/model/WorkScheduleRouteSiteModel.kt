/*
 * WorkScheduleModel variant for a route site, with its index kept as a string.
 */
package com.evrario.extmse.driver.model

data class WorkScheduleRouteSiteModel(val index: String, val name: String, val value: String) : WorkScheduleModel()
