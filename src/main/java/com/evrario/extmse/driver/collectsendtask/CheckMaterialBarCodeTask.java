/*
 * Describes the request that looks up equipment by its bar code for a task. Param holds the task
 * id, equipment type and code, and an optional temperature, and getPath names the endpoint. The
 * reply is a MotherResultModel carrying an EquipInfoModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.EquipInfoModel;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class CheckMaterialBarCodeTask extends BaseRequestTask<CheckMaterialBarCodeTask.Param, MotherResultModel<EquipInfoModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String equip_code;
        private final String equip_type;
        private final String task_id;
        private final String temperature;

        /**
         * Default-argument form: when bit 8 of the mask is set, temperature becomes null whatever
         * str4 holds. For example, mask 8 gives null, and mask 0 keeps str4.
         */
        public Param(String str, String str2, String str3, String str4, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this(str, str2, str3, (i & 8) != 0 ? null : str4);
        }

        /**
         * Arguments come in the order task id, equipment type, equipment code, temperature. This
         * differs from the field declaration order.
         */
        public Param(String str, String str2, String str3, String str4) {
            this.task_id = str;
            this.equip_type = str2;
            this.equip_code = str3;
            // May be null when the default-argument constructor was used.
            this.temperature = str4;
        }

        @Override
        public String getPath() {
            return "/driver/getequipinfo";
        }

        public final String getEquip_code() {
            return this.equip_code;
        }

        public final String getEquip_type() {
            return this.equip_type;
        }

        public final String getTask_id() {
            return this.task_id;
        }

        public final String getTemperature() {
            return this.temperature;
        }
    }
}
