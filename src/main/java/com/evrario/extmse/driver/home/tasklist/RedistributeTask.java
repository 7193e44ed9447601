/*
 * Describes a request to the "/driver/redistributetasklist" path whose reply is a
 * MotherResultModel wrapping an ArrayList of RedistributeTaskModel; the nested Parameters class
 * only overrides getPath.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class RedistributeTask extends BaseHttpRequest<RedistributeTask.Parameters, MotherResultModel<ArrayList<RedistributeTaskModel>>> {
    @Metadata
    public final static class Parameters extends BaseRequestData{
        @Override
        public String getPath() {
            return "/driver/redistributetasklist";
        }
    }
}
