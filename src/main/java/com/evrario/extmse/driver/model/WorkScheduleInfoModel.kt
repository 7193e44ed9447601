/*
 * WorkScheduleModel variant holding a name and value pair as plain strings.
 */
package com.evrario.extmse.driver.model

data class WorkScheduleInfoModel(val name: String, val value: String) : WorkScheduleModel()
