/*
 * WorkScheduleModel variant holding an id and display name for a city site.
 */
package com.evrario.extmse.driver.model

data class WorkScheduleCitySiteModel(val id: String, val name: String) : WorkScheduleModel()
