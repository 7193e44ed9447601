/*
 * Declares a request task carrying a waybill id, a sign-in image string and a seal-up code, typed
 * with MotherResultModel<Boolean>; getPath gives "/driver/confirmsealup".
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import g.i_2;
import g.z.d.n;

@i_2
public final class AgainSealUpTruckTask extends BaseRequestTask<AgainSealUpTruckTask.Params, MotherResultModel<Boolean>> {

    @i_2
    public static final class Params extends BaseRequestData {
        private final String seal_up_code;
        private final String sign_in_imgs;
        /**
         * waybill_id is a boxed Integer and, unlike the two strings, is not passed to n.c, so it
         * is stored as given, null included.
         */
        private final Integer waybill_id;

        /**
         * The argument order, waybill id first and seal-up code last, differs from the order the
         * fields are declared in.
         */
        public Params(Integer waybill_id, String sign_in_imgs, String seal_up_code) {
            n.c(sign_in_imgs, "sign_in_imgs");
            n.c(seal_up_code, "seal_up_code");
            this.waybill_id = waybill_id;
            this.sign_in_imgs = sign_in_imgs;
            this.seal_up_code = seal_up_code;
        }

        public final String getSeal_up_code() {
            return this.seal_up_code;
        }

        public final String getSign_in_imgs() {
            return this.sign_in_imgs;
        }

        public final Integer getWaybill_id() {
            return this.waybill_id;
        }

        @Override
        public String getPath() {
            return "/driver/confirmsealup";
        }
    }
}
