/*
 * Picks an image through the system content picker, decodes the returned URI into a Bitmap and
 * shrinks bitmaps that exceed a size limit. selectImage and getResultImage are paired through the
 * request code that comes back in onActivityResult.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageUtils {

    public static void selectImage(Activity activity, int requestCode) {
        // Any app that offers image content can answer; the result returns to onActivityResult
        // under requestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    // Returns null when there is no image or it cannot be decoded
    public static Bitmap getResultImage(Activity activity, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        try {
            InputStream is = activity.getContentResolver().openInputStream(data.getData());
            try {
                // decodeStream gives null for data it cannot decode.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    // Fits the bitmap inside maxWidth x maxHeight keeping its aspect ratio
    public static Bitmap scaleImageIfWidthOrHeightOutOfRange(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap within both limits is returned as the same object, not a copy.
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit, e.g. 4000x3000 into 1000x1000 uses min(0.25,
        // 0.333) = 0.25 and gives 1000x750.
        double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
        // Keeps each side at least 1, which createScaledBitmap needs: 3000x2 into 100x100 scales
        // the height to 0.07, truncated to 0, then raised to 1.
        int newWidth = Math.max(1, (int) (width * scale));
        int newHeight = Math.max(1, (int) (height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
