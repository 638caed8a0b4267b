/*
 * Drives the template editor through Robolectric to check three things: each toolbar tool adds its
 * kind of item, the image and logo pickers return into new bitmap items, and inverse wrapped text
 * paints only inside its own box. Each test opens a fresh editor with Editor.open, clicks a tool,
 * fills its dialog and confirms it. It then reads the page's items, the selection or the EPL text
 * the page produces. The picker tests capture the intent the editor starts, hand a result back
 * with receiveResult, and idle the looper so the editor can load the bitmap before the items are
 * read. Native graphics mode lets the tests encode and decode a real PNG and read back drawn
 * pixels.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bratatix.editprint.common.dslabel.DSItemBitmap;
import com.bratatix.editprint.common.dslabel.DSItemTextV1;
import com.bratatix.editprint.scalelabel.mylabel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// J12 add text, barcode, QR code, rectangle, line, box; J13 add an image; J14 add a logo
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditTemplateAddItemsTest {

    @Test
    public void addsEachKindOfItem() throws Exception {
        EditTemplateActivity a = Editor.open();
        add(a, R.id.llText, R.id.editTextTextData, "Apple");
        add(a, R.id.llText, R.id.editTextTextData, "");
        add(a, R.id.llBarcode, R.id.editTextBarcodeData, "12345");
        add(a, R.id.llQrcode, R.id.editTextQrcodeData, "Welcome");
        add(a, R.id.llRect, R.id.editTextRectWidth, "12");
        add(a, R.id.llLine, R.id.editTextLineLength, "20");
        add(a, R.id.llBox, R.id.editTextBoxWidth, "10");
        // The empty text still makes an item, so all seven adds count.
        assertEquals(7, Editor.items(a).size());
        // each new item is placed below the others while there is room, and selected alone
        assertEquals(Editor.items(a).get(6), Editor.selected(a).get(0));
        // text heights depend on the font, so the y of the items stacked below the first one is not pinned
        String epl = Editor.epl(a);
        // The first item sits at 8,8 dots, which is the 1 mm default offset at 203 dpi (1 / 25.4 ×
        // 203 ≈ 8).
        assertTrue(epl, epl.contains("A8,8,0,24,1,1,N,\"Apple\"\r\n"));
        // (?s) lets the dots cross line breaks and \d+ matches the font-dependent y values. The 20
        // mm line ends at 8 + 160 = 168, because 20 mm at 203 dpi is about 160 dots.
        assertTrue(epl, epl.matches("(?s).*A8,\\d+,0,24,1,1,N,\"Text\"\r\n" // empty text: the hint
                + "B8,\\d+,0,1,2,2,48,B,\"12345\"\r\nb8,\\d+,Q,s4,eL,\"Welcome\"\r\n"
                + "LO8,8,96,40\r\nLS8,8,2,168,8\r\nX8,8,2,88,48\r\n"));

        // empty barcode or QR data: a toast, nothing added
        add(a, R.id.llBarcode, R.id.editTextBarcodeData, "");
        assertEquals("The content must not be empty", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toast makes the next assertion see the one raised by the QR
        // attempt, not the one left by the barcode attempt.
        ShadowToast.reset();
        add(a, R.id.llQrcode, R.id.editTextQrcodeData, "");
        assertEquals("The content must not be empty", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt adds an item.
        assertEquals(7, Editor.items(a).size());
    }

    @Test
    public void inverseWrappedTextFillsOnlyItsBox() {
        EditTemplateActivity a = Editor.open();
        // Line wrap is ticked in the add dialog, while the width scale and inverse are set in the
        // properties dialog opened for the selected item.
        Editor.click(a, R.id.llText);
        Editor.text(R.id.editTextTextData, "AB");
        ((CheckBox) Editor.dialog().findViewById(R.id.checkBoxTextLineWrap)).setChecked(true);
        Editor.ok();
        Editor.click(a, R.id.llProperties);
        // Spinner position 1 is a width scale of 2, as the assertion below checks.
        Editor.pick(R.id.spinnerTextWidthScale, 1);
        ((CheckBox) Editor.dialog().findViewById(R.id.checkBoxTextInverse)).setChecked(true);
        Editor.ok();
        DSItemTextV1 item = (DSItemTextV1) Editor.selected(a).get(0);
        assertEquals(2, item.m_widthScale);

        // Millimetres divided by 25.4 give inches, and inches times the item's dpi give its box
        // width in dots.
        int w = (int) Math.round(item.m_mmw / 25.4 * item.m_dpi);
        // The bitmap is three box widths wide, so doubled-width text that spilled past the box
        // would still land on it.
        Bitmap b = Bitmap.createBitmap(3 * w, 100, Bitmap.Config.ARGB_8888);
        item.drawContent(new Canvas(b), 0, 0, 0, 1);
        // Three pixels inside the right edge the inverse fill is black, and three pixels beyond it
        // nothing is painted, so the stretched text does not carry the fill outside the box.
        assertEquals(Color.BLACK, b.getPixel(w - 3, 2));
        assertEquals(Color.TRANSPARENT, b.getPixel(w + 3, 2));
    }

    @Test
    public void addsPickedImageScaledToHalfThePage() throws Exception {
        EditTemplateActivity a = Editor.open();
        Editor.click(a, R.id.llImage);
        // The image tool starts a content picker instead of a dialog; the test reads that intent
        // back from the shadow activity.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // A 600 × 300 all-black PNG is written to the cache and served at a made-up content URI,
        // so the editor's content resolver reads it as the picked image.
        Bitmap b = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        File f = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(f));
        // Delivering the picker's result and then idling lets the editor decode the stream and add
        // the item before it is inspected.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Editor.idle();

        DSItemBitmap item = (DSItemBitmap) Editor.items(a).get(0);
        // 600 x 300 fitted into the page's 383 x 239 dots, then shrunk to half the page width (24 mm)
        assertEquals(383, item.m_bitmap.getWidth());
        // 600 × 300 scaled by 383 / 600 gives 383 × 191.5, kept as 191.
        assertEquals(191, item.m_bitmap.getHeight());
        assertEquals(24.0, item.m_mmw, 1e-9);
        assertEquals(191.0 / 383 * 24, item.m_mmh, 1e-9);
        // At 203 dpi, 24 mm is about 192 dots and 191 / 383 × 24 ≈ 11.97 mm is about 96, the size
        // in the GRAPH command.
        assertTrue(Editor.epl(a).contains("GRAPH0,0,192,96,"));
    }

    @Test
    public void addsLogoPickedFromAssets() throws Exception {
        EditTemplateActivity a = Editor.open();
        Editor.click(a, R.id.llLogo);
        // The logo tool starts SelectLogoActivity, and the helper builds that activity from this
        // same intent.
        Intent started = shadowOf(a).getNextStartedActivity();
        SelectLogoActivity s = pickWarningLogo(started);
        assertEquals("Logos/Logos/Signs/Warning/triangle.png", shadowOf(s).getResultIntent().getStringExtra(SelectLogoActivity.Extra_LogoPath));

        // The picker's result code and intent go back to the editor unchanged, as on a real
        // return.
        shadowOf(a).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        Editor.idle();
        DSItemBitmap item = (DSItemBitmap) Editor.items(a).get(0);
        assertEquals(64, item.m_bitmap.getWidth());
        assertEquals(Color.rgb(240, 180, 0), item.m_bitmap.getPixel(32, 40));
        assertEquals(64 / 203.0 * 25.4, item.m_mmw, 1e-9); // a logo keeps its pixel size
        // The 64 pixels stay 64 dots in the GRAPH command.
        assertTrue(Editor.epl(a).contains("GRAPH0,0,64,64,"));
    }

    // In Chinese the picker lists the logos of Logos/Logos_zh
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void logoPickerListsChineseLogos() {
        EditTemplateActivity a = Editor.open();
        Editor.click(a, R.id.llLogo);
        // Only the returned path differs from the default-locale test: the same Signs and Warning
        // names are tapped, but the file comes from the Logos_zh tree.
        SelectLogoActivity s = pickWarningLogo(shadowOf(a).getNextStartedActivity());
        assertEquals("Logos/Logos_zh/Signs/Warning/triangle.png", shadowOf(s).getResultIntent().getStringExtra(SelectLogoActivity.Extra_LogoPath));
    }

    /**
     * Builds and shows the picker from the editor's intent, expands Signs, opens Warning, then
     * taps the first logo image. Tapping a logo must finish the picker before its result is read.
     */
    private static SelectLogoActivity pickWarningLogo(Intent started) {
        SelectLogoActivity s = Robolectric.buildActivity(SelectLogoActivity.class, started).setup().visible().get();
        ListView categories = s.findViewById(R.id.listViewLogoCategorys);
        tap(categories, "Signs", R.id.linearLayoutCategory);    // expands the category
        tap(categories, "Warning", R.id.linearLayoutCategory);  // lists its logos
        tap(s.findViewById(R.id.listViewLogoImages), 0, R.id.imageViewLogoImage);
        assertTrue(s.isFinishing());
        return s;
    }

    /**
     * Taps the given child view in the first adapter row matching the text; if nothing matches,
     * the test fails with the text as the message.
     */
    private static void tap(ListView list, String text, int view) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows are either plain strings or LogoCategoryListItem objects, so both forms are
            // compared.
            if (text.equals(row) || row instanceof LogoCategoryListData.LogoCategoryListItem
                    && text.equals(((LogoCategoryListData.LogoCategoryListItem) row).m_categoryName)) {
                tap(list, i, view);
                return;
            }
        }
        throw new AssertionError(text);
    }

    private static void tap(ListView list, int position, int view) {
        Editor.idle();
        // getChildAt counts only rows on screen, hence the offset by the first visible position.
        // Idling before lays the list out, and idling after runs what the click posted.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(view).performClick();
        Editor.idle();
    }

    /**
     * Opens a tool's add dialog, types one value into one field and confirms, leaving the dialog's
     * other fields at their defaults.
     */
    private static void add(EditTemplateActivity a, int tool, int field, String text) {
        Editor.click(a, tool);
        Editor.text(field, text);
        Editor.ok();
    }
}
