/*
 * Declares the driver address-list request. Params targets path "/driver/addresslist" and adds no
 * fields, and the response is a MotherResultModel wrapping a list of AddressBookListModel
 * subtypes.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.List;

public final class AddressListTask extends BaseHttpRequest<AddressListTask.Params, MotherResultModel<List<? extends AddressBookListModel>>> {

    public static final class Params extends BaseRequestData {

        @Override
        public String getPath() {
            return "/driver/addresslist";
        }
    }
}
