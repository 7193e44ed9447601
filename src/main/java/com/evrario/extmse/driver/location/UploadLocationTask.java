/*
 * Binds the generic BaseHttpRequest to an upload-location request body and a MotherResultModel
 * reply whose data is a String.
 */
package com.evrario.extmse.driver.location;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.UploadLocationRequestData;

public final class UploadLocationTask extends BaseHttpRequest<UploadLocationRequestData, MotherResultModel<String>> {
}
