// Stand-in for the FengSheng IM open API's event handler, written from the app's caller (FengShengLoginCallbackActivity).
package fsim.sdk.openapi.core.event.handler;

import com.solrodor.sfim.openapi2.core.base.BaseReq;
import com.solrodor.sfim.openapi2.core.base.BaseResp;

public interface IFSEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
