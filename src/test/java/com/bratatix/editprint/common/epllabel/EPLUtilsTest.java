/*
 * Builds a page with EPL page data, one variable, one counter and eight kinds of item. The test
 * then translates the item data, serializes the page to JSON, checks the header and the decrypted
 * EPL text, rebuilds the page and compares item types and page fields. It also checks that
 * serializing the rebuilt page gives identical EPL. A second test checks how field lists are
 * joined into one EPL string and split back. The item and epl helpers place items on the page and
 * recover the EPL text from the JSON.
 */
package com.bratatix.editprint.common.epllabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.bratatix.editprint.common.dslabel.DSItemBarcode;
import com.bratatix.editprint.common.dslabel.DSItemBitmap;
import com.bratatix.editprint.common.dslabel.DSItemBox;
import com.bratatix.editprint.common.dslabel.DSItemLineV1;
import com.bratatix.editprint.common.dslabel.DSItemQrcode;
import com.bratatix.editprint.common.dslabel.DSItemRect;
import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSItemTextV1;
import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The EPL form every template is stored as (J11-J22 rest on it): a page with items survives serialize/deserialize,
// and the field rules of EPLPageData
@RunWith(RobolectricTestRunner.class)
public class EPLUtilsTest {

    @Test
    public void pageWithItemsSurvivesTheRoundTrip() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        DSPageView page = new DSPageView(c);
        EPLPageData data = new EPLPageData();
        // A 60 x 40 mm label at 203 dpi; the item positions below are in millimetres on it.
        page.m_pageData = data;
        page.m_pageLayout = new EPLPageLayout(60.0, 40.0);
        page.m_dpi = 203;
        page.m_mmw = 60.0;
        page.m_mmh = 40.0;
        data.m_printDensity = 9;
        data.m_printCopies = 2;
        data.m_cutPaper = true;
        data.m_upsideDownPrint = true;
        data.m_dateVariableValueFormat = "dd/MM/yyyy";
        // Variable 0 has a quoted prompt, right justification, fill '0' and length 6; per the
        // first assertion it is written as "V00,06,R0," followed by the escaped prompt and the
        // value.
        EPLPageData.EPLVariable v = new EPLPageData.EPLVariable();
        v.m_variablePrompt = "Price \"EUR\"";
        v.m_variableValue = "1.99";
        v.m_fieldJustification = 'R';
        v.m_fieldFillChar = '0';
        v.m_fieldMaximumLength = 6;
        data.m_variableMap.put(0, v);
        // Counter 0 with value "7" and a negative step; it shows up as the C00 line with -3 and
        // "7".
        EPLPageData.EPLCounter counter = new EPLPageData.EPLCounter();
        counter.m_counterValue = "7";
        counter.m_counterIncrement = -3;
        data.m_counterMap.put(0, counter);

        DSItemText text = item(page, new DSItemText(c), 1, 2);
        // A quoted literal with escaped quotes followed by field V0; after translation the
        // variable value "1.99" is padded right-justified with '0' to 6 characters, giving
        // "001.99".
        text.m_itemData = new EPLStringData("\"Say \\\"hi\\\" \"V0");
        text.m_fontSize = 32;
        text.m_widthScale = 2;
        text.m_heightScale = 1;
        text.m_bold = true;
        DSItemTextV1 box = item(page, new DSItemTextV1(c), 3, 8);
        box.m_itemData = new EPLStringData("\"wrapped\"C0");
        box.m_fontSize = 24;
        box.m_widthScale = 1;
        box.m_heightScale = 1;
        box.m_textAlignment = 0x21;
        box.m_mmw = 20;
        box.m_mmh = 6;
        DSItemBarcode barcode = item(page, new DSItemBarcode(c), 2, 16);
        barcode.m_itemData = new EPLStringData("\"12345\"");
        barcode.m_barcodeUnitWidth = 3;
        barcode.m_mmBarcodeHeight = 8;
        barcode.m_barcodeTextPosition = 1;
        DSItemQrcode qr = item(page, new DSItemQrcode(c), 40, 2);
        qr.m_itemData = new EPLStringData("\"QR\"TD");
        qr.m_unitWidth = 4;
        qr.m_ecc = 2;
        DSItemRect rect = item(page, new DSItemRect(c), 40, 30);
        rect.m_mmw = 10;
        rect.m_mmh = 5;
        rect.m_rectColor = Color.WHITE;
        DSItemLineV1 line = item(page, new DSItemLineV1(c), 0, 0);
        DSUtils.setLine_StartPos_Length_Thickness_Degree(line, 5, 30, 20, 0.5, 45);
        DSItemBox frame = item(page, new DSItemBox(c), 1, 1);
        frame.m_mmw = 58;
        frame.m_mmh = 38;
        frame.m_mmBoxBorderWidth = 0.5;
        DSItemBitmap image = item(page, new DSItemBitmap(c), 30, 20);
        image.m_bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        image.m_bitmap.eraseColor(Color.BLACK);
        // The image's mm size equals its pixel size at 203 dpi (16 px ≈ 2.0 mm), so one pixel maps
        // to one dot.
        image.m_mmw = 16 / 203.0 * 25.4;
        image.m_mmh = 8 / 203.0 * 25.4;
        // Must run before the m_data check, since it fills each item's display text from its EPL
        // data.
        EPLUtils.translatePageViewAllChildItemViewsItemData(page);
        assertEquals("Say \"hi\" 001.99", text.m_data);

