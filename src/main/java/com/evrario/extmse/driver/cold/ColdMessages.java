/*
 * Holds fixed user-facing prompts, written in Chinese, for the device-reading code in this
 * package. They ask the user to connect a collector, gateway or USB device, or to allow the USB
 * connection, or they report a failed read or an unsupported device or operation. Four negative
 * error codes sit beside them, and each value is exposed only through a static getter.
 */
package com.evrario.extmse.driver.cold;

public final class ColdMessages {

    private static final String collectorDevicePrompt = "请连接采集器设备";

    private static final String dataReadFailedPrompt = "数据读取失败";

    private static final String gatewayDevicePrompt = "请连接网关设备";

    private static final String unsupportedDevicePrompt = "暂不支持该设备";

    private static final String unsupportedOperationPrompt = "暂不支持该操作";

    private static final String usbDevicePrompt = "请连接USB设备";

    private static final String usbPermissionPrompt = "请“允许USB设备连接”";

    private static final int errorCodeGeneral = -1;

    /**
     * The error codes count down from -1: timeout is -2, bad data is -3 and not-supported is -4,
     * so every code here is negative and distinct.
     */
    private static final int errorCodeTimeout = errorCodeGeneral - 1;

    private static final int errorCodeBadData = errorCodeGeneral - 2;

    private static final int errorCodeNotSupported = errorCodeGeneral - 3;

    public static final String getCollectorDevicePrompt() {
        return collectorDevicePrompt;
    }

    public static final String getDataReadFailedPrompt() {
        return dataReadFailedPrompt;
    }

    public static final String getGatewayDevicePrompt() {
        return gatewayDevicePrompt;
    }

    public static final String getUnsupportedDevicePrompt() {
        return unsupportedDevicePrompt;
    }

    public static final String getUnsupportedOperationPrompt() {
        return unsupportedOperationPrompt;
    }

    public static final String getUsbDevicePrompt() {
        return usbDevicePrompt;
    }

    public static final int getErrorCodeBadData() {
        return errorCodeBadData;
    }

    public static final int getErrorCodeGeneral() {
        return errorCodeGeneral;
    }

    public static final int getErrorCodeNotSupported() {
        return errorCodeNotSupported;
    }

    public static final String getUsbPermissionPrompt() {
        return usbPermissionPrompt;
    }

    public static final int getErrorCodeTimeout() {
        return errorCodeTimeout;
    }
}
