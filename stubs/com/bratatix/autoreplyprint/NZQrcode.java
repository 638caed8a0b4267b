/*
 * Stand-in for the printer maker's QR code binding (native library not in this repo), drawn with zxing:
 * one pixel per module, a quiet zone of `margin` modules, ecc 0..3 = L, M, Q, H, version 0 = smallest that fits.
 */
package com.bratatix.autoreplyprint;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

public class NZQrcode {

    public static class NZQrcodeHelper {
        private static final ErrorCorrectionLevel[] LEVELS = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

        public static Bitmap GetQrcodeBitmap(String data, int version, int ecc, int margin, int foreColor) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                if (version > 0) {
                    hints.put(EncodeHintType.QR_VERSION, version);
                }
                ByteMatrix matrix = Encoder.encode(data, LEVELS[Math.max(0, Math.min(3, ecc))], hints).getMatrix();
                int size = matrix.getWidth() + 2 * margin;
                int[] pixels = new int[size * size];
                for (int y = 0; y < matrix.getHeight(); y++) {
                    for (int x = 0; x < matrix.getWidth(); x++) {
                        pixels[(y + margin) * size + x + margin] = matrix.get(x, y) == 1 ? foreColor : Color.TRANSPARENT;
                    }
                }
                return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
