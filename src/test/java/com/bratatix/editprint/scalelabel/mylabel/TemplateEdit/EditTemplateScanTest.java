/*
 * Runs the editor's scan flow end to end under Robolectric, with no camera. A PNG holding a QR
 * code is written to a temporary folder, and its path is put in the system property named by
 * CaptureActivity.CameraFrameProperty before the editor opens. The test then adds a text item,
 * sets the cursor inside its text, answers the camera permission request, runs CaptureActivity on
 * the intent the editor started, and passes its result back to the editor. The final assertions
 * need the decoded text to land both in the field and in the item.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.github.pelvivan.zxingsimplify.zxing.Activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

// J19 scan a barcode into a text field
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditTemplateScanTest {

    /**
     * TemporaryFolder deletes frame.png after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void noFrame() {
        // Removes the frame path so a later test that starts CaptureActivity does not pick up this
        // test's image.
        System.clearProperty(CaptureActivity.CameraFrameProperty);
    }

    @Test
    public void scannedCodeIsInsertedAtTheCursor() throws Exception {
        System.setProperty(CaptureActivity.CameraFrameProperty, frame("4006381333931").getPath());
        EditTemplateActivity a = Editor.open();
        // Adds a text item through its dialog with the data "Lot-A". The new item is the one left
        // selected, which is why index 0 of selected() is taken below.
        Editor.click(a, R.id.llText);
        Editor.text(R.id.editTextTextData, "Lot-A");
        Editor.ok();
        DSItemText item = (DSItemText) Editor.selected(a).get(0);
        EditText etText = a.findViewById(R.id.etText);
        // Puts the cursor after "Lot-" (4 characters). The scanned text must go in there, giving
        // "Lot-" + code + "A".
        etText.setSelection(4);

        // no camera permission yet: it is asked for; once granted, the scan starts
        Editor.click(a, R.id.llScan);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // getNextStartedActivity consumes the permission prompt's intent, so the call below
        // returns the scanner's intent.
        assertNull(shadowOf(a).getNextStartedActivity().getComponent()); // the system prompt, not the scanner
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // setup() runs CaptureActivity through create, start and resume. Its recorded result code
        // and intent are then handed to the editor as an activity result.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(a).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Runs the main-looper work the result posted before the field is read.
        Editor.idle();

        assertEquals("Lot-4006381333931A", etText.getText().toString());
        assertEquals("Lot-4006381333931A", item.m_data);
    }

    // A 400 x 300 camera frame with a QR code in the middle, saved as PNG
    private File frame(String text) throws Exception {
        // A 150 x 150 matrix is placed at (125, 75), that is (400 - 150) / 2 and (300 - 150) / 2,
        // so it sits in the centre of the white frame.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    b.setPixel(125 + x, 75 + y, Color.BLACK);
                }
            }
        }
        File f = tmp.newFile("frame.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // For PNG the quality argument of 100 has no effect, because PNG is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
