/*
 * Describes a request to the "/driver/userability" path whose reply is a MotherResultModel
 * wrapping a UserAbilityModel; the nested Parameters class only overrides getPath.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class FetchToScanEnableTask extends BaseHttpRequest<FetchToScanEnableTask.Parameters, MotherResultModel<UserAbilityModel>> {
    @Metadata
    public final static class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/userability";
        }
    }
}
