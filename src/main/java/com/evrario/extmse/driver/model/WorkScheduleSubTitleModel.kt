/*
 * WorkScheduleModel subtitle variant pairing a name with a value string.
 */
package com.evrario.extmse.driver.model

data class WorkScheduleSubTitleModel(val name: String, val value: String) : WorkScheduleModel()
