/*
 * Declares a request task whose parameter carries a list of scanned items, serialized to one JSON
 * string, together with an integer type and a fixed path, with a result typed as MotherResultModel
 * wrapping VerifyBoxOrderCodeListModel.
 */
package com.evrario.extmse.driver.handover;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.handover.scan.createtask.GenTaskOrderModel;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeListModel;
import com.evrario.network2.convert.gsonadapter.GsonProvider;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@Metadata
public final class VerifyAbnormalRelationCodeTask extends BaseRequestTask<VerifyAbnormalRelationCodeTask.Parameter, MotherResultModel<VerifyBoxOrderCodeListModel>> {

    @Metadata
    public static final class Parameter extends BaseRequestData {
        private final int type;

        private final String need_verify_code;
        public Parameter(List<GenTaskOrderModel> list, int type) {
            super();
            Intrinsics.checkNotNullParameter(list, "list");
            this.type = type;
            // The list is converted once, at construction, with a fresh Gson instance; later
            // changes to the list are not reflected in need_verify_code. An empty list yields the
            // JSON text [].
            String json = GsonProvider.getGson().toJson(list);
            // Throws if toJson returned null, so the getter always yields a non-null string.
            Intrinsics.checkNotNullExpressionValue(json, "SFGson.newGson().toJson(list)");
            this.need_verify_code = json;
        }

        public final String getNeed_verify_code() {
            return this.need_verify_code;
        }

        @Override
        public String getPath() {
            return "/driver/verifyboxordercode";
        }

        public final int getType() {
            return this.type;
        }
    }

}
