/*
 * Checks the page setup dialog and the item properties dialog against the EPL the page produces.
 * Each test sets fields and spinner positions, confirms, then looks for exact header or item
 * command lines. Spinner positions map to the values noted beside them, and dot values follow from
 * millimetres at the page's dpi. The setup test also reopens the dialog and undoes the change, to
 * show that the settings come back and are staged.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// J15 page setup; J16 item properties
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditTemplatePageTest {

    @Test
    public void pageSetupAppliesEverySetting() throws Exception {
        EditTemplateActivity a = Editor.open();
        String blank = Editor.epl(a);
        Editor.click(a, R.id.llPage);
        // The width field starts at the default 48 mm.
        assertEquals("48", ((EditText) Editor.dialog().findViewById(R.id.editTextPageWidth)).getText().toString());
        Editor.text(R.id.editTextPageWidth, "60");
        Editor.text(R.id.editTextPageHeight, "40");
        Editor.pick(R.id.spinnerPageDpi, 1);              // 300 dpi
        Editor.pick(R.id.spinnerPagePrintSpeed, 3);       // 3 in/s
        Editor.pick(R.id.spinnerPagePrintDensity, 9);     // density 8
        Editor.pick(R.id.spinnerPageUpsideDownPrint, 1);
        Editor.pick(R.id.spinnerPageDateFormat, 3);       // MM/dd/yyyy
        Editor.pick(R.id.spinnerPageTimeFormat, 1);       // HH:mm
        Editor.text(R.id.editTextPagePrintCopies, "3");
        Editor.pick(R.id.spinnerPageCutAfterPrint, 1);
        Editor.ok();

        DSPageView page = Editor.page(a);
        assertEquals(60.0, page.m_mmw, 0);
        assertEquals(40.0, page.m_mmh, 0);
        assertEquals(300.0, page.m_dpi, 0);
        String epl = Editor.epl(a);
        // The chosen settings appear as header lines at the very start of the EPL.
        assertTrue(epl, epl.startsWith("TDMN/DD/Y4\r\nTTH:M\r\nD8\r\nS3\r\nI0\r\nZB\r\nCOPY3\r\nf100\r\n"));
        assertTrue(epl, epl.contains("\"m_paperWidth\":60,\"m_paperHeight\":40,"));
        // At 300 dpi, 40 mm is 472 dots and 60 mm is 709 (60 / 25.4 × 300 ≈ 708.7).
        assertTrue(epl, epl.contains(";dpi300.0\r\nQ472,50\r\nq709\r\n"));

        // the dialog opens on the page's current values
        Editor.click(a, R.id.llPage);
        assertEquals("3", ((EditText) Editor.dialog().findViewById(R.id.editTextPagePrintCopies)).getText().toString());
        Editor.ok();
        // Confirming unchanged values leaves the EPL identical.
        assertEquals(epl, Editor.epl(a));

        // undoing the setup drops its copies and paper cut too
        Editor.click(a, R.id.llUndo);
        assertEquals(blank, Editor.epl(a));
    }

    @Test
    public void propertiesDialogChangesTheSelectedItem() throws Exception {
        EditTemplateActivity a = Editor.open();
        Editor.click(a, R.id.llText);
        Editor.text(R.id.editTextTextData, "Apple");
        Editor.ok();
        Editor.click(a, R.id.llProperties);
        // A new text item starts 1 mm from the left, shown with two decimals.
        assertEquals("1.00", ((EditText) Editor.dialog().findViewById(R.id.editTextTextLeft)).getText().toString());
        Editor.text(R.id.editTextTextLeft, "10");
        Editor.text(R.id.editTextTextTop, "5");
        Editor.pick(R.id.spinnerTextFontSize, 7);         // 32
        Editor.pick(R.id.spinnerTextWidthScale, 1);
        Editor.pick(R.id.spinnerTextHeightScale, 2);
        ((CheckBox) Editor.dialog().findViewById(R.id.checkBoxTextBold)).setChecked(true);
        ((CheckBox) Editor.dialog().findViewById(R.id.checkBoxTextInverse)).setChecked(true);
        Editor.pick(R.id.spinnerTextRotation, 1);
        Editor.ok();
        // At the default 203 dpi, 10 mm and 5 mm become 80 and 40 dots; size 32 and the 2 × 3
        // scales appear as chosen.
        assertTrue(Editor.epl(a).contains("A80,40,1,32,2,3,W,\"Apple\"\r\n"));

        Editor.click(a, R.id.llBarcode);
        Editor.text(R.id.editTextBarcodeData, "12345");
        Editor.ok();
        Editor.click(a, R.id.llProperties);
        Editor.text(R.id.editTextBarcodeLeft, "5");
        Editor.text(R.id.editTextBarcodeTop, "6");
        Editor.text(R.id.editTextBarcodeHeight, "10");
        Editor.pick(R.id.spinnerBarcodeUnitWidth, 2);
        Editor.pick(R.id.spinnerBarcodeReadableTextPosition, 0);
        Editor.pick(R.id.spinnerBarcodeRotation, 2);
        Editor.ok();
        // At 203 dpi, a left of 5 mm and a top of 6 mm give 40 and 48 dots, and the 10 mm height
        // gives 80.
        assertTrue(Editor.epl(a).contains("B40,48,2,1,3,3,80,N,\"12345\"\r\n"));

        // with two items selected there is no properties dialog
        DSUtils.setItemViewsSelected(Editor.items(a), true);
        // The latest dialog is kept so the assertion can show the click opened no new one.
        Object last = Editor.dialog();
        Editor.click(a, R.id.llProperties);
        assertSame(last, Editor.dialog());
    }
}
