// Stand-in for Gprinter's EscCommand, written from the app's callers (print/EscCommandUtilsKt): builds real ESC/POS bytes.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Vector;

public class EscCommand {
    private final Vector<Byte> command = new Vector<>();

    public Vector<Byte> getCommand() {
        return command;
    }

    // GS v 0: the bitmap scaled to width dots, one bit per dot (set for a dark dot), rows padded to whole bytes.
    public void addRastBitImage(Bitmap bitmap, int width, int nMode) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int rowBytes = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, nMode & 0x03, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8 && xb * 8 + bit < width; bit++) {
                    int c = pixels[y * width + xb * 8 + bit];
                    int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    if (Color.alpha(c) >= 128 && luma < 128) b |= 0x80 >> bit;
                }
                command.add((byte) b);
            }
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) command.add((byte) b);
    }
}
