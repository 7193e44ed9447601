// Stand-in for the cloud-print client's command callback (com.elmelix.lib.cloudprint), an outside
// library that no registry serves: the printer commands of a request, or its error code and message.
package com.elmelix.lib.cloudprint.listener;

import java.util.List;

public interface GetCommandListener {
    void onSuccess(List<String> commandList);

    void onFailed(String code, String message);
}
