/*
 * Extensions on EscCommand: one sends its buffered command bytes over Bluetooth, the other appends
 * a raster image and skips null bitmaps.
 */
package com.evrario.extmse.driver.print

import android.graphics.Bitmap
import com.gprinter.command.EscCommand
import com.evrario.extmse.driver.bluetooth.BluetoothManager

fun EscCommand.writeDataToPrinter() {
    command?.run {
        // A null or empty command sends nothing.
        if (size > 0) {
            val commandByte = ByteArray(size)
            for (i in indices) {
                commandByte[i] = this[i]
            }
            BluetoothManager.write(commandByte)
        }
    }
}

fun EscCommand.addBitmap(bitmap: Bitmap?) {
    bitmap ?: return
    addRastBitImage(bitmap, 570, 0)
}
