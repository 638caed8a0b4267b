/*
 * Wraps the camera permission check and request, and barcode scanning through a zxing helper. A
 * caller checks the permission, requests it when missing, then starts the scan and reads the
 * result in onActivityResult with getScanResult.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.pelvivan.zxingsimplify.zxing.easyuse.EasyUse;

public class ScanUtils {

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        // The user's answer arrives in onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static void startScan(Activity activity, int requestCode) {
        // The scan result returns to onActivityResult under requestCode; hand its resultCode and
        // data to getScanResult.
        EasyUse.StartScanActivity(activity, requestCode);
    }

    // Returns "" when the scan was cancelled or returned nothing
    public static String getScanResult(int resultCode, Intent data) {
        return EasyUse.GetScanActivityResult(resultCode, data);
    }
}
