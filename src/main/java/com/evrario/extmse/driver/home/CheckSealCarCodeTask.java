/*
 * Describes a seal car code check request. The nested Params stores the code given to its
 * constructor and names the path. The outer task types the reply as a MotherResultModel with an
 * untyped Object payload.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class CheckSealCarCodeTask extends BaseRequestTask<CheckSealCarCodeTask.Params, MotherResultModel<Object>> {

    public static final class Params extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/checksealcarcode";
        }

        private final String seal_car_code;

        public final String getSeal_car_code() {
            return this.seal_car_code;
        }

        public Params(String seal_car_code) {
            super();
            this.seal_car_code = seal_car_code;
        }
    }
}
