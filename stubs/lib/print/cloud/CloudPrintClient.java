// Stand-in for the cloud-print client (lib.print.cloud), an outside library that no registry serves.
// The client sends a print template's data to a cloud printing service, which answers with the
// printer commands to send over Bluetooth. That service is not rebuilt: every request fails with a
// message, so the callers show it and print nothing.
package lib.print.cloud;

import com.elmelix.lib.cloudprint.listener.GetCommandListener;

public final class CloudPrintClient {
    private CloudPrintClient() {
    }

    public static void requestCommands(String printModelJson, GetCommandListener listener) {
        listener.onFailed("-1", "云打印服务不可用");
    }
}