        String json = EPLUtils.serializePageViewToJsonString(page);
        JSONObject o = new JSONObject(json);
        assertEquals("EPL", o.getString("dataFormat"));
        // dataEncryption 1 is the mode epl() passes to Decrypt.
        assertEquals(1, o.getInt("dataEncryption"));
        String epl = epl(json);
        // The EPL opens with the variable line, the counter line and the date format line.
        assertTrue(epl, epl.startsWith("V00,06,R0,\"Price \\\"EUR\\\"\",\"1.99\"\r\nC00,20,N ,-3,\"\",\"7\"\r\nTDDD/MN/Y4\r\n"));
        // Density 9 is written as D9 and two copies as COPY2.
        assertTrue(epl, epl.contains("D9\r\nS4\r\nI0\r\nZB\r\nCOPY2\r\nf100\r\n"));
        // The text at (1, 2) mm becomes 8,16 dots (1 × 203 / 25.4 ≈ 7.99, 2 mm ≈ 15.98). Font 32
        // and scales 2,1 follow, and the data is written raw with its escapes.
        assertTrue(epl, epl.contains("A8,16,0,32,2,1,B,\"Say \\\"hi\\\" \"V0\r\n"));

        DSPageView back = EPLUtils.createPageViewFromJsonString(c, json);
        List<Integer> types = new ArrayList<>();
        for (DSItemView itemView : DSUtils.getPageViewAllChildItemViews(back)) {
            types.add(itemView.getItemType());
        }
        // Item types come back in the order the items were added: text, text box, barcode, QR,
        // rect, line, box, bitmap.
        assertEquals(Arrays.asList(1, 8, 2, 3, 4, 11, 6, 7), types);
        assertEquals(60.0, back.m_mmw, 0.01);
        EPLPageData backData = (EPLPageData) back.m_pageData;
        assertEquals("Price \"EUR\"", backData.m_variableMap.get(0).m_variablePrompt);
        assertEquals(-3, backData.m_counterMap.get(0).m_counterIncrement);
        assertEquals("dd/MM/yyyy", backData.m_dateVariableValueFormat);
        // Identical EPL after the second serialize shows the round trip loses nothing at the EPL
        // level.
        assertEquals(epl, epl(EPLUtils.serializePageViewToJsonString(back)));
    }

    @Test
    public void fieldRules() {
        // a field list joins into one EPL string and splits back, quotes and backslashes escaped
        List<EPLStringDataField> fields = Arrays.asList(new EPLStringDataField(0, "a\"b\\"),
                new EPLStringDataField(1, "V0L2"), new EPLStringDataField(0, "\t"));
        String s = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
        // The type 0 fields are quoted, with " and \ escaped and the tab written as \t; the type 1
        // field V0L2 goes in unquoted.
        assertEquals("\"a\\\"b\\\\\"V0L2\"\\t\"", s);
        List<EPLStringDataField> back = EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(s);
        // Splitting yields exactly the three fields, each with its type and unescaped content.
        assertEquals(3, back.size());
        assertEquals("a\"b\\", back.get(0).m_fieldContent);
        assertEquals(1, back.get(1).m_fieldType);
        assertEquals("V0L2", back.get(1).m_fieldContent);
        assertEquals("\t", back.get(2).m_fieldContent);
    }

    /**
     * Gives the item the page's dpi, a scale of 1 and a mm position, adds it to the page and
     * returns it typed so the caller can set its fields.
     */
    private static <T extends DSItemView> T item(DSPageView page, T item, double x, double y) {
        item.m_dpi = page.m_dpi;
        item.m_scale = 1;
        item.m_mmx = x;
        item.m_mmy = y;
        page.addChildItemView(item);
        return item;
    }

    private static String epl(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        // The Base64 payload is decoded, decrypted with the mode read from the JSON and turned
        // into a string with the platform default charset.
        return new String(DSUtils.DSEncryptUtils.Decrypt(Base64.decode(o.getString("dataBase64"), Base64.DEFAULT), o.getInt("dataEncryption")));
    }
}
