/*
 * WorkScheduleModel variant holding only a title name, with no value field.
 */
package com.evrario.extmse.driver.model

data class WorkScheduleTitleModel(val name: String) : WorkScheduleModel()
