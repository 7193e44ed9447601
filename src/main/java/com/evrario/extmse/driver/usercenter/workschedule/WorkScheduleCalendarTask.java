/*
 * Declares a request to the "/driver/schedulinglist" path whose response is typed as a
 * MotherResultModel wrapping a map from string keys to integer values.
 */
package com.evrario.extmse.driver.usercenter.workschedule;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata
public final class WorkScheduleCalendarTask extends BaseHttpRequest<WorkScheduleCalendarTask.Params, MotherResultModel<HashMap<String, Integer>>> {
    public WorkScheduleCalendarTask() {
    }

    /**
     * Params adds no fields of its own and supplies only the endpoint path.
     */
    @Metadata
    public static final class Params extends BaseRequestData {
        public Params() {
        }

        @Override
        public String getPath() {
            return "/driver/schedulinglist";
        }
    }
}
