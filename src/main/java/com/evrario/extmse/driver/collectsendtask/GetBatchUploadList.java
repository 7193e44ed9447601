/*
 * Declares the request for orders whose customers ask for positions to be uploaded. The type
 * arguments of BaseHttpRequest fix the parameter type and declare the response as a result wrapper
 * around a list of upload-position items.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.BatchUploadPositionListItemModel;

import java.util.List;

/*
 *机构下客户要求上传位置的订单list
 **/
public final class GetBatchUploadList extends BaseHttpRequest<GetBatchUploadList.Param, MotherResultModel<List<? extends BatchUploadPositionListItemModel>>> {

    public static final class Param extends BaseRequestData {

        @Override
        public String getPath() {
            // Param has no fields of its own, so this path is all it adds to BaseRequestData.
            return "/driver/gettaskofupload";
        }
    }
}
