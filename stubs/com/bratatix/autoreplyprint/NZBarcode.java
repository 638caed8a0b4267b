/*
 * Stand-in for the printer maker's 1D barcode binding (native library not in this repo), drawn with okapibarcode:
 * unitWidth pixels per module, no quiet zone (ITF14 keeps its bearer box), no human-readable text.
 * Types: 0 UPC-A, 1 UPC-E, 2 EAN13, 3 EAN8, 4 Code39, 5 Interleaved 2 of 5, 6 Codabar, 7 Code93, 8 Code128,
 * 9 Code11, 10 MSI, 28 ITF14. Data the symbology cannot encode gives width 0 and no bitmap.
 */
package com.bratatix.autoreplyprint;

import android.graphics.Bitmap;

import uk.org.okapibarcode.backend.Codabar;
import uk.org.okapibarcode.backend.Code11;
import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.Code2Of5;
import uk.org.okapibarcode.backend.Code3Of9;
import uk.org.okapibarcode.backend.Code93;
import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.MsiPlessey;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.backend.Upc;
import uk.org.okapibarcode.graphics.Rectangle;

import java.util.Arrays;

/**
 * Both methods build the same okapibarcode symbol through encode, so CP_Barcode_GetBarcodeWidth
 * gives the width of the bitmap that GetBarcodeBitmap draws for the same type, unitWidth and data.
 * The bitmap stretches the symbol's bars only vertically, to the requested height, and paints them
 * in foreColor over a backColor fill.
 */
public class NZBarcode {
    public static final NZBarcode INSTANCE = new NZBarcode();

    private static Symbol encode(int type, int unitWidth, String data) {
        Symbol symbol;
        switch (type) {
            case 0: symbol = new Upc(Upc.Mode.UPCA); break;
            case 1: symbol = new Upc(Upc.Mode.UPCE); break;
            case 2: symbol = new Ean(Ean.Mode.EAN13); break;
            case 3: symbol = new Ean(Ean.Mode.EAN8); break;
            case 4: symbol = new Code3Of9(); break;
            case 5: symbol = new Code2Of5(Code2Of5.ToFMode.INTERLEAVED); break;
            case 6: symbol = new Codabar(); break;
            case 7: symbol = new Code93(); break;
            case 8: symbol = new Code128(); break;
            case 9: symbol = new Code11(); break;
            case 10: symbol = new MsiPlessey(); break;
            case 28: symbol = new Code2Of5(Code2Of5.ToFMode.ITF14); break;
            default: return null;
        }
        if (unitWidth <= 0 || data == null) {
            return null;
        }
        try {
            symbol.setModuleWidth(unitWidth);
            symbol.setQuietZoneHorizontal(0);
            symbol.setQuietZoneVertical(0);
            symbol.setHumanReadableLocation(HumanReadableLocation.NONE);
            symbol.setContent(data);
            return symbol;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int CP_Barcode_GetBarcodeWidth(int type, int unitWidth, String data) {
        Symbol symbol = encode(type, unitWidth, data);
        return symbol == null ? 0 : symbol.getWidth();
    }

    public static class NZBarcodeHelper {
        public static Bitmap GetBarcodeBitmap(int type, int unitWidth, int height, int backColor, int foreColor, String data) {
            Symbol symbol = encode(type, unitWidth, data);
            if (symbol == null || height <= 0 || symbol.getWidth() <= 0) {
                return null;
            }
            int w = symbol.getWidth();
            double scaleY = (double) height / symbol.getHeight();
            int[] pixels = new int[w * height];
            Arrays.fill(pixels, backColor);
            for (Rectangle r : symbol.getRectangles()) {
                int y0 = (int) Math.round(r.y * scaleY);
                int y1 = Math.min(height, (int) Math.round((r.y + r.height) * scaleY));
                int x1 = Math.min(w, (int) Math.round(r.x + r.width));
                for (int y = y0; y < y1; y++) {
                    for (int x = (int) Math.round(r.x); x < x1; x++) {
                        pixels[y * w + x] = foreColor;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, w, height, Bitmap.Config.ARGB_8888);
        }
    }
}
