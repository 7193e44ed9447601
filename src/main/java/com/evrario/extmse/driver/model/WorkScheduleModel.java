/*
 * Empty base type for schedule entries; its subclasses differ only by class.
 */
package com.evrario.extmse.driver.model;

public class WorkScheduleModel {
}
