/*
 * Distinguishes the two kinds of scan task, GetTask and Handover.
 */
package com.evrario.extmse.driver.scan;

public enum ScanTaskType {
    GetTask,
    // 交接任务
    Handover
}
