/*
 * Declares a request task whose data is a find_id and find_type pair and whose type arguments are
 * these Params and MotherResultModel<WaybillModel>; getPath returns "/driver/getwaybillid".
 */
package com.evrario.extmse.driver.home.searchtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.WaybillModel;

import g.i_2;
import g.z.d.n;

@i_2
public final class GetWaybillIdTask extends BaseRequestTask<GetWaybillIdTask.Params, MotherResultModel<WaybillModel>> {

    @i_2
    public static final class Params extends BaseRequestData {
        private final String find_id;
        private final String find_type;

        /**
         * Both values go through n.c and are stored in final fields, so they cannot change after
         * construction and are read back only through the getters.
         */
        public Params(String find_id, String find_type) {
            n.c(find_id, "find_id");
            n.c(find_type, "find_type");
            this.find_id = find_id;
            this.find_type = find_type;
        }

        public final String getFind_id() {
            return this.find_id;
        }

        public final String getFind_type() {
            return this.find_type;
        }

        @Override
        public String getPath() {
            return "/driver/getwaybillid";
        }
    }
}
