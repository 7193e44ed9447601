/*
 * Carries no data; its type marks the second kind of split line.
 */
package com.evrario.extmse.driver.model;

public final class WorkScheduleSplitLine2 extends WorkScheduleModel {
}
