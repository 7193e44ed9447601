/*
 * Operations handle accepts: add one log, upload cached logs, or clear all logs.
 */
package com.evrario.uatu2.manager

import com.evrario.uatu2.model.uelog.Uatu2UELog

sealed class Uatu2LogOperateMode {
    class AddLog(val log: Uatu2UELog) : Uatu2LogOperateMode()
    object UploadLog: Uatu2LogOperateMode()
    object ClearAllLog : Uatu2LogOperateMode()
}
