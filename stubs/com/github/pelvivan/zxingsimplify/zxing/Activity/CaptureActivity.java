/*
 * Stand-in for zxing-simplify's camera scanner. There is no camera here: the camera frame is the image file named by
 * the Java system property "scalelabel.camera.frame". A barcode or QR code inside the ScanRectView crop rectangle
 * (the centred square, 0.6 of the shorter side) is decoded with com.google.zxing:core and returned with RESULT_OK in
 * the String extra "barCode", as EasyUse reads it. Without a frame, or with nothing decoded, it returns RESULT_CANCELED.
 */
package com.github.pelvivan.zxingsimplify.zxing.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static final String CameraFrameProperty = "scalelabel.camera.frame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanRectView scanRectView = new ScanRectView(this);
        setContentView(scanRectView);

        String text = null;
        String framePath = System.getProperty(CameraFrameProperty);
        // Read through a stream: BitmapFactory.decodeFile closes its descriptor in a way Robolectric's native graphics
        // cannot do on Java 17 without --add-opens java.base/java.io
        Bitmap frame = null;
        if (framePath != null) {
            try (InputStream in = new FileInputStream(framePath)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                frame = null;
            }
        }
        if (frame != null) {
            text = decode(frame, scanRectView.getCropRect(frame.getWidth(), frame.getHeight(), 0.6));
        }

        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("barCode", text);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // Returns null when no code is found inside the rectangle
    private static String decode(Bitmap frame, Rect rect) {
        int width = rect.width();
        int height = rect.height();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
