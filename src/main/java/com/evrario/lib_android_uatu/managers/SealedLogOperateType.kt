/*
 * Commands for LogManager.logOperate: AddedLog buffers a report at a level, and UploadMemoryLogs
 * uploads the buffer with a force flag.
 */
package com.evrario.lib_android_uatu.managers

import com.evrario.lib_android_uatu.EnumLogLevel
import com.evrario.lib_android_uatu.model.UatuLogReportBaseExtModel

sealed class SealedLogOperateType{
    //添加日志
    class AddedLog(val log: UatuLogReportBaseExtModel,val level: EnumLogLevel):SealedLogOperateType()
    //上传日志
    class UploadMemoryLogs(val level: EnumLogLevel,val isForce:Boolean): SealedLogOperateType()
}
