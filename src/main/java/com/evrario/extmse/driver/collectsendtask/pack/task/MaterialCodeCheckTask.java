/*
 * Declares a request task that carries one material_barcode and whose result is typed as
 * MotherResultModel of MaterialCodeCheckModel, a type resolved from this same package.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class MaterialCodeCheckTask extends BaseRequestTask<MaterialCodeCheckTask.Param, MotherResultModel<MaterialCodeCheckModel>> {
    public static final class Param extends BaseRequestData {
        /**
         * Stored once and unchecked; empty or null barcodes pass through.
         */
        private final String material_barcode;

        public Param(String material_barcode) {
            super();
            this.material_barcode = material_barcode;
        }

        public final String getMaterial_barcode() {
            return this.material_barcode;
        }

        @Override
        public String getPath() {
            return "/driver/checkmaterialbarcode";
        }
    }
}
