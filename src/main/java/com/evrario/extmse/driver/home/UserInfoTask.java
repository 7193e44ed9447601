/*
 * Declares a request built on BaseHttpRequest with no parameter fields. Its response is a single
 * UserInfoModel inside a MotherResultModel, not a list as in the other tasks.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.UserInfoModel;

import kotlin.Metadata;

@Metadata
public final class UserInfoTask extends BaseHttpRequest<UserInfoTask.Params, MotherResultModel<UserInfoModel>> {

    @Metadata
    public static final class Params extends BaseRequestData {
        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            return "/driver/userinfo";
        }
    }
}
