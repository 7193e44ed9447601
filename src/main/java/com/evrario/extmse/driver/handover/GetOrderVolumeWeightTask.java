/*
 * Declares a request task whose parameter carries one waybill_ids string plus a fixed path, with a
 * result typed as MotherResultModel wrapping an ArrayList of OrderVolumeWeightModel.
 */
package com.evrario.extmse.driver.handover;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.OrderVolumeWeightModel;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

@Metadata
public final class GetOrderVolumeWeightTask extends BaseRequestTask<GetOrderVolumeWeightTask.Param, MotherResultModel<ArrayList<OrderVolumeWeightModel>>> {

    @Metadata
    public static final class Param extends BaseRequestData {

        private final String waybill_ids;

        public Param(String waybill_ids) {
            super();
            // A null waybill_ids throws from the Kotlin null check before the field is set, so the
            // getter never returns null.
            Intrinsics.checkNotNullParameter(waybill_ids, "waybill_ids");
            this.waybill_ids = waybill_ids;
        }

        public final String getWaybill_ids() {
            return this.waybill_ids;
        }

        @Override
        public String getPath() {
            return "/driver/getordervolumeweight";
        }
    }
}
