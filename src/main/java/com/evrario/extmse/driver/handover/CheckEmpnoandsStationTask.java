/*
 * Declares a request whose parameter object carries no fields, only a fixed path, and whose result
 * is typed as a MotherResultModel wrapping a Boolean.
 */
package com.evrario.extmse.driver.handover;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class CheckEmpnoandsStationTask extends BaseHttpRequest<CheckEmpnoandsStationTask.Param, MotherResultModel<Boolean>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            // The sole member of the parameter class, so this path is all the request carries.
            return "/driver/checkempnoandstation";
        }
    }
}
