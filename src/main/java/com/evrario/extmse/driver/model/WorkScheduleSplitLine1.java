/*
 * Carries no data; its type marks the first kind of split line.
 */
package com.evrario.extmse.driver.model;

public final class WorkScheduleSplitLine1 extends WorkScheduleModel {
}
