/*
 * Describes the request that changes the payment method on a task, with the customer id. The reply
 * is a MotherResultModel carrying a Boolean.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class DeliveryModifyPayMethodTask extends BaseRequestTask<DeliveryModifyPayMethodTask.Param, MotherResultModel<Boolean>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String cust_id;
        private final String pay_method_code;
        private final String task_id;

        /**
         * Arguments come in the order task id, pay method code, customer id. This is the reverse
         * of the field declaration order.
         */
        public Param(String str, String str2, String str3) {
            this.task_id = str;
            this.pay_method_code = str2;
            this.cust_id = str3;
        }

        public final String getCust_id() {
            return this.cust_id;
        }

        @Override
        public String getPath() {
            return "/driver/modifypaymethod";
        }

        public final String getPay_method_code() {
            return this.pay_method_code;
        }

        public final String getTask_id() {
            return this.task_id;
        }
    }
}
