/*
 * Describes a request to the "/driver/uploadtracktask" path whose reply is a MotherResultModel
 * wrapping a BatchUploadtrackTaskListModel; the nested Params declares no fields and only
 * overrides getPath.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.BatchUploadtrackTaskListModel;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class BatchUploadtrackTaskListTask extends BaseHttpRequest<BatchUploadtrackTaskListTask.Params, MotherResultModel<BatchUploadtrackTaskListModel>> {
    @Metadata
    public static final class Params extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/uploadtracktask";
        }
    }
}
