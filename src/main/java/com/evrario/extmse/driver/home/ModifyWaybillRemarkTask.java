/*
 * Changes the remark on one waybill. Parameters holds the waybill id and the new remark text as
 * given. The reply is typed as a MotherResultModel of Unit, so no payload is expected back.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.lib.support.websdk.network.anno.IgnoreVerify;

import kotlin.Unit;

public final class ModifyWaybillRemarkTask extends BaseRequestTask<ModifyWaybillRemarkTask.Parameters, MotherResultModel<Unit>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/modifyremark";
        }

        private final String waybill_id;
        /**
         * Only remark carries IgnoreVerify and waybill_id does not, so any handling keyed to that
         * annotation applies to the remark alone.
         */
        @IgnoreVerify
        private final String remark;

        public final String getRemark() {
            return this.remark;
        }

        public final String getWaybill_id() {
            return this.waybill_id;
        }

        public Parameters(String waybill_id, String remark) {
            super();
            this.waybill_id = waybill_id;
            this.remark = remark;
        }
    }
}
