/*
 * Stand-in for the printer maker's image codec binding (JBIG in the native library, not in this repo).
 * Its own simple format instead: width and height (4 bytes each, big-endian), then the rows of 1-bit pixels,
 * packed 8 to a byte, most significant bit first, 1 = dark.
 */
package com.bratatix.autoreplyprint;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class NZImage {

    public static class NZImageHelper {
        public static byte[] CompressBitmapToJBIGData(Bitmap bitmap, int compressMethod) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int rowBytes = (w + 7) / 8;
            ByteBuffer data = ByteBuffer.allocate(8 + rowBytes * h).putInt(w).putInt(h);
            int[] pixels = new int[w];
            for (int y = 0; y < h; y++) {
                bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
                byte[] row = new byte[rowBytes];
                for (int x = 0; x < w; x++) {
                    int p = pixels[x];
                    boolean dark = Color.alpha(p) >= 128 && (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) < 128000;
                    if (dark) {
                        row[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                data.put(row);
            }
            return data.array();
        }

        public static Bitmap DecodeBitmapFromJBIGData(byte[] data, int backColor, int foreColor) {
            ByteBuffer in = ByteBuffer.wrap(data);
            int w = in.getInt();
            int h = in.getInt();
            int rowBytes = (w + 7) / 8;
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean dark = (data[8 + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                    pixels[y * w + x] = dark ? foreColor : backColor;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
    }
}
