// Stand-in for the USB temperature-logger reader (TemPodReader) that cold/ calls; written from its
// callers. No logger hardware here: it opens the first attached USB device through UsbManager and
// runs the app's own ElitechProtocol frames over bulk transfers on that device's endpoints.
package com.evrario.extmse.driver.cold.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class TemPodReader {
    public interface DeviceCallback { void onResult(Result2<UsbDevice> result); }

    public interface Logger { void onLog(String message); }

    // "Elitech" selects that brand's frame header in ElitechProtocol.
    public static String deviceModel = "";
    private static int perPage = 100;
    private static UsbDevice current;

    // The last value is the number of records per page.
    public static void setParams(String... params) {
        perPage = Integer.parseInt(params[params.length - 1]);
    }

    private static UsbManager usb(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static void requestDevice(DeviceCallback callback) {
        UsbManager manager = usb(ActivityThread.currentApplication());
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (!manager.hasPermission(device)) {
                callback.onResult(new Result2.Error<>(-1, "请“允许USB设备连接”"));
                return;
            }
            deviceModel = device.getProductName() == null ? "" : device.getProductName();
            callback.onResult(new Result2.Success<>(device));
            return;
        }
        callback.onResult(new Result2.Error<>(-1, "请连接USB设备"));
    }

    // One page (1-based) of records; null when the device can't be opened.
    public static Result2<LoadDataResult> read(UsbDevice device, int pageIndex, Logger logger) {
        Context context = ActivityThread.currentApplication();
        current = device;
        ElitechProtocol.deviceBrand = deviceModel;
        try {
            String serial = ElitechProtocol.readSerialNumber(context).trim();
            int total = ElitechProtocol.readRecordCount(context);
            int pages = Math.max(1, (total + perPage - 1) / perPage);
            if (pageIndex > pages) return new Result2.Error<>(-4, "数据读取失败");
            List<String> dates = new ArrayList<>(), temps = new ArrayList<>();
            int end = Math.min(total, pageIndex * perPage);
            for (int i = (pageIndex - 1) * perPage; i < end; i += 6) {
                ElitechProtocol.readRecords(context, i, Math.min(6, end - i), dates, temps);
            }
            List<Pair<String, String>> pairs = new ArrayList<>();
            ElitechProtocol.zipToPairs(dates, temps, pairs);
            logger.onLog("page " + pageIndex + ": " + pairs.size());
            return new Result2.Success<>(new LoadDataResult(pairs, String.valueOf(device.getVendorId()), serial, perPage, pages, total));
        } catch (IllegalStateException e) {
            return null;
        } catch (RuntimeException e) {
            return new Result2.Error<>(-3, "数据读取失败");
        }
    }

    // Writes one command frame to the device and returns its answer.
    public static byte[] transfer(Context context, byte[] frame) {
        UsbDeviceConnection connection = current == null ? null : usb(context).openDevice(current);
        if (connection == null || current.getInterfaceCount() == 0) throw new IllegalStateException("no device");
        UsbInterface itf = current.getInterface(0);
        connection.claimInterface(itf, true);
        UsbEndpoint in = null, out = null;
        for (int i = 0; i < itf.getEndpointCount(); i++) {
            UsbEndpoint e = itf.getEndpoint(i);
            if (e.getDirection() == UsbConstants.USB_DIR_IN) in = e; else out = e;
        }
        byte[] answer = new byte[1024];
        if (connection.bulkTransfer(out, frame, frame.length, 2000) < 0) throw new IllegalStateException("write failed");
        int n = connection.bulkTransfer(in, answer, answer.length, 2000);
        connection.close();
        if (n < 0) throw new IllegalStateException("read failed");
        return answer;
    }
}
