// Stand-in for the FengSheng IM open API, written from the app's caller (FengShengLoginCallbackActivity).
package fsim.sdk.openapi.core.protocol.api;

import android.content.Intent;

import fsim.sdk.openapi.core.event.handler.IFSEventHandler;

public interface IFSProtocolApi {
    void handleIntent(Intent intent, IFSEventHandler handler);
}
