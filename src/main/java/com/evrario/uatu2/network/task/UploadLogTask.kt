/*
 * Describes the log upload API: a JSON POST to /reaper/log/reap whose body is the log string given
 * to RequestParam, unchanged, with the reply read as MotherResultModel<Any>.
 */
package com.evrario.uatu2.network.task

import com.evrario.network2.anno.RequestMethod
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.uatu2.network.model.BaseRequestModel
import com.evrario.uatu2.network.model.MotherResultModel

/**
 * 日志上传 API
 */
@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class UploadLogTask : BaseSFTask<UploadLogTask.RequestParam, MotherResultModel<Any>>() {

    class RequestParam(private val logs: String) : BaseRequestModel() {

        override fun getPath() = "/reaper/log/reap"

        override fun getJsonParams() = logs
    }
}
