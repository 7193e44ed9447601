/*
 * Declares a request task whose parameter object holds one string, type, and whose result is typed
 * as MotherResultModel of an ArrayList of AddressItemModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel;

import java.util.ArrayList;

public final class GetDistrictTask extends BaseRequestTask<GetDistrictTask.Param, MotherResultModel<ArrayList<AddressItemModel>>> {
    public static final class Param extends BaseRequestData{
        /**
         * Fixed at construction and exposed only through getType; no value check is made, so null
         * or empty is stored as given.
         */
        private final String type;

        public Param(String type) {
            super();
            this.type = type;
        }

        public final String getType() {
            return this.type;
        }

        @Override
        public String getPath() {
            return "/driver/getdistrict";
        }
    }
}
