package com.bratatix.editprint.common.epllabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.NZCRC;
import com.bratatix.autoreplyprint.NZImage;
import com.bratatix.editprint.common.dslabel.DSAlignment;
import com.bratatix.editprint.common.dslabel.DSItemBarcode;
import com.bratatix.editprint.common.dslabel.DSItemBarcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemBitmap;
import com.bratatix.editprint.common.dslabel.DSItemBox;
import com.bratatix.editprint.common.dslabel.DSItemLine;
import com.bratatix.editprint.common.dslabel.DSItemLineV1;
import com.bratatix.editprint.common.dslabel.DSItemQrcode;
import com.bratatix.editprint.common.dslabel.DSItemQrcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemRect;
import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSItemTextV1;
import com.bratatix.editprint.common.dslabel.DSItemType;
import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSTypeFace;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members; the public entry points take the DSPageView or its EPLPageData as
 * input, and several of them change that page view's data or children as a side effect.
 */
public class EPLUtils {
    private static final String TAG = "EPLUtils";
    /**
     * Composes preview bitmaps of whole papers that carry several labels placed by an
     * EPLPageLayout, reusing the page view's own rendering for each label.
     */
    private static final class EPLPageViewUtils {
        /**
         * Renders one paper: for each map in pageDataList it writes the values into the page data,
         * re-translates every item and draws a page preview into the paper at that index. Returns
         * null when the page data is not EPLPageData, when the list is null, when the paper size
         * rounds to zero pixels, or when anything throws (the error is logged). An empty list
         * yields a plain white paper. Afterwards the page view shows the values of the last map.
         */
        public static Bitmap getPaperBitmapFromPageView(DSPageView pageView, List<Map<String, String>> pageDataList) {
            try {
                // Without EPLPageData there are no variables to fill; pageData stays null and the
                // method falls through to return null.
                EPLPageData pageData = (pageView.m_pageData != null && EPLPageData.class.isInstance(pageView.m_pageData)) ? ((EPLPageData) pageView.m_pageData) : null;
                EPLPageLayout pageLayout = (EPLPageLayout.class.isInstance(pageView.m_pageLayout)) ? ((EPLPageLayout) pageView.m_pageLayout) : null;
                if (pageLayout != null && !pageLayout.isValidLayout()) {
                    pageLayout = null;
                }
                // A missing or invalid layout is replaced by a default built from the page's own
                // mm size, so a page view without a layout still produces a paper.
                if (pageLayout == null) {
                    pageLayout = new EPLPageLayout(pageView.m_mmw, pageView.m_mmh);
                }

                int paperBitmapWidth = 0;
                int paperBitmapHeight = 0;
                Bitmap paperBitmap = null;
                Canvas paperBitmapCanvas = null;

                if (pageView != null && pageData != null && pageLayout != null && pageDataList != null) {
                    // Paper size in pixels uses the layout's paper size, not the label size.
                    // Example: 100 mm at 203 dpi gives round(100 * 203 / 25.4) = round(799.2) =
                    // 799 pixels.
                    paperBitmapWidth = (int) Math.round(pageLayout.m_paperWidth * pageView.m_dpi / 25.4);
                    paperBitmapHeight = (int) Math.round(pageLayout.m_paperHeight * pageView.m_dpi / 25.4);
                    if (paperBitmapWidth > 0 && paperBitmapHeight > 0) {
                        paperBitmap = Bitmap.createBitmap(paperBitmapWidth, paperBitmapHeight, Bitmap.Config.ARGB_8888);
                        paperBitmapCanvas = new Canvas(paperBitmap);
                        paperBitmapCanvas.drawColor(Color.WHITE);

                        // Order per entry matters: values first, then translation into item data,
                        // then rendering; rendering before translating would draw the previous
                        // entry's text. The list index doubles as the slot index handed to the
                        // layout.
                        for (int pageIndex = 0; pageIndex < pageDataList.size(); ++pageIndex) {
                            Map<String, String> pageDataItem = pageDataList.get(pageIndex);
                            applyKeyValueMapToEPLPageData((EPLPageData) pageView.m_pageData, pageDataItem);
                            translatePageViewAllChildItemViewsItemData(pageView);
                            // Scale 1.0 renders the page at its own dpi, the same dpi used above
                            // for the paper size, so pages and paper share one pixel grid.
                            Bitmap pageBitmap = DSUtils.getPageViewPreviewBitmap(pageView, 1.0);
                            EPLPageLayout.drawPageBitmap(pageBitmap, paperBitmapCanvas, pageLayout, pageView.m_dpi, pageIndex);
                        }
                    }
                }
                return paperBitmap;
            } catch (Throwable e) {
                Log.e(TAG, "", e);
            }
            return null;
        }

        /**
         * Ceiling division of pages by labels per paper. Example: 25 pages on a 3 x 4 layout need
         * (25 + 11) / 12 = 3 papers. Returns 0 for no pages, a null layout, or a layout with a
         * non-positive row or column count.
         */
        public static int getPaperCountRequired(int printPageCount, EPLPageLayout pageLayout) {
            int paperCount = 0;
            if (printPageCount > 0 && pageLayout != null) {
                int labelsOfPaper = (pageLayout.m_labelRowCount > 0 && pageLayout.m_labelColumnCount > 0) ? (pageLayout.m_labelRowCount * pageLayout.m_labelColumnCount) : 0;
                if (labelsOfPaper > 0) {
                    paperCount = (printPageCount + labelsOfPaper - 1) / labelsOfPaper;
                }
            }
            return paperCount;
        }

        /**
         * Builds the data maps for the labels that fall on paper paperIndex and renders that
         * paper. The form is treated as formRowCount x formColumnCount labels numbered row by row.
         * Returns null when the page view is null, either count is not positive, or the page data
         * is not EPLPageData.
         */
        public static Bitmap getPaperBitmapFromPageView(DSPageView pageView, Map<String, String> pageData, int formRowCount, int formColumnCount, int paperIndex) {
            Bitmap paperBitmap = null;
            if (pageView != null && formRowCount > 0 && formColumnCount > 0) {
                EPLPageData eplPageData = (pageView.m_pageData != null && EPLPageData.class.isInstance(pageView.m_pageData)) ? ((EPLPageData) pageView.m_pageData) : null;
                EPLPageLayout pageLayout = (EPLPageLayout.class.isInstance(pageView.m_pageLayout)) ? ((EPLPageLayout) pageView.m_pageLayout) : null;
                if (pageLayout != null && !pageLayout.isValidLayout()) {
                    pageLayout = null;
                }
                // Returns before any map is built, because the variables and counters all come
                // from EPLPageData.
                if (eplPageData == null) {
                    return null;
                }
                if (pageLayout == null) {
                    pageLayout = new EPLPageLayout(pageView.m_mmw, pageView.m_mmh);
                }

                // Total label count of the form; the loop below stops at it even when the last
                // paper still has free slots.
                int pageDataCount = formRowCount * formColumnCount;
                List<Map<String, String>> pageDataList = new ArrayList<>();
                // With a zero-sized layout this is 0, the loop runs no times and a blank white
                // paper is produced.
                int labelsOfPaper = pageLayout.m_labelRowCount * pageLayout.m_labelColumnCount;
                // Paper paperIndex covers labels [paperIndex * labelsOfPaper, (paperIndex + 1) *
                // labelsOfPaper), cut at pageDataCount. Example: with 4 labels per paper, paper 1
                // covers labels 4 to 7.
                for (int i = paperIndex * labelsOfPaper; i < (paperIndex * labelsOfPaper) + labelsOfPaper && i < pageDataCount; ++i) {
                    // Counters step once per form row, not per label, so every column of a row
                    // shows the same counter value. Example: with 3 columns, labels 4..7 fall in
                    // rows 1, 1, 2, 2; a counter starting at 10 with increment 1 shows 11, 11, 12,
                    // 12.
                    int repeatIndex = i / formColumnCount;
                    Map<String, String> pageCodeData = getSpecifiedPageIndexKeyValueMapDataFromInitialData(eplPageData, pageData, repeatIndex);
                    if (pageCodeData == null) {
                        break;
                    } else {
                        pageDataList.add(pageCodeData);
                    }
                }
                // The list may be shorter than the labels per paper, in which case the remaining
                // slots stay white.
                paperBitmap = getPaperBitmapFromPageView(pageView, pageDataList);
            }
            return paperBitmap;
        }
    }

    public static final class EPLPageSaveOptions {
        public static final int EPLPageSaveCompatibleWithLatest = 0;
        public static final int EPLPageSaveCompatibleWithScaleLabel = 2;

        public int m_saveCompatibility = EPLPageSaveCompatibleWithLatest;
        public boolean m_saveDefineAllVariablesCmd = true;
        public boolean m_saveDownloadAllVariablesCmd = false;
        public boolean m_savePageDataCmd = true;
        public boolean m_savePageLayoutCmd = true;
        public boolean m_savePageChildsCmd = true;

        public EPLPageSaveOptions() {
        }
    }

    public static final class EPLPageLoadOptions {
        public static final int EPLPageLoadCompatibleWithLatest = 0;
        public static final int EPLPageLoadCompatibleWithPrinter = 1;
        public static final int EPLPageLoadCompatibleWithScaleLabel = 2;
        /*package*/ int m_loadCompatibility = EPLPageLoadCompatibleWithLatest;
        public boolean m_reallocPageData = false;
        public boolean m_reallocPageLayout = false;
        public boolean m_removePageChilds = true;

        public EPLPageLoadOptions() {
        }
    }

    /**
     * Refreshes one item from the page's variable data: the six text, barcode and QR item kinds
     * get m_data = translate(m_itemData), so the stored template stays untouched while the shown
     * value changes. Every item, including kinds without text, is then re-rendered and its view
     * updated. Nothing happens when the page data is not EPLPageData.
     */
    public static void translatePageViewChildItemViewItemData(DSPageView pageView, DSItemView itemView) {
        if (EPLPageData.class.isInstance(pageView.m_pageData)) {
            EPLPageData pageData = (EPLPageData) pageView.m_pageData;
            if (DSItemText.class.isInstance(itemView)) {
                ((DSItemText) itemView).m_data = pageData.translate(itemView.m_itemData);
            } else if (DSItemTextV1.class.isInstance(itemView)) {
                ((DSItemTextV1) itemView).m_data = pageData.translate(itemView.m_itemData);
            } else if (DSItemBarcode.class.isInstance(itemView)) {
                ((DSItemBarcode) itemView).m_data = pageData.translate(itemView.m_itemData);
            } else if (DSItemBarcodeV1.class.isInstance(itemView)) {
                ((DSItemBarcodeV1) itemView).m_data = pageData.translate(itemView.m_itemData);
            } else if (DSItemQrcode.class.isInstance(itemView)) {
                ((DSItemQrcode) itemView).m_data = pageData.translate(itemView.m_itemData);
            } else if (DSItemQrcodeV1.class.isInstance(itemView)) {
                ((DSItemQrcodeV1) itemView).m_data = pageData.translate(itemView.m_itemData);
            }
            // renderContent must follow the m_data assignment so the new text is what gets drawn;
            // updateView then refreshes the on-screen view.
            itemView.renderContent();
            itemView.updateView();
        }
    }

    /**
     * Runs the per-item refresh on every child item; call it after changing variable or counter
     * values and before rendering or printing.
     */
    public static void translatePageViewAllChildItemViewsItemData(DSPageView pageView) {
        List<DSItemView> childItemViews = DSUtils.getPageViewAllChildItemViews(pageView);
        for (DSItemView itemView : childItemViews) {
            translatePageViewChildItemViewItemData(pageView, itemView);
        }
    }

    /**
     * Millimetres to printer dots, rounded to the nearest dot. Example: 10 mm at 203 dpi is 10 /
     * 25.4 * 203 = 79.92, which becomes 80.
     */
    private static int convertMMToPrintDot(double printDotPerInch, double mm) {
        return (int) Math.round(mm / 25.4 * printDotPerInch);
    }

    /**
     * Inverse of the conversion above but without rounding, so a round trip can move a value by up
     * to half a dot: 80 dots at 203 dpi give 10.0098 mm.
     */
    private static double convertPrintDotToMM(double printDotPerInch, int printDot) {
        return ((double) printDot / printDotPerInch) * 25.4;
    }

    /**
     * Resizes through a scale matrix so the result is w x h pixels, subject to the platform's
     * rounding. The source's width and height are divisors, so it must not be empty.
     */
    private static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        int height = src.getHeight();
        int width = src.getWidth();
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
    }

    /**
     * Rotates through a matrix; the platform sizes the result to the rotated bounds, so a 90 or
     * 270 degree turn swaps width and height.
     */
    private static Bitmap rotateBitmap(Bitmap src, float angleDegree) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angleDegree);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);
    }

    /**
     * Replaces the yen sign with its full-width form before text goes into a command; all other
     * characters pass through unchanged.
     */
    private static String convertsUnsupportedCharactersToEPLFormatString(String str) {
        str = str.replace("¥", "￥");
        return str;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // A : Print text
    private static String EPLLabel_DrawTextUseCmdA(DSItemText itemText) {
        // Builds an A command from a DSItemText. Position is in dots, rotation in quarter turns,
        // and font, width scale and height scale are copied as they are. The text is the stored
        // template string from m_itemData, not the translated m_data, so variable references stay
        // in the command.
        int x = convertMMToPrintDot(itemText.m_dpi, itemText.m_mmx);
        int y = convertMMToPrintDot(itemText.m_dpi, itemText.m_mmy);
        // Quarter-turn code from degrees: round, wrap at 360, divide by 90. Example: 270.4 rounds
        // to 270 and gives 3; 359 also gives 3 because the division truncates.
        int r = (int) Math.round(itemText.m_rotation) % 360 / 90;
        int h = itemText.m_fontSize;
        int hs = itemText.m_widthScale;
        int vs = itemText.m_heightScale;
        // Mode letter: N plain, B bold, R inverse; the last assignment wins, so bold together with
        // inverse gives W.
        char m = 'N';
        m = itemText.m_bold ? 'B' : m;
        m = itemText.m_inverse ? 'R' : m;
        m = (itemText.m_bold && itemText.m_inverse) ? 'W' : m;
        String text = convertsUnsupportedCharactersToEPLFormatString(((EPLStringData) itemText.m_itemData).m_str);
        // Locale.CHINA fixes the number format independent of the device locale, so numbers come
        // out as ASCII digits; every command line ends with CRLF, which is what the loader splits
        // on.
        return String.format(Locale.CHINA, "A%d,%d,%d,%d,%d,%d,%c,%s\r\n",
                x, y, r, h, hs, vs, m, text);
    }

    /**
     * Emits one GV command: a header with the slot number, compressRate, bitmap width and height,
     * the JBIG byte count, and the base64 of the font name and of the text, followed by a line
     * holding the base64 of the JBIG data. The loader reads font and text back from fields 5 and 6
     * and skips the data line. Returns an empty string on platform versions below FROYO.
     */
    private static String EPLLabel_ConvertTextBitmapToGVCmd(String fontName, String text, Bitmap textBitmap, int gvIndex, int compressRate) {
        String cmd = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            byte[] jbigData = NZImage.NZImageHelper.CompressBitmapToJBIGData(textBitmap, 1);
            // NO_WRAP keeps each base64 value on one line, and the base64 alphabet has no comma,
            // so the header still splits into the expected comma fields when loaded.
            String base64Bitmap = Base64.encodeToString(jbigData, Base64.DEFAULT | Base64.NO_WRAP);
            String fontNameBase64 = Base64.encodeToString(fontName.getBytes(), Base64.DEFAULT | Base64.NO_WRAP);
            // getBytes() uses the platform default charset, and the loader decodes with new
            // String(...) the same way, so the text survives a round trip on the same platform.
            String textBase64 = Base64.encodeToString(text.getBytes(), Base64.DEFAULT | Base64.NO_WRAP);
            cmd = String.format(Locale.CHINA, "GV%d,%d,%d,%d,%d,%s,%s\r\n%s\r\n",
                    gvIndex,
                    compressRate,
                    textBitmap.getWidth(),
                    textBitmap.getHeight(),
                    jbigData.length,
                    fontNameBase64,
                    textBase64,
                    base64Bitmap);
        }
        return cmd;
    }

    /**
     * Splits text into tokens so each G followed by digits stands alone. Example: V00G01 gives V00
     * and G01, and G00G01 gives G00 and G01. A G with no digit after it ends the scan and the
     * tokens found so far are returned.
     */
    private static List<String> EPLLabel_SplitCmdGVText(String text) {
        ArrayList<String> out = new ArrayList<>();
        int pos = 0;
        while (pos != text.length()) {
            char c = text.charAt(pos);
            // A G token runs to the last digit of an unbroken digit run; end stays -1 when the
            // character after the G is not a digit.
            if (c == 'G') {
                int end = -1;
                for (int i = pos + 1; i < text.length(); i++) {
                    char i_c = text.charAt(i);
                    if (Character.isDigit(i_c)) {
                        end = i;
                    } else {
                        break;
                    }
                }
                if (end == -1) break;
                out.add(text.substring(pos, end + 1));
                pos = end + 1;
            } else {
                // A non-G run stops just before the next G, which then starts its own token on the
                // next pass.
                int end = text.indexOf('G', pos + 1);
                if (end == -1) {
                    out.add(text.substring(pos));
                    break;
                } else {
                    out.add(text.substring(pos, end));
                    pos = end;
                }
            }
        }
        return out;
    }

    /**
     * Encodes system-font text as images: each non-empty constant field of the template is
     * rendered with the item's font, sent as a GV graphic, and replaced in the template by a
     * reference G00, G01 and so on, while variable fields stay as they are. One A command with the
     * rewritten template follows the GV commands. Empty text yields an empty string.
     */
    private static String EPLLabel_DrawTextUseCmdGVA(DSItemText itemText) {
        String cmd = "";
        String text = ((EPLStringData) itemText.m_itemData).m_str;
        if (text.length() > 0) {
            int gvCount = 0;
            // Rendering happens on a duplicate so the caller's item keeps its displayed m_data;
            // the duplicate's m_data is overwritten once per constant field.
            DSItemText itemTextCopy = (DSItemText) itemText.duplicate();
            List<EPLStringDataField> fieldList = EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(text);
            for (int i = 0; i < fieldList.size(); ++i) {
                EPLStringDataField field = fieldList.get(i);
                if (field.m_fieldType != EPLStringDataField.EPLStringDataFieldTypeConstant) continue;
                String textSmall = field.m_fieldContent;
                if (textSmall.length() > 0) {
                    itemTextCopy.m_data = textSmall;
                    itemTextCopy.renderContent();
                    Bitmap textSmallBitmap = itemTextCopy.toBitmap();
                    cmd += EPLLabel_ConvertTextBitmapToGVCmd(itemTextCopy.m_fontName, textSmall, textSmallBitmap, gvCount, 0);
                    // The reference number comes from gvCount, which counts only the fields
                    // actually sent, so references run 0, 1, 2 in the order of the GV commands.
                    // %02d pads to two digits, e.g. 3 becomes G03; the loader reads the number
                    // back with parseInt, so G03 maps to key GV3.
                    fieldList.set(i, new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeVariable, String.format(Locale.CHINA, "G%02d", gvCount)));
                    gvCount++;
                }
            }
            // An empty field list means nothing to print, so no A command is emitted in that case.
            if (!fieldList.isEmpty()) {
                String textNew = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fieldList);
                ((EPLStringData) itemTextCopy.m_itemData).m_str = textNew;
                cmd += EPLLabel_DrawTextUseCmdA(itemTextCopy);
            }
        }
        return cmd;
    }

    /**
     * System-font text goes through the GV image path; any other font type goes out as a plain A
     * command.
     */
    private static String EPLLabel_DrawTextUseCmdAuto(DSItemText itemText) {
        String cmd = "";
        if (itemText.m_fontType == DSTypeFace.DSTypeFaceSystemFont) {
            cmd += EPLLabel_DrawTextUseCmdGVA(itemText);
        } else {
            cmd += EPLLabel_DrawTextUseCmdA(itemText);
        }
        return cmd;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // AT : Print text in a box
    private static String EPLLabel_DrawTextUseCmdAT(DSItemTextV1 itemText) {
        // Builds an AT command (text in a box) from a DSItemTextV1: box position and size in dots,
        // character and line spacing, font size, style bits, width and height scale, rotation and
        // the two justification letters, with the template string last so it may contain commas.
        int x = convertMMToPrintDot(itemText.m_dpi, itemText.m_mmx);
        int y = convertMMToPrintDot(itemText.m_dpi, itemText.m_mmy);
        int w = convertMMToPrintDot(itemText.m_dpi, itemText.m_mmw);
        int h = convertMMToPrintDot(itemText.m_dpi, itemText.m_mmh);
        // Unlike A, AT keeps rotation in degrees. Example: 450.2 rounds to 450 and wraps to 90.
        int p = (int) Math.round(itemText.m_rotation) % 360;
        int f = itemText.m_fontSize;
        int cs = itemText.m_charSpacing;
        int ls = itemText.m_lineSpacing;
        // Style bits: 0x01 bold, 0x02 inverse, 0x04 underline, and bits 8 to 15 hold the alpha
        // scaled to 0..255. The loader reads the same bits back.
        int style = 0x00;
        style |= (itemText.m_bold ? 0x01 : 0x00);
        style |= (itemText.m_inverse ? 0x02 : 0x00);
        style |= (itemText.m_underline ? 0x04 : 0x00);
        if (itemText.m_alpha > 0) {
            // Example: alpha 0.5 gives round(127.5) = 128, stored as 0x8000 in the style.
            int a = (int) Math.round(itemText.m_alpha * 0xff);
            style |= (a << 8);
        }
        int hs = itemText.m_widthScale;
        int vs = itemText.m_heightScale;
        // Horizontal letter L, C or R and vertical letter U, C or D; an alignment value outside
        // the cases keeps the defaults L and U.
        char hj = 'L';
        switch (itemText.m_textAlignment & DSAlignment.AlignHorizontal_Mask) {
            case DSAlignment.AlignLeft:
                hj = 'L';
                break;
            case DSAlignment.AlignHCenter:
                hj = 'C';
                break;
            case DSAlignment.AlignRight:
                hj = 'R';
                break;
            default:
                break;
        }
        char vj = 'U';
        switch (itemText.m_textAlignment & DSAlignment.AlignVertical_Mask) {
            case DSAlignment.AlignTop:
                vj = 'U';
                break;
            case DSAlignment.AlignVCenter:
                vj = 'C';
                break;
            case DSAlignment.AlignBottom:
                vj = 'D';
                break;
            default:
                break;
        }
        String text = convertsUnsupportedCharactersToEPLFormatString(((EPLStringData) itemText.m_itemData).m_str);
        return String.format(Locale.CHINA, "AT%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%c,%c,%s\r\n",
                x, y, w, h, cs, ls, f, style, hs, vs, p, hj, vj, text);
    }

    /**
     * Writes the font type and name as a line starting with ';'; the loader keeps it pending and
     * applies it to the next AT command only. A null name is written as empty.
     */
    private static String EPLLabel_DefineTextFont(DSItemTextV1 itemText) {
        return String.format(Locale.CHINA, ";FONT%d,%s\r\n", itemText.m_fontType, (itemText.m_fontName != null) ? itemText.m_fontName : "");
    }

    private static String EPLLabel_DrawTextUseCmdAuto(DSItemTextV1 itemText) {
        String cmd = "";
        // Only system fonts get a ;FONT line; other font types load back as the printer font type,
        // which is the loader's default.
        if (itemText.m_fontType == DSTypeFace.DSTypeFaceSystemFont) {
            cmd += EPLLabel_DefineTextFont(itemText);
        }
        cmd += EPLLabel_DrawTextUseCmdAT(itemText);
        return cmd;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // B : Print a bar code
    private static String EPLLabel_DrawBarcodeUseCmdB(DSItemBarcode itemBarcode) {
        // Builds a B command from a DSItemBarcode. Barcode types 0 to 10 map to the codes in the
        // table, the ITF14 type maps to ITF14, and any other type falls back to code 1. Narrow and
        // wide bar width are both the unit width, height is converted from mm, and the text is the
        // stored template.
        int x = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmx);
        int y = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmy);
        int r = (int) Math.round(itemBarcode.m_rotation) % 360 / 90;
        String[] barcodeTypeList = {
                "UA0",
                "UE0",
                "E30",
                "E80",
                "3",
                "2",
                "K",
                "9",
                "1",
                "CODE11",
                "MSI"
        };
        // Example: type 4 gives code 3; type 12 is outside the table and ends up as 1 unless it
        // equals the ITF14 type. The loader reverses this with the same table and uses index 8 for
        // unknown codes.
        String t = (itemBarcode.m_barcodeType >= 0 && itemBarcode.m_barcodeType <= 10) ? barcodeTypeList[itemBarcode.m_barcodeType] : null;
        if (itemBarcode.m_barcodeType == DSItemBarcode.BarcodeTypeITF14) {
            t = "ITF14";
        }
        t = (t != null) ? t : "1";
        int w0 = itemBarcode.m_barcodeUnitWidth;
        int w1 = itemBarcode.m_barcodeUnitWidth;
        int h = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmBarcodeHeight);
        char m = 'N';
        // Only bottom-centre text gives B; every other position is written as N and loads back as
        // 0.
        m = itemBarcode.m_barcodeTextPosition == DSItemBarcode.BarcodeTextPositionBottomCenter ? 'B' : m;
        String text = ((EPLStringData) itemBarcode.m_itemData).m_str;
        return String.format(Locale.CHINA, "B%d,%d,%d,%s,%d,%d,%d,%c,%s\r\n",
                x, y, r, t, w0, w1, h, m, text);
    }

    /**
     * Emits a BARCENTER line with the item's box and alignment in page terms, then a B command at
     * 0,0 with type, widths, height, rotation and text. The loader holds the BARCENTER values and
     * applies them to the next B line, turning both into one DSItemBarcodeV1.
     */
    private static String EPLLabel_DrawBarcodeV1UseCmdBARCENTERB(DSItemBarcodeV1 itemBarcode) {
        int x = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmx);
        int y = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmy);
        int w = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmw);
        int h = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmh);
        char hAlign = 'C';
        switch (itemBarcode.m_barcodeAlignment & DSAlignment.AlignHorizontal_Mask) {
            case DSAlignment.AlignLeft:
                hAlign = 'L';
                break;
            case DSAlignment.AlignRight:
                hAlign = 'R';
                break;
            case DSAlignment.AlignHCenter:
            default:
                hAlign = 'C';
                break;
        }
        char vAlign = 'C';
        switch (itemBarcode.m_barcodeAlignment & DSAlignment.AlignVertical_Mask) {
            case DSAlignment.AlignVCenter:
                vAlign = 'C';
                break;
            case DSAlignment.AlignBottom:
                vAlign = 'D';
                break;
            case DSAlignment.AlignTop:
            default:
                vAlign = 'U';
                break;
        }
        int rotation = (int) Math.round(itemBarcode.m_rotation) % 360 / 90;
        // The item box has its origin at the rotated anchor and unrotated width and height; this
        // turns it into a plain page box. Example: rotation 1, x 100, y 50, w 200, h 80 gives the
        // box 20, 50, 80, 200.
        BARCENTERRectParam barCenterRect = BARCENTERRectParam.newBARCENTERRectParamNoneRotation(x, y, w, h, rotation);
        // Alignment is remapped for the same rotation. Example: rotation 1 with L and U becomes R
        // and U; rotation 2 swaps L with R and U with D.
        BARCENTERAlignParam barCenterAlign = BARCENTERAlignParam.newBARCENTERAlignParamNoneRotation(hAlign, vAlign, rotation);
        StringBuffer barcodeCmdStringBuffer = new StringBuffer();
        barcodeCmdStringBuffer.append(String.format(Locale.CHINA, "BARCENTER%d,%d,%d,%d,%c,%c\r\n", barCenterRect.x, barCenterRect.y, barCenterRect.w, barCenterRect.h, barCenterAlign.hAlign, barCenterAlign.vAlign));
        String[] barcodeTypeList = {
                "UA0",
                "UE0",
                "E30",
                "E80",
                "3",
                "2",
                "K",
                "9",
                "1",
                "CODE11",
                "MSI"
        };
        String t = (itemBarcode.m_barcodeType >= 0 && itemBarcode.m_barcodeType <= 10) ? barcodeTypeList[itemBarcode.m_barcodeType] : null;
        if (itemBarcode.m_barcodeType == DSItemBarcodeV1.BarcodeV1TypeITF14) {
            t = "ITF14";
        }
        t = (t != null) ? t : "1";
        int w0 = itemBarcode.m_barcodeUnitWidth;
        int w1 = itemBarcode.m_barcodeUnitWidth;
        int bh = convertMMToPrintDot(itemBarcode.m_dpi, itemBarcode.m_mmBarcodeHeight);
        char m = 'N';
        m = itemBarcode.m_barcodeTextPosition == DSItemBarcodeV1.BarcodeV1TextPositionBottomCenter ? 'B' : m;
        String text = ((EPLStringData) itemBarcode.m_itemData).m_str;
        barcodeCmdStringBuffer.append(String.format(Locale.CHINA, "B%d,%d,%d,%s,%d,%d,%d,%c,%s\r\n",
                0, 0, rotation, t, w0, w1, bh, m, text));
        return barcodeCmdStringBuffer.toString();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // b : Print a QR code
    private static String EPLLabel_DrawQrcodeUseCmdb(DSItemQrcode itemQrcode) {
        // Builds a b QR command: origin in dots shifted for rotation, cell size, and the
        // error-correction letter L, M, Q or H picked by m_ecc 0 to 3; an m_ecc outside 0..3
        // throws ArrayIndexOutOfBoundsException. Rotation only moves the origin.
        int x = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmx);
        int y = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmy);
        int w = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmw);
        int h = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmh);
        int r = (int) Math.round(itemQrcode.m_rotation) % 360 / 90;
        // Shifts the item's rotated anchor to the top-left corner of the drawn square. Example:
        // rotation 2 with x 300, y 200, w 100, h 100 gives 200, 100.
        switch (r) {
            case 0:
                break;
            case 1:
                x -= h;
                break;
            case 2:
                x -= w;
                y -= h;
                break;
            case 3:
                y -= w;
                break;
            default:
                break;
        }
        int cellWidth = itemQrcode.m_unitWidth;
        char[] ECCHChar = {'L', 'M', 'Q', 'H'};
        char m = ECCHChar[itemQrcode.m_ecc];
        String text = ((EPLStringData) itemQrcode.m_itemData).m_str;
        return String.format(Locale.CHINA, "b%d,%d,Q,s%d,e%c,%s\r\n", x, y, cellWidth, m, text);
    }

    /**
     * QR counterpart of the BARCENTER barcode writer: a BARCENTER line with the page box and
     * alignment, then a b command at 0,0. The loader pairs the two back into one DSItemQrcodeV1.
     */
    private static String EPLLabel_DrawQrcodeV1UseCmdBARCENTERb(DSItemQrcodeV1 itemQrcode) {
        int x = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmx);
        int y = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmy);
        int w = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmw);
        int h = convertMMToPrintDot(itemQrcode.m_dpi, itemQrcode.m_mmh);
        char hAlign = 'C';
        switch (itemQrcode.m_qrcodeAlignment & DSAlignment.AlignHorizontal_Mask) {
            case DSAlignment.AlignLeft:
                hAlign = 'L';
                break;
            case DSAlignment.AlignRight:
                hAlign = 'R';
                break;
            case DSAlignment.AlignHCenter:
            default:
                hAlign = 'C';
                break;
        }
        char vAlign = 'C';
        switch (itemQrcode.m_qrcodeAlignment & DSAlignment.AlignVertical_Mask) {
            case DSAlignment.AlignVCenter:
                vAlign = 'C';
                break;
            case DSAlignment.AlignBottom:
                vAlign = 'D';
                break;
            case DSAlignment.AlignTop:
            default:
                vAlign = 'U';
                break;
        }
        int rotation = (int) Math.round(itemQrcode.m_rotation) % 360 / 90;
        BARCENTERRectParam barCenterRect = BARCENTERRectParam.newBARCENTERRectParamNoneRotation(x, y, w, h, rotation);
        BARCENTERAlignParam barCenterAlign = BARCENTERAlignParam.newBARCENTERAlignParamNoneRotation(hAlign, vAlign, rotation);
        StringBuffer barcodeCmdStringBuffer = new StringBuffer();
        barcodeCmdStringBuffer.append(String.format(Locale.CHINA, "BARCENTER%d,%d,%d,%d,%c,%c\r\n", barCenterRect.x, barCenterRect.y, barCenterRect.w, barCenterRect.h, barCenterAlign.hAlign, barCenterAlign.vAlign));
        int cellWidth = itemQrcode.m_unitWidth;
        char[] ECCHChar = {'L', 'M', 'Q', 'H'};
        char m = ECCHChar[itemQrcode.m_ecc];
        String text = ((EPLStringData) itemQrcode.m_itemData).m_str;
        barcodeCmdStringBuffer.append(String.format(Locale.CHINA, "b%d,%d,Q,s%d,e%c,%s\r\n", 0, 0, cellWidth, m, text));
        return barcodeCmdStringBuffer.toString();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // LO / LW : Draw a solid or white box
    private static String EPLLabel_DrawRectUseCmdL(DSItemRect itemRect) {
        // Builds LO (filled) or LW (white) box commands; only a colour exactly equal to white
        // gives W, every other colour gives O.
        String cmd = "";
        char color = 'O';
        if (itemRect.m_rectColor == Color.WHITE) {
            color = 'W';
        }
        cmd += "L";
        cmd += color;
        int x = convertMMToPrintDot(itemRect.m_dpi, itemRect.m_mmx);
        int y = convertMMToPrintDot(itemRect.m_dpi, itemRect.m_mmy);
        int w = convertMMToPrintDot(itemRect.m_dpi, itemRect.m_mmw);
        int h = convertMMToPrintDot(itemRect.m_dpi, itemRect.m_mmh);
        cmd += String.format(Locale.CHINA, "%d,%d,%d,%d\r\n", x, y, w, h);
        return cmd;
    }

    // LS : Draw a line
    private static String EPLLabel_DrawLineUseCmdL(DSItemLine itemLine) {
        // Builds an LS line from the line's start and end points in mm, converted to dots, plus
        // its thickness. A white line adds W right after the thickness, e.g. LS10,20,3W,200,20;
        // the loader detects and strips that W.
        String cmd = "";
        String color = "";
        if (itemLine.m_lineColor == Color.WHITE) {
            color = "W";
        }
        DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
        DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
        DSUtils.getLine_StartPos_EndPos(itemLine, startPos, endPos);
        double x1 = startPos.x;
        double y1 = startPos.y;
        double x2 = endPos.x;
        double y2 = endPos.y;
        int x = convertMMToPrintDot(itemLine.m_dpi, x1);
        int y = convertMMToPrintDot(itemLine.m_dpi, y1);
        int x_end = convertMMToPrintDot(itemLine.m_dpi, x2);
        int y_end = convertMMToPrintDot(itemLine.m_dpi, y2);
        int thickness = convertMMToPrintDot(itemLine.m_dpi, DSUtils.getLine_Thickness(itemLine));
        cmd += String.format(Locale.CHINA, "LS%d,%d,%d%s,%d,%d\r\n", x, y, thickness, color, x_end, y_end);
        return cmd;
    }

    /**
     * Same output as the DSItemLine writer, for DSItemLineV1 items.
     */
    private static String EPLLabel_DrawLineV1UseCmdL(DSItemLineV1 itemLine) {
        String cmd = "";
        String color = "";
        if (itemLine.m_lineColor == Color.WHITE) {
            color = "W";
        }
        DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
        DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
        DSUtils.getLine_StartPos_EndPos(itemLine, startPos, endPos);
        double x1 = startPos.x;
        double y1 = startPos.y;
        double x2 = endPos.x;
        double y2 = endPos.y;
        int x = convertMMToPrintDot(itemLine.m_dpi, x1);
        int y = convertMMToPrintDot(itemLine.m_dpi, y1);
        int x_end = convertMMToPrintDot(itemLine.m_dpi, x2);
        int y_end = convertMMToPrintDot(itemLine.m_dpi, y2);
        int thickness = convertMMToPrintDot(itemLine.m_dpi, DSUtils.getLine_Thickness(itemLine));
        cmd += String.format(Locale.CHINA, "LS%d,%d,%d%s,%d,%d\r\n", x, y, thickness, color, x_end, y_end);
        return cmd;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // X : Draw a box outline
    private static String EPLLabel_DrawBoxUseCmdX(DSItemBox itemBox) {
        // Builds an X box outline from its two corners; the far corner is converted from x + w in
        // mm, so each corner is rounded on its own. The loader turns the corners back into width
        // and height as x2 - x1 and y2 - y1.
        int x = convertMMToPrintDot(itemBox.m_dpi, itemBox.m_mmx);
        int y = convertMMToPrintDot(itemBox.m_dpi, itemBox.m_mmy);
        int x_end = convertMMToPrintDot(itemBox.m_dpi, itemBox.m_mmx + itemBox.m_mmw);
        int y_end = convertMMToPrintDot(itemBox.m_dpi, itemBox.m_mmy + itemBox.m_mmh);
        int thickness = convertMMToPrintDot(itemBox.m_dpi, itemBox.m_mmBoxBorderWidth);
        return String.format(Locale.CHINA, "X%d,%d,%d,%d,%d\r\n", x, y, thickness, x_end, y_end);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // GRAPH : Draw a JBIG compressed bitmap
    private static String EPLLabel_DrawBitmapUseCmdGRAPH(DSItemBitmap itemBitmap) {
        // Encodes a DSItemBitmap as a GRAPH command: the image is scaled to the item's size in
        // dots, rotated by the item's exact angle, compressed to JBIG and base64-encoded on the
        // line after the header. The header carries origin, the rotated bitmap's width and height,
        // and the JBIG byte count that the loader checks. Any failure, or a platform version below
        // FROYO, yields an empty string.
        try {
            String cmd = "";
            byte[] jbigData = null;

            int x = convertMMToPrintDot(itemBitmap.m_dpi, itemBitmap.m_mmx);
            int y = convertMMToPrintDot(itemBitmap.m_dpi, itemBitmap.m_mmy);
            int w = convertMMToPrintDot(itemBitmap.m_dpi, itemBitmap.m_mmw);
            int h = convertMMToPrintDot(itemBitmap.m_dpi, itemBitmap.m_mmh);
            int r = (int) Math.round(itemBitmap.m_rotation) % 360 / 90;
            // Same anchor shift as the QR writer, using the unrotated w and h. Example: rotation 1
            // at x 200 with h 40 moves x to 160.
            switch (r) {
                case 0:
                    break;
                case 1:
                    x -= h;
                    break;
                case 2:
                    x -= w;
                    y -= h;
                    break;
                case 3:
                    y -= w;
                    break;
                default:
                    break;
            }
            Bitmap bitmap = scaleBitmap(itemBitmap.m_bitmap, w, h);
            // Rotation uses the full angle, so an angle between right angles makes a larger
            // bitmap; its size, not w and h, goes into the header.
            bitmap = rotateBitmap(bitmap, (float) itemBitmap.m_rotation);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            jbigData = NZImage.NZImageHelper.CompressBitmapToJBIGData(bitmap, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                byte[] base64Bitmap = Base64.encode(jbigData, Base64.DEFAULT | Base64.NO_WRAP);
                cmd = String.format(Locale.CHINA, "GRAPH%d,%d,%d,%d,%d\r\n%s\r\n",
                        x,
                        y,
                        bitmapWidth,
                        bitmapHeight,
                        jbigData.length,
                        new String(base64Bitmap));
            }
            return cmd;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // V
    private static String EPLVariable_GenerateDefineVariableCmd(EPLPageData.EPLVariable eplVariable) {
        // Defines a variable as V, two-digit number, two-digit maximum length, justification and
        // fill character, then the quoted prompt and value passed through encodeStringToEPLFormat.
        // Example: number 0, length 20, L and a space give a line starting V00,20,L followed by
        // the space. The loader finds the prompt after the third comma.
        return String.format(Locale.CHINA, "V%02d,%02d,%c%c,\"%s\",\"%s\"\r\n",
                eplVariable.m_variableNumber,
                eplVariable.m_fieldMaximumLength,
                eplVariable.m_fieldJustification,
                eplVariable.m_fieldFillChar,
                EPLPageData.encodeStringToEPLFormat(eplVariable.m_variablePrompt),
                EPLPageData.encodeStringToEPLFormat(eplVariable.m_variableValue));
    }

    // C
    private static String EPLCounter_GenerateDefineCounterCmd(EPLPageData.EPLCounter eplCounter) {
        // Defines a counter like a variable, with an extra signed step after the justification
        // field: -5 is written as -5 and 3 as +3. The loader finds the prompt after the fourth
        // comma.
        return String.format(Locale.CHINA, "C%02d,%02d,%c%c,%c%d,\"%s\",\"%s\"\r\n",
                eplCounter.m_counterNumber,
                eplCounter.m_fieldMaximumLength,
                eplCounter.m_fieldJustification,
                eplCounter.m_fieldFillChar,
                (eplCounter.m_counterIncrement < 0) ? '-' : '+',
                Math.abs(eplCounter.m_counterIncrement),
                EPLPageData.encodeStringToEPLFormat(eplCounter.m_counterPrompt),
                EPLPageData.encodeStringToEPLFormat(eplCounter.m_counterValue));
    }

    // TD TT
    private static String EPLPageData_GenerateDateTimeFormatCmd(EPLPageData pageData) {
        // Converts Java-style date and time patterns into TD and TT lines: yyyy becomes Y4, MM
        // becomes MN, dd becomes DD, and HH, mm, ss become H, M, S. Example: yyyy-MM-dd gives
        // TDY4-MN-DD. An empty pattern writes no line.
        String cmd = "";
        String dateVariableValueFormat = pageData.m_dateVariableValueFormat;
        if (dateVariableValueFormat.length() > 0) {
            String td = dateVariableValueFormat;
            td = td.replace("yyyy", "Y4");
            td = td.replace("MM", "MN");
            td = td.replace("dd", "DD");
            cmd += "TD" + td + "\r\n";
        }
        String timeVariableValueFormat = pageData.m_timeVariableValueFormat;
        if (timeVariableValueFormat.length() > 0) {
            String tt = timeVariableValueFormat;
            tt = tt.replace("HH", "H");
            tt = tt.replace("mm", "M");
            tt = tt.replace("ss", "S");
            cmd += "TT" + tt + "\r\n";
        }
        return cmd;
    }

    /**
     * Writes V lines, then C lines, then TD/TT. Numbers are walked from 0 upward and stop at the
     * first missing one, so only a run without gaps is written: keys 0, 1 and 3 write 0 and 1.
     */
    private static String EPLPageData_GenerateDefineAllVariablesCmd(EPLPageData pageData) {
        String cmd = "";

        // variables
        if (pageData.m_variableMap != null) {
            for (int variableIndex = 0; pageData.m_variableMap.containsKey(variableIndex); ++variableIndex) {
                EPLPageData.EPLVariable eplVariable = pageData.m_variableMap.get(variableIndex);
                cmd += EPLVariable_GenerateDefineVariableCmd(eplVariable);
            }
        }

        // counters
        if (pageData.m_counterMap != null) {
            for (int counterIndex = 0; pageData.m_counterMap.containsKey(counterIndex); ++counterIndex) {
                EPLPageData.EPLCounter eplCounter = pageData.m_counterMap.get(counterIndex);
                cmd += EPLCounter_GenerateDefineCounterCmd(eplCounter);
            }
        }

        // datetime
        cmd += EPLPageData_GenerateDateTimeFormatCmd(pageData);
        return cmd;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // ? : Send the variable and counter values
    private static String EPLPageData_GenerateDownloadAllVariablesCmd(EPLPageData pageData) {
        // Builds the ? block: one line per variable, then one per counter, in the same gap-free
        // number order as the definitions. An empty value is sent as one space so its line is not
        // empty. With no variables or counters the whole result is empty, without the ? line.
        String cmd = "";

        // variables
        if (pageData.m_variableMap != null) {
            for (int variableIndex = 0; pageData.m_variableMap.containsKey(variableIndex); ++variableIndex) {
                EPLPageData.EPLVariable eplVariable = pageData.m_variableMap.get(variableIndex);
                String value = eplVariable.m_variableValue;
                if (value.length() == 0) {
                    value = " ";
                }
                cmd += value + "\r\n";
            }
        }

        // counters
        if (pageData.m_counterMap != null) {
            for (int counterIndex = 0; pageData.m_counterMap.containsKey(counterIndex); ++counterIndex) {
                EPLPageData.EPLCounter eplCounter = pageData.m_counterMap.get(counterIndex);
                String value = eplCounter.m_counterValue;
                if (value.length() == 0) {
                    value = " ";
                }
                cmd += value + "\r\n";
            }
        }

        if (cmd.length() == 0) return cmd;
        cmd = "?\r\n" + cmd;
        return cmd;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // EPLFormContentCmds
    private static String DSPageView_GenerateEPLFormContentCmd(DSPageView pageView) {
        // Builds the form body: printer settings from EPLPageData, the layout as a ;layout= line,
        // dpi and exact mm size as ; lines, the Q and q sizes, then one command group per child
        // item in child order. Item kinds without a case emit nothing.
        String cmd = "";

        if (EPLPageData.class.isInstance(pageView.m_pageData)) {
            EPLPageData pageData = (EPLPageData) pageView.m_pageData;

            // EPL_PageData
            if (pageData.m_printDensity >= 0 && pageData.m_printDensity <= 15) {
                // Density is written only inside 0..15, so the loader's default of -1 stays
                // unwritten when the form is saved again.
                cmd += String.format(Locale.CHINA, "D%d\r\n", pageData.m_printDensity);
            }
            // Speed 0 is left out, matching the loader's default of 0.
            if (pageData.m_printSpeed_inchPerSecond > 0) {
                cmd += String.format(Locale.CHINA, "S%d\r\n", pageData.m_printSpeed_inchPerSecond);
            }
            cmd += "I0\r\n";

            if (!pageData.m_upsideDownPrint) {
                cmd += "ZT\r\n";
            } else {
                cmd += "ZB\r\n";
            }

            // One copy is the loader's default, so COPY appears only for two or more.
            if (pageData.m_printCopies > 1) {
                cmd += String.format(Locale.CHINA, "COPY%d\r\n", pageData.m_printCopies);
            }

            if (pageData.m_cutPaper) {
                cmd += "f100\r\n";
            }
        }

        // EPL_PageLayout
        if (EPLPageLayout.class.isInstance(pageView.m_pageLayout)) {
            EPLPageLayout pageLayout = (EPLPageLayout) pageView.m_pageLayout;
            // Updates the layout's template size from the page size before it is written, so the
            // stored JSON matches the page.
            pageLayout.syncTemplateSize(pageView.m_mmw, pageView.m_mmh);
            // Line breaks inside the JSON become spaces because the loader splits on CRLF; the
            // whole JSON must stay on one line after ;layout=.
            cmd += ";layout=" + EPLPageLayout.toJsonString(pageLayout).replaceAll("\r\n", " ") + "\r\n";
        }

        // PageView
        cmd += String.format(Locale.CHINA, ";dpi%.1f\r\n", pageView.m_dpi);
        // Q carries the page height and q the width, both in rounded dots; the second Q value is
        // always written as 50. The ;dpi line comes first, so the loader converts these and all
        // item dots with the saved dpi.
        cmd += String.format(Locale.CHINA, "Q%d,50\r\n", convertMMToPrintDot(pageView.m_dpi, pageView.m_mmh));
        cmd += String.format(Locale.CHINA, "q%d\r\n", convertMMToPrintDot(pageView.m_dpi, pageView.m_mmw)); //Printer Width
        // The exact mm sizes follow Q and q, and the loader reads lines in order, so these replace
        // the rounded sizes derived from dots. Example: 50 mm at 203 dpi is written as q400, which
        // alone would load as 50.049 mm.
        cmd += String.format(Locale.CHINA, ";mmw%.4f\r\n", pageView.m_mmw);
        cmd += String.format(Locale.CHINA, ";mmh%.4f\r\n", pageView.m_mmh);
        cmd += "j0\r\n";
        cmd += "R0,0\r\n"; //Move Orgin

        // add item cmd
        List<DSItemView> childItemViews = DSUtils.getPageViewAllChildItemViews(pageView);
        // The switch dispatches on getItemType, and each cast expects the type code to belong to
        // the matching class; a mismatch throws ClassCastException to the caller.
        for (DSItemView itemView : childItemViews) {
            switch (itemView.getItemType()) {
                case DSItemType.DSItemTypeText: {
                    cmd += EPLLabel_DrawTextUseCmdAuto((DSItemText) itemView);
                }
                break;
                case DSItemType.DSItemTypeBarcode: {
                    cmd += EPLLabel_DrawBarcodeUseCmdB((DSItemBarcode) itemView);
                }
                break;
                case DSItemType.DSItemTypeQrcode: {
                    cmd += EPLLabel_DrawQrcodeUseCmdb((DSItemQrcode) itemView);
                }
                break;
                case DSItemType.DSItemTypeRect: {
                    cmd += EPLLabel_DrawRectUseCmdL((DSItemRect) itemView);
                }
                break;
                case DSItemType.DSItemTypeLine: {
                    cmd += EPLLabel_DrawLineUseCmdL((DSItemLine) itemView);
                }
                break;
                case DSItemType.DSItemTypeBox: {
                    cmd += EPLLabel_DrawBoxUseCmdX((DSItemBox) itemView);
                }
                break;
                case DSItemType.DSItemTypeBitmap: {
                    cmd += EPLLabel_DrawBitmapUseCmdGRAPH((DSItemBitmap) itemView);
                }
                break;
                case DSItemType.DSItemTypeTextV1: {
                    cmd += EPLLabel_DrawTextUseCmdAuto((DSItemTextV1) itemView);
                }
                break;
                case DSItemType.DSItemTypeBarcodeV1: {
                    cmd += EPLLabel_DrawBarcodeV1UseCmdBARCENTERB((DSItemBarcodeV1) itemView);
                }
                break;
                case DSItemType.DSItemTypeQrcodeV1: {
                    cmd += EPLLabel_DrawQrcodeV1UseCmdBARCENTERb((DSItemQrcodeV1) itemView);
                }
                break;
                case DSItemType.DSItemTypeLineV1: {
                    cmd += EPLLabel_DrawLineV1UseCmdL((DSItemLineV1) itemView);
                }
                break;
            }
        }
        return cmd;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // EPLCmdUtils
    private static int EPLCmd_IndexOfCharWithRepeatInString(char ch, int occurrence, String str) {
        // Returns the index of the occurrence-th ch in str, counting from 1, or -1 when there are
        // fewer. Example: the third comma in V00,20,L ,"Name" sits at index 9.
        int index = -1;
        int repeatIndex = 0;
        int i = 0;
        for (i = 0; i < str.length(); ++i) {
            char dch = str.charAt(i);
            if (dch == ch) repeatIndex++;
            if (repeatIndex == occurrence) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Reads the quoted field that starts at index through checkEPLStringConstantFieldLength and
     * returns the value it reports; a null string or an index outside it gives an empty string.
     */
    private static String EPLCmd_ValueAtStringIndex(String str, int index) {
        if (str != null && index >= 0 && index < str.length()) {
            EPLPageData.StringReference strSubRef = new EPLPageData.StringReference();
            EPLPageData.checkEPLStringConstantFieldLength(str.substring(index), strSubRef);
            return strSubRef.value;
        }
        return "";
    }

    /**
     * Parses a V definition line into an EPLVariable. Number, length, justification and fill come
     * from the plain comma split; prompt and value are found by counting characters instead,
     * because quoted text may itself contain commas. Returns null when the line has fewer than
     * four fields or does not start with V; a non-numeric number or length throws
     * NumberFormatException.
     */
    private static EPLPageData.EPLVariable EPLVariable_CreateVariableFromCmd(String str) {
        String[] params = str.split(",");
        if (params != null && params.length >= 4 && params[0].startsWith("V")) {
            int variableNumber = Integer.parseInt(params[0].substring(1));
            int fieldMaximumLength = Integer.parseInt(params[1]);
            char fieldJustification = (params[2].length() >= 1) ? params[2].charAt(0) : 'N';
            char fieldFillChar = (params[2].length() >= 2) ? params[2].charAt(1) : ' ';

            int variablePromptStartIndex = -1;
            int variableValueStartIndex = -1;

            // The prompt starts right after the third comma.
            variablePromptStartIndex = EPLCmd_IndexOfCharWithRepeatInString(',', 3, str);
            String variablePrompt = "";
            if (variablePromptStartIndex != -1) {
                String variablePrompt_Text = EPLCmd_ValueAtStringIndex(str, variablePromptStartIndex + 1);
                // index + 1 is the opening quote; adding the text length plus 2 for both quotes
                // lands on the next comma. Example: comma at 9 and prompt Name give (9 + 1) + (4 +
                // 2) = 16. This expects the returned text to have the same length it has in the
                // line.
                variablePromptStartIndex = (variablePromptStartIndex + 1) + (variablePrompt_Text.length() + 2);
                variablePrompt = EPLPageData.decodeStringFromEPLFormat(variablePrompt_Text);
            }

            // The value is read from just past the comma that ends the prompt; when no third comma
            // exists, prompt and value both stay empty.
            variableValueStartIndex = variablePromptStartIndex;
            String variableValue = "";
            if (variableValueStartIndex != -1) {
                String variableValue_Text = EPLCmd_ValueAtStringIndex(str, variableValueStartIndex + 1);
                variableValueStartIndex = (variableValueStartIndex + 1) + (variableValue_Text.length() + 2);
                variableValue = EPLPageData.decodeStringFromEPLFormat(variableValue_Text);
            }

            EPLPageData.EPLVariable eplVariable = new EPLPageData.EPLVariable();
            eplVariable.m_variableNumber = variableNumber;
            eplVariable.m_fieldMaximumLength = fieldMaximumLength;
            eplVariable.m_fieldJustification = fieldJustification;
            eplVariable.m_fieldFillChar = fieldFillChar;
            eplVariable.m_variablePrompt = variablePrompt;
            eplVariable.m_variableValue = variableValue;
            return eplVariable;
        }
        return null;
    }

    /**
     * Parses a C line into an EPLCounter like the variable parser, with a signed step in field 3
     * and prompt and value after the fourth comma. Returns null for fewer than five fields or a
     * line not starting with C.
     */
    private static EPLPageData.EPLCounter EPLCounter_CreateCounterFromCmd(String str) {
        String[] params = str.split(",");
        if (params != null && params.length >= 5 && params[0].startsWith("C")) {
            int counterNumber = Integer.parseInt(params[0].substring(1));
            int fieldMaximumLength = Integer.parseInt(params[1]);
            char fieldJustification = (params[2].length() >= 1) ? params[2].charAt(0) : 'N';
            char fieldFillChar = (params[2].length() >= 2) ? params[2].charAt(1) : ' ';
            // Step parsing: +3 gives 3, -5 gives -5, and 7 without a sign gives 7. An empty field
            // 3 throws because charAt(0) has nothing to read.
            int counterIncrement = (params[3].charAt(0) == '+') ? (Integer.parseInt(params[3].substring(1))) : ((params[3].charAt(0) == '-') ? (-Integer.parseInt(params[3].substring(1))) : (Integer.parseInt(params[3])));

            int counterPromptStartIndex = -1;
            int counterValueStartIndex = -1;

            counterPromptStartIndex = EPLCmd_IndexOfCharWithRepeatInString(',', 4, str);
            String counterPrompt = "";
            if (counterPromptStartIndex != -1) {
                String counterPrompt_Text = EPLCmd_ValueAtStringIndex(str, counterPromptStartIndex + 1);
                counterPromptStartIndex = (counterPromptStartIndex + 1) + (counterPrompt_Text.length() + 2);
                counterPrompt = EPLPageData.decodeStringFromEPLFormat(counterPrompt_Text);
            }

            counterValueStartIndex = counterPromptStartIndex;
            String counterValue = "";
            if (counterValueStartIndex != -1) {
                String counterValue_Text = EPLCmd_ValueAtStringIndex(str, counterValueStartIndex + 1);
                counterValueStartIndex = (counterValueStartIndex + 1) + (counterValue_Text.length() + 2);
                counterValue = EPLPageData.decodeStringFromEPLFormat(counterValue_Text);
            }

            EPLPageData.EPLCounter eplCounter = new EPLPageData.EPLCounter();
            eplCounter.m_counterNumber = counterNumber;
            eplCounter.m_fieldMaximumLength = fieldMaximumLength;
            eplCounter.m_fieldJustification = fieldJustification;
            eplCounter.m_fieldFillChar = fieldFillChar;
            eplCounter.m_counterIncrement = counterIncrement;
            eplCounter.m_counterPrompt = counterPrompt;
            eplCounter.m_counterValue = counterValue;

            return eplCounter;
        }
        return null;
    }

    /**
     * Returns everything after the index-th comma, trimmed, so a text field that contains commas
     * is kept whole. Example: index 7 of A10,20,0,3,1,1,N,"a,b" returns "a,b" with its quotes.
     * Returns empty when the line has fewer commas.
     */
    private static String EPLCmdUtils_GetCmdTextParam(String str, int index) {
        int i = 0;
        int repeatIndex = 0;
        int tindex = -1;
        for (i = 0; i < str.length(); ++i) {
            char dch = str.charAt(i);
            if (dch == ',') repeatIndex++;
            if (repeatIndex == index) {
                tindex = i + 1;
                break;
            }
        }
        String text = "";
        if (tindex != -1) {
            text = str.substring(tindex).trim();
        }
        return text;
    }

    /**
     * Linear search by exact string equality; a null array gives -1.
     */
    private static int StringArray_IndexOf(String[] array, String str) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].compareTo(str) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean StringArray_Contains(String[] array, String str) {
        return (StringArray_IndexOf(array, str) != -1);
    }

    /**
     * Rebuilds the page view from form text. It first removes all child items, reuses or creates
     * EPLPageData and EPLPageLayout, clears variables and counters, and resets the settings the
     * writer may omit. Each CRLF line is then dispatched on its first character. Three pending
     * states link lines: a ;FONT line to the next AT, a BARCENTER line to the next B or b, and GV
     * lines to the next plain A. A number that fails to parse throws out of the loop, leaving the
     * page with the items read so far.
     */
    private static void DSPageView_LoadEPLFormContentCmd(DSPageView pageView, String eplFormContentCmds) {
        // remove all childs
        List<DSItemView> childViews = DSUtils.getPageViewAllChildItemViews(pageView);
        // Children go first so the result holds only items from this text.
        DSUtils.removePageViewChildItemViews(pageView, childViews);

        // alloc pageData
        if (!EPLPageData.class.isInstance(pageView.m_pageData)) {
            pageView.m_pageData = new EPLPageData();
        }
        EPLPageData pageData = (EPLPageData) pageView.m_pageData;
        // The maps are cleared in place rather than replaced, so any other reference to this
        // EPLPageData sees the new definitions.
        pageData.m_variableMap.clear();
        pageData.m_counterMap.clear();
        // the values that the writer leaves out
        pageData.m_printSpeed_inchPerSecond = 0;
        // -1 lies outside the 0..15 range the writer checks, so a form without a D line saves
        // again without one.
        pageData.m_printDensity = -1;
        pageData.m_printCopies = 1;
        pageData.m_cutPaper = false;

        // alloc pageLayout
        if (!EPLPageLayout.class.isInstance(pageView.m_pageLayout)) {
            pageView.m_pageLayout = new EPLPageLayout();
        }
        EPLPageLayout pageLayout = (EPLPageLayout) pageView.m_pageLayout;
        // Reset to a zero-sized default first; the real size is applied after all lines are read,
        // from ;layout= or from the page size.
        pageLayout.initDefaults(0.0, 0.0);

        // 203 is used only when the page view has no dpi yet; a ;dpi line replaces it, and since
        // the writer puts ;dpi before any dot values, those convert with the saved dpi.
        if (pageView.m_dpi == 0) pageView.m_dpi = 203;

        // load lines
        if (eplFormContentCmds != null) {
            String line = null;
            // Set by ;FONT and consumed by the next AT line.
            boolean fontCmdValid = false;
            int fontType = 0;
            String fontName = null;
            // Set by a BARCENTER line and consumed by the next B or b line, which then becomes a
            // V1 item using the stored box and alignment.
            boolean barCenterCmdValid = false;
            BARCENTERRectParam barCenterRect = null;
            BARCENTERAlignParam barCenterAlign = null;
            // Set by GV lines: the font name of the latest GV line, and each GV text keyed by its
            // identifier such as GV0; consumed by the next plain A line.
            String gvText_FontName = null;
            Map<String, String> gvData = new HashMap<String, String>();

            String[] lines = eplFormContentCmds.split("\r\n");
            if (lines == null) return;
            for (int lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
                // Lines are trimmed, so leading spaces do not change dispatch and trailing spaces
                // do not reach the last field; blank lines are skipped.
                line = lines[lineIndex].trim();
                if (line.length() == 0) continue;
                // Comma fields serve the numeric parameters; text parameters are re-read from the
                // full line with EPLCmdUtils_GetCmdTextParam.
                String[] param = line.split(",");
                if (param == null) continue;
                if (param.length == 0) continue;

                // Lines whose first character has no case fall through the switch and are ignored.
                switch (line.charAt(0)) {
                    // Page width from dots at the current dpi; a later ;mmw line replaces it with
                    // the exact value.
                    case 'q': {
                        int w = 0;
                        if (param[0].length() > 1) {
                            w = Integer.parseInt(param[0].substring(1));
                            pageView.m_mmw = convertPrintDotToMM(pageView.m_dpi, w);
                        }
                    }
                    break;
                    case 'Q': {
                        int h = 0;
                        if (param[0].length() > 1) {
                            h = Integer.parseInt(param[0].substring(1));
                            pageView.m_mmh = convertPrintDotToMM(pageView.m_dpi, h);
                        }
                    }
                    break;
                    // The writer always emits I0, and there is nothing to restore from it.
                    case 'I':
                        break;
                    case 'D': {
                        if (param[0].length() > 1) {
                            pageData.m_printDensity = Integer.parseInt(param[0].substring(1));
                        }
                    }
                    break;
                    case 'S': {
                        if (param[0].length() > 1) {
                            pageData.m_printSpeed_inchPerSecond = Integer.parseInt(param[0].substring(1));
                        }
                    }
                    break;
                    // Any f with a value, such as f100, turns cutting on; no line turns it off, so
                    // it stays false from the reset.
                    case 'f': {
                        if (param[0].length() > 1) {
                            pageData.m_cutPaper = true;
                        }
                    }
                    break;
                    // COPY3 sets three copies; any other C line is read as a counter definition
                    // and stored by its number, replacing an earlier one with the same number.
                    case 'C': {
                        if (param[0].startsWith("COPY")) {
                            pageData.m_printCopies = Integer.parseInt(param[0].substring(4));
                        } else {
                            EPLPageData.EPLCounter eplCounter = EPLCounter_CreateCounterFromCmd(line);
                            if (eplCounter != null) {
                                pageData.m_counterMap.put(eplCounter.m_counterNumber, eplCounter);
                            }
                        }
                    }
                    break;
                    case 'V': {
                        EPLPageData.EPLVariable eplVariable = EPLVariable_CreateVariableFromCmd(line);
                        if (eplVariable != null) {
                            pageData.m_variableMap.put(eplVariable.m_variableNumber, eplVariable);
                        }
                    }
                    break;
                    // Reverses the TD/TT token mapping. Example: H:M:S becomes HH:M:S, then
                    // HH:mm:S, then HH:mm:ss. An empty pattern leaves the current format as it
                    // was.
                    case 'T': {
                        if (param[0].startsWith("TD")) {
                            String td = param[0].substring(2);
                            if (td.length() != 0) {
                                td = td.replace("Y4", "yyyy");
                                td = td.replace("MN", "MM");
                                td = td.replace("DD", "dd");
                                pageData.m_dateVariableValueFormat = td;
                            }
                        } else if (param[0].startsWith("TT")) {
                            String tt = param[0].substring(2);
                            if (tt.length() != 0) {
                                tt = tt.replace("H", "HH");
                                tt = tt.replace("M", "mm");
                                tt = tt.replace("S", "ss");
                                pageData.m_timeVariableValueFormat = tt;
                            }
                        }
                    }
                    break;
                    // ZT and ZB set the upside-down flag; other Z lines are ignored.
                    case 'Z': {
                        if (param[0].compareTo("ZT") == 0) {
                            pageData.m_upsideDownPrint = false;
                        } else if (param[0].compareTo("ZB") == 0) {
                            pageData.m_upsideDownPrint = true;
                        }
                    }
                    break;
                    case 'A': {
                        // AT lines are read here when they have at least 14 comma fields; the text
                        // may add more.
                        if (param.length >= 14 && param[0].startsWith("AT")) {
                            int x = Integer.parseInt(param[0].substring(2));
                            int y = Integer.parseInt(param[1]);
                            int w = Integer.parseInt(param[2]);
                            int h = Integer.parseInt(param[3]);
                            int cs = Integer.parseInt(param[4]);
                            int ls = Integer.parseInt(param[5]);
                            int f = Integer.parseInt(param[6]);
                            int style = Integer.parseInt(param[7]);
                            int hs = Integer.parseInt(param[8]);
                            int vs = Integer.parseInt(param[9]);
                            int p = Integer.parseInt(param[10]);
                            char hj = 'L';
                            if (param[11].length() > 0) {
                                hj = param[11].charAt(0);
                            }
                            char vj = 'L';
                            if (param[12].length() > 0) {
                                vj = param[12].charAt(0);
                            }
                            // The text starts after the 13th comma and keeps any commas it
                            // contains.
                            String text = EPLCmdUtils_GetCmdTextParam(line, 13);

                            int itemTextFontType = DSTypeFace.DSTypeFacePrinterFont;
                            String itemTextFontName = "";
                            // A pending ;FONT applies to this AT only and is then cleared; without
                            // it the item gets the printer font type and an empty name.
                            if (fontCmdValid) {
                                itemTextFontType = fontType;
                                itemTextFontName = fontName;
                                fontCmdValid = false;
                            }

                            DSItemTextV1 itemText = new DSItemTextV1(pageView.getContext());
                            itemText.m_dpi = pageView.m_dpi;
                            itemText.m_scale = pageView.m_scale;

                            itemText.m_itemData = new EPLStringData(text);
                            // m_itemData keeps the template as written so it can be saved again,
                            // and m_data gets the value translated with the current variables for
                            // display.
                            itemText.m_data = pageData.translate(itemText.m_itemData);
                            itemText.m_fontType = itemTextFontType;
                            itemText.m_fontName = itemTextFontName;
                            itemText.m_fontSize = f;
                            itemText.m_widthScale = hs;
                            itemText.m_heightScale = vs;
                            itemText.m_charSpacing = cs;
                            itemText.m_lineSpacing = ls;

                            // Letters map back to alignment bits; an unknown letter adds no bit
                            // for that direction.
                            itemText.m_textAlignment = 0;
                            switch (hj) {
                                case 'L':
                                    itemText.m_textAlignment |= DSAlignment.AlignLeft;
                                    break;
                                case 'C':
                                    itemText.m_textAlignment |= DSAlignment.AlignHCenter;
                                    break;
                                case 'R':
                                    itemText.m_textAlignment |= DSAlignment.AlignRight;
                                    break;
                            }
                            switch (vj) {
                                case 'U':
                                    itemText.m_textAlignment |= DSAlignment.AlignTop;
                                    break;
                                case 'C':
                                    itemText.m_textAlignment |= DSAlignment.AlignVCenter;
                                    break;
                                case 'D':
                                    itemText.m_textAlignment |= DSAlignment.AlignBottom;
                                    break;
                            }

                            // The same style bits as the AT writer, plus 0x08 for m_deleteline.
                            if ((style & 0x01) != 0) {
                                itemText.m_bold = true;
                            }
                            if ((style & 0x02) != 0) {
                                itemText.m_inverse = true;
                            }
                            if ((style & 0x04) != 0) {
                                itemText.m_underline = true;
                            }
                            if ((style & 0x08) != 0) {
                                itemText.m_deleteline = true;
                            }

                            // Alpha comes from bits 8 to 15. Example: style 0x8001 sets bold and
                            // alpha 128 / 255 = 0.502. A zero alpha leaves the item's default.
                            int alpha = (style >> 8) & 0xFF;
                            if (alpha != 0) {
                                itemText.m_alpha = (double) alpha / 255.0;
                            }

                            // Rotation stays in degrees, matching the AT writer.
                            itemText.m_rotation = p;

                            // Width and height come from the command, so the box size survives a
                            // round trip; plain A items below get only a position.
                            itemText.m_mmx = convertPrintDotToMM(itemText.m_dpi, x);
                            itemText.m_mmy = convertPrintDotToMM(itemText.m_dpi, y);
                            itemText.m_mmw = convertPrintDotToMM(itemText.m_dpi, w);
                            itemText.m_mmh = convertPrintDotToMM(itemText.m_dpi, h);

                            itemText.renderContent();
                            itemText.updateView();
                            pageView.addChildItemView(itemText);
                        } else {
                            // Plain A needs at least 8 fields and a number after the A.
                            if (param.length < 8) continue;
                            if (param[0].length() <= 1) continue;
                            int x = Integer.parseInt(param[0].substring(1));
                            int y = Integer.parseInt(param[1]);
                            // Quarter turns back to degrees: 3 becomes 270.
                            int r = Integer.parseInt(param[2]) * 90;
                            int h = Integer.parseInt(param[3]);
                            // Font sizes below 16 load as 24. Example: a line with size 3 gives an
                            // item with font size 24.
                            if (h < 16) h = 24;
                            int hs = Integer.parseInt(param[4]);
                            int vs = Integer.parseInt(param[5]);
                            String m = param[6];
                            // Text after the seventh comma, so commas inside it survive.
                            String text = EPLCmdUtils_GetCmdTextParam(line, 7);

                            int itemTextFontType = DSTypeFace.DSTypeFacePrinterFont;
                            String itemTextFontName = "";
                            // When GV lines came before, the template is rebuilt: each Gnn token
                            // is replaced by the quoted, encoded text stored under GVn, and other
                            // tokens are kept. Example: G00V00 with GV0 holding Price: becomes the
                            // quoted Price: followed by V00. The item then uses the system font
                            // named by the GV line.
                            if (gvText_FontName != null) {
                                List<String> list = EPLLabel_SplitCmdGVText(text);
                                text = "";
                                Iterator<String> it = list.iterator();
                                while (it.hasNext()) {
                                    String s = it.next();
                                    if (s.startsWith("G")) {
                                        // Leading zeros are dropped by parseInt, so G03 looks up
                                        // GV3, which is how the writer named that GV line.
                                        String keyId = String.format(Locale.CHINA, "GV%d", Integer.parseInt(s.replace("G", "")));
                                        String textid = gvData.get(keyId);
                                        text += "\"" + EPLPageData.encodeStringToEPLFormat(textid) + "\"";
                                    } else {
                                        text += s;
                                    }
                                }
                                // Cleared so the next A line starts without stored GV text.
                                gvData.clear();

                                itemTextFontType = DSTypeFace.DSTypeFaceSystemFont;
                                itemTextFontName = gvText_FontName;
                                gvText_FontName = null;
                            }

                            DSItemText itemText = new DSItemText(pageView.getContext());
                            itemText.m_dpi = pageView.m_dpi;
                            itemText.m_scale = pageView.m_scale;

                            itemText.m_itemData = new EPLStringData(text);
                            itemText.m_data = pageData.translate(itemText.m_itemData);
                            itemText.m_fontType = itemTextFontType;
                            itemText.m_fontName = itemTextFontName;
                            itemText.m_fontSize = h;
                            itemText.m_widthScale = hs;
                            itemText.m_heightScale = vs;
                            // Mode letters back to flags: R inverse, B bold, W both; N and other
                            // letters set nothing.
                            if (m.compareTo("R") == 0) {
                                itemText.m_inverse = true;
                            }
                            if (m.compareTo("B") == 0) {
                                itemText.m_bold = true;
                            }
                            if (m.compareTo("W") == 0) {
                                itemText.m_inverse = true;
                                itemText.m_bold = true;
                            }
                            itemText.m_mmx = convertPrintDotToMM(itemText.m_dpi, x);
                            itemText.m_mmy = convertPrintDotToMM(itemText.m_dpi, y);
                            itemText.m_rotation = r;
                            itemText.renderContent();
                            itemText.updateView();
                            pageView.addChildItemView(itemText);
                        }
                    }
                    break;
                    case 'B': {
                        // BARCENTER only stores a box and alignment in dots; no item is created
                        // until the next B or b line. Alignment defaults to C and C when the
                        // letters are missing.
                        if (param.length >= 5 && param[0].startsWith("BARCENTER")) {
                            int x = Integer.parseInt(param[0].substring(9));
                            int y = Integer.parseInt(param[1]);
                            int w = Integer.parseInt(param[2]);
                            int h = Integer.parseInt(param[3]);
                            barCenterCmdValid = true;
                            barCenterRect = new BARCENTERRectParam(x, y, w, h);
                            barCenterAlign = new BARCENTERAlignParam('C', 'C'); // Center Both-side
                            if (param.length >= 5) {
                                if (param[4].length() > 0) {
                                    barCenterAlign.hAlign = param[4].charAt(0);
                                }
                            }
                            if (param.length >= 6) {
                                if (param[5].length() > 0) {
                                    barCenterAlign.vAlign = param[5].charAt(0);
                                }
                            }
                        } else {
                            // A plain B needs at least 9 fields and a number after the B.
                            if (param.length < 9) continue;
                            if (param[0].length() <= 1) continue;
                            int x = Integer.parseInt(param[0].substring(1));
                            int y = Integer.parseInt(param[1]);
                            int r = Integer.parseInt(param[2]) * 90;
                            String[] barcodeTypeList = {
                                    "UA0",
                                    "UE0",
                                    "E30",
                                    "E80",
                                    "3",
                                    "2",
                                    "K",
                                    "9",
                                    "1",
                                    "CODE11",
                                    "MSI"
                            };
                            // Reverse of the writer's table: code 3 gives type 4, an unknown code
                            // gives 8 (code 1), and ITF14 gives 28.
                            int t = StringArray_Contains(barcodeTypeList, param[3]) ? StringArray_IndexOf(barcodeTypeList, param[3]) : 8;
                            if ("ITF14".compareTo(param[3]) == 0) t = 28; //Fix ITF14
                            if (t < 0) t = 8;
                            int w0 = Integer.parseInt(param[4]);
                            int w1 = Integer.parseInt(param[5]);
                            int h = Integer.parseInt(param[6]);
                            // N loads as 0, any other letter as 1.
                            int f = ((param[7].trim().compareTo("N") == 0) ? 0 : 1);
                            String text = EPLCmdUtils_GetCmdTextParam(line, 8);

                            // With a pending BARCENTER the barcode becomes a DSItemBarcodeV1 whose
                            // box and alignment come from the BARCENTER values; otherwise it
                            // becomes a DSItemBarcode at the B position.
                            if (barCenterCmdValid) {
                                DSItemBarcodeV1 itemBarcode = new DSItemBarcodeV1(pageView.getContext());
                                itemBarcode.m_dpi = pageView.m_dpi;
                                itemBarcode.m_scale = pageView.m_scale;
                                itemBarcode.m_itemData = new EPLStringData(text);
                                itemBarcode.m_data = pageData.translate(itemBarcode.m_itemData);
                                itemBarcode.m_barcodeUnitWidth = w0;
                                itemBarcode.m_rotation = r;
                                itemBarcode.m_barcodeType = t;
                                itemBarcode.m_barcodeTextPosition = f;
                                itemBarcode.m_mmx = convertPrintDotToMM(itemBarcode.m_dpi, x);
                                itemBarcode.m_mmy = convertPrintDotToMM(itemBarcode.m_dpi, y);
                                itemBarcode.m_mmBarcodeHeight = convertPrintDotToMM(itemBarcode.m_dpi, h);

                                // Degrees back to quarter turns; the WithRotation helpers undo the
                                // writer's NoneRotation mapping. Example: box 20, 50, 80, 200 at
                                // rotation 1 gives 100, 50, 200, 80, and alignment R and U gives L
                                // and U.
                                int barCenterParam_rotation = r / 90;
                                BARCENTERRectParam rotatedBarCenterRect = BARCENTERRectParam.newBARCENTERRectParamWithRotation(barCenterRect.x, barCenterRect.y, barCenterRect.w, barCenterRect.h, barCenterParam_rotation);
                                BARCENTERAlignParam rotatedBarCenterAlign = BARCENTERAlignParam.newBARCENTERAlignParamWithRotation(barCenterAlign.hAlign, barCenterAlign.vAlign, barCenterParam_rotation);

                                itemBarcode.m_mmx = convertPrintDotToMM(itemBarcode.m_dpi, rotatedBarCenterRect.x);
                                itemBarcode.m_mmy = convertPrintDotToMM(itemBarcode.m_dpi, rotatedBarCenterRect.y);
                                itemBarcode.m_mmw = convertPrintDotToMM(itemBarcode.m_dpi, rotatedBarCenterRect.w);
                                itemBarcode.m_mmh = convertPrintDotToMM(itemBarcode.m_dpi, rotatedBarCenterRect.h);
                                itemBarcode.m_barcodeAlignment = 0;
                                switch (rotatedBarCenterAlign.hAlign) {
                                    case 'L':
                                        itemBarcode.m_barcodeAlignment |= DSAlignment.AlignLeft;
                                        break;
                                    case 'C':
                                        itemBarcode.m_barcodeAlignment |= DSAlignment.AlignHCenter;
                                        break;
                                    case 'R':
                                        itemBarcode.m_barcodeAlignment |= DSAlignment.AlignRight;
                                        break;
                                }
                                switch (rotatedBarCenterAlign.vAlign) {
                                    case 'U':
                                        itemBarcode.m_barcodeAlignment |= DSAlignment.AlignTop;
                                        break;
                                    case 'C':
                                        itemBarcode.m_barcodeAlignment |= DSAlignment.AlignVCenter;
                                        break;
                                    case 'D':
                                        itemBarcode.m_barcodeAlignment |= DSAlignment.AlignBottom;
                                        break;
                                }

                                itemBarcode.renderContent();
                                itemBarcode.updateView();
                                pageView.addChildItemView(itemBarcode);
                                // The BARCENTER values are used once; a following B line without
                                // its own BARCENTER becomes a plain barcode.
                                barCenterCmdValid = false;
                            } else {
                                DSItemBarcode itemBarcode = new DSItemBarcode(pageView.getContext());
                                itemBarcode.m_dpi = pageView.m_dpi;
                                itemBarcode.m_scale = pageView.m_scale;
                                itemBarcode.m_itemData = new EPLStringData(text);
                                itemBarcode.m_data = pageData.translate(itemBarcode.m_itemData);
                                itemBarcode.m_barcodeUnitWidth = w0;
                                itemBarcode.m_rotation = r;
                                itemBarcode.m_barcodeType = t;
                                itemBarcode.m_barcodeTextPosition = f;
                                itemBarcode.m_mmx = convertPrintDotToMM(itemBarcode.m_dpi, x);
                                itemBarcode.m_mmy = convertPrintDotToMM(itemBarcode.m_dpi, y);
                                itemBarcode.m_mmBarcodeHeight = convertPrintDotToMM(itemBarcode.m_dpi, h);
                                itemBarcode.renderContent();
                                itemBarcode.updateView();
                                pageView.addChildItemView(itemBarcode);
                            }
                        }
                    }
                    break;
                    // Reads origin, cell size from the s field and the error letter from the e
                    // field. Unknown letters load as 0 (L), and a negative cell size loads as 3.
                    case 'b': {
                        if (param.length >= 6 && param[0].length() > 1) {
                            int x = Integer.parseInt(param[0].substring(1));
                            int y = Integer.parseInt(param[1]);
                            // param[3] looks like s4, so its first character is dropped before
                            // parsing.
                            int s = Integer.parseInt(param[3].substring(1));
                            if (s < 0) s = 3;
                            // param[4] looks like eM; the letter after e selects the error level.
                            String eCommand = param[4].substring(1).trim();
                            int e = 0;
                            if (eCommand.compareTo("L") == 0) {
                                e = 0;
                            } else if (eCommand.compareTo("M") == 0) {
                                e = 1;
                            } else if (eCommand.compareTo("Q") == 0) {
                                e = 2;
                            } else if (eCommand.compareTo("H") == 0) {
                                e = 3;
                            }
                            // The data text starts after the fifth comma.
                            String text = EPLCmdUtils_GetCmdTextParam(line, 5);

                            if (barCenterCmdValid) {
                                DSItemQrcodeV1 itemQrcode = new DSItemQrcodeV1(pageView.getContext());
                                itemQrcode.m_dpi = pageView.m_dpi;
                                itemQrcode.m_scale = pageView.m_scale;
                                itemQrcode.m_itemData = new EPLStringData(text);
                                itemQrcode.m_data = pageData.translate(itemQrcode.m_itemData);
                                itemQrcode.m_ecc = e;
                                itemQrcode.m_unitWidth = s;
                                itemQrcode.m_version = 0;
                                itemQrcode.m_mmx = convertPrintDotToMM(itemQrcode.m_dpi, x);
                                itemQrcode.m_mmy = convertPrintDotToMM(itemQrcode.m_dpi, y);

                                // The BARCENTER box and alignment are used as written and replace
                                // the b position set above.
                                itemQrcode.m_mmx = convertPrintDotToMM(itemQrcode.m_dpi, barCenterRect.x);
                                itemQrcode.m_mmy = convertPrintDotToMM(itemQrcode.m_dpi, barCenterRect.y);
                                itemQrcode.m_mmw = convertPrintDotToMM(itemQrcode.m_dpi, barCenterRect.w);
                                itemQrcode.m_mmh = convertPrintDotToMM(itemQrcode.m_dpi, barCenterRect.h);
                                itemQrcode.m_qrcodeAlignment = 0;
                                switch (barCenterAlign.hAlign) {
                                    case 'L':
                                        itemQrcode.m_qrcodeAlignment |= DSAlignment.AlignLeft;
                                        break;
                                    case 'C':
                                        itemQrcode.m_qrcodeAlignment |= DSAlignment.AlignHCenter;
                                        break;
                                    case 'R':
                                        itemQrcode.m_qrcodeAlignment |= DSAlignment.AlignRight;
                                        break;
                                }
                                switch (barCenterAlign.vAlign) {
                                    case 'U':
                                        itemQrcode.m_qrcodeAlignment |= DSAlignment.AlignTop;
                                        break;
                                    case 'C':
                                        itemQrcode.m_qrcodeAlignment |= DSAlignment.AlignVCenter;
                                        break;
                                    case 'D':
                                        itemQrcode.m_qrcodeAlignment |= DSAlignment.AlignBottom;
                                        break;
                                }

                                itemQrcode.renderContent();
                                itemQrcode.updateView();
                                pageView.addChildItemView(itemQrcode);
                                barCenterCmdValid = false;
                            } else {
                                DSItemQrcode itemQrcode = new DSItemQrcode(pageView.getContext());
                                itemQrcode.m_dpi = pageView.m_dpi;
                                itemQrcode.m_scale = pageView.m_scale;
                                itemQrcode.m_itemData = new EPLStringData(text);
                                itemQrcode.m_data = pageData.translate(itemQrcode.m_itemData);
                                itemQrcode.m_ecc = e;
                                itemQrcode.m_unitWidth = s;
                                itemQrcode.m_version = 0;
                                itemQrcode.m_mmx = convertPrintDotToMM(itemQrcode.m_dpi, x);
                                itemQrcode.m_mmy = convertPrintDotToMM(itemQrcode.m_dpi, y);
                                itemQrcode.renderContent();
                                itemQrcode.updateView();
                                pageView.addChildItemView(itemQrcode);
                            }
                        }
                    }
                    break;
                    // LO gives a black filled rect and LW a white one; LS gives a DSItemLineV1, so
                    // any saved line loads as the V1 kind.
                    case 'L': {
                        if ((param[0].startsWith("LO") || param[0].startsWith("LW")) && param.length >= 4) {
                            int x = Integer.parseInt(param[0].substring(2));
                            int y = Integer.parseInt(param[1]);
                            int w = Integer.parseInt(param[2]);
                            int h = Integer.parseInt(param[3]);

                            int color = (param[0].charAt(1) == 'O') ? Color.BLACK : Color.WHITE;

                            DSItemRect itemRect = new DSItemRect(pageView.getContext());

                            itemRect.m_dpi = pageView.m_dpi;
                            itemRect.m_scale = pageView.m_scale;

                            itemRect.m_rectColor = color;

                            itemRect.m_mmx = convertPrintDotToMM(itemRect.m_dpi, x);
                            itemRect.m_mmy = convertPrintDotToMM(itemRect.m_dpi, y);
                            itemRect.m_mmw = convertPrintDotToMM(itemRect.m_dpi, w);
                            itemRect.m_mmh = convertPrintDotToMM(itemRect.m_dpi, h);

                            itemRect.renderContent();
                            itemRect.updateView();
                            pageView.addChildItemView(itemRect);
                        } else if (param[0].startsWith("LS") && param.length >= 5) {
                            // W anywhere in the thickness field marks a white line; it is removed
                            // before the thickness is parsed.
                            int color = (param[2].contains("W")) ? Color.WHITE : Color.BLACK;

                            int x1 = Integer.parseInt(param[0].substring(2));
                            int y1 = Integer.parseInt(param[1]);
                            int thickness = Integer.parseInt(param[2].replace("W", ""));
                            int x2 = Integer.parseInt(param[3]);
                            int y2 = Integer.parseInt(param[4]);

                            DSItemLineV1 itemLine = new DSItemLineV1(pageView.getContext());

                            itemLine.m_dpi = pageView.m_dpi;
                            itemLine.m_scale = pageView.m_scale;

                            itemLine.m_lineColor = color;

                            DSUtils.setLine_StartPos_EndPos_Thickness(itemLine,
                                    convertPrintDotToMM(itemLine.m_dpi, x1),
                                    convertPrintDotToMM(itemLine.m_dpi, y1),
                                    convertPrintDotToMM(itemLine.m_dpi, x2),
                                    convertPrintDotToMM(itemLine.m_dpi, y2),
                                    convertPrintDotToMM(itemLine.m_dpi, thickness));

                            itemLine.renderContent();
                            itemLine.updateView();
                            pageView.addChildItemView(itemLine);
                        }
                    }
                    break;
                    // Box from two corners. Example: X10,20,2,110,70 gives a 100 x 50 dot box with
                    // a 2 dot border.
                    case 'X': {
                        if (param.length >= 5 && param[0].length() > 1) {
                            int x1 = Integer.parseInt(param[0].substring(1));
                            int y1 = Integer.parseInt(param[1]);
                            int thickness = Integer.parseInt(param[2]);
                            int x2 = Integer.parseInt(param[3]);
                            int y2 = Integer.parseInt(param[4]);

                            int color = Color.BLACK;

                            DSItemBox itemBox = new DSItemBox(pageView.getContext());

                            itemBox.m_dpi = pageView.m_dpi;
                            itemBox.m_scale = pageView.m_scale;

                            itemBox.m_boxBorderColor = color;

                            itemBox.m_mmx = convertPrintDotToMM(itemBox.m_dpi, x1);
                            itemBox.m_mmy = convertPrintDotToMM(itemBox.m_dpi, y1);
                            // Width and height come from the corner difference, undoing the
                            // writer's x + w corner.
                            itemBox.m_mmw = convertPrintDotToMM(itemBox.m_dpi, x2 - x1);
                            itemBox.m_mmh = convertPrintDotToMM(itemBox.m_dpi, y2 - y1);

                            itemBox.m_mmBoxBorderWidth = convertPrintDotToMM(itemBox.m_dpi, thickness);

                            itemBox.renderContent();
                            itemBox.updateView();
                            pageView.addChildItemView(itemBox);
                        }
                    }
                    break;
                    case 'G': {
                        if (param.length >= 3 && param[0].startsWith("GG")) {
                            // GG is ignored
                        } else if (param.length >= 5 && param[0].startsWith("GRAPH")) {
                            // GRAPH header: origin, size and declared JBIG byte count; the image
                            // data is on the next line.
                            int x = Integer.parseInt(param[0].substring(5));
                            int y = Integer.parseInt(param[1]);
                            int w = Integer.parseInt(param[2]);
                            int h = Integer.parseInt(param[3]);
                            int size = Integer.parseInt(param[4]);
                            // When the header is the last line there is no data line and nothing
                            // is added.
                            if (lineIndex + 1 < lines.length) {
                                // The data line is consumed here so it is not parsed as a command
                                // on the next pass.
                                line = lines[++lineIndex];
                                byte[] hexData = line.getBytes();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    byte[] jbigData = Base64.decode(hexData, Base64.DEFAULT | Base64.NO_WRAP);
                                    // The image is built only when the decoded length matches the
                                    // declared count; otherwise the data line is still consumed
                                    // and no item is added.
                                    if (size == jbigData.length) {
                                        Bitmap bitmap = NZImage.NZImageHelper.DecodeBitmapFromJBIGData(jbigData, 0, Color.BLACK);

                                        DSItemBitmap itemBitmap = new DSItemBitmap(pageView.getContext());

                                        itemBitmap.m_dpi = pageView.m_dpi;
                                        itemBitmap.m_scale = pageView.m_scale;

                                        itemBitmap.m_mmx = convertPrintDotToMM(itemBitmap.m_dpi, x);
                                        itemBitmap.m_mmy = convertPrintDotToMM(itemBitmap.m_dpi, y);
                                        itemBitmap.m_mmw = convertPrintDotToMM(itemBitmap.m_dpi, w);
                                        itemBitmap.m_mmh = convertPrintDotToMM(itemBitmap.m_dpi, h);

                                        itemBitmap.m_bitmap = bitmap;

                                        itemBitmap.renderContent();
                                        itemBitmap.updateView();
                                        pageView.addChildItemView(itemBitmap);
                                    }
                                }
                            }
                        } else if (param.length >= 7 && param[0].startsWith("GV")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                String identifier = param[0];
                                // Each GV line overwrites the pending font name, so the last GV
                                // line before an A line decides the font.
                                gvText_FontName = new String(Base64.decode(param[5], Base64.DEFAULT | Base64.NO_WRAP));
                                String text = new String(Base64.decode(param[6], Base64.DEFAULT | Base64.NO_WRAP));
                                // skip the bitmap data line
                                ++lineIndex;
                                // Stored under its identifier, e.g. GV0, which is the key the A
                                // branch looks up.
                                gvData.put(identifier, text);
                            }
                        }
                    }
                    break;
                    // Lines starting with ';' carry editor data: dpi, exact mm size, the pending
                    // font and the layout JSON. Other ; lines are ignored.
                    case ';': {
                        if (param[0].startsWith(";dpi")) {
                            pageView.m_dpi = Double.parseDouble(param[0].substring(4));
                        } else if (param[0].startsWith(";mmw")) {
                            pageView.m_mmw = Double.parseDouble(param[0].substring(4));
                        } else if (param[0].startsWith(";mmh")) {
                            pageView.m_mmh = Double.parseDouble(param[0].substring(4));
                        } else if (param[0].startsWith(";FONT")) {
                            fontType = Integer.parseInt(param[0].substring(5));
                            if (param.length >= 2) {
                                fontName = param[1];
                            } else {
                                fontName = "";
                            }
                            fontCmdValid = true;
                        } else if (param[0].startsWith(";layout=")) {
                            // The rest of the whole line is used instead of param[0] because the
                            // JSON contains commas.
                            pageLayout.loadFromJsonString(line.substring(";layout=".length()));
                        }
                    }
                    break;
                }
            }

            // A form without a usable ;layout= line gets a default layout for the loaded page
            // size; either way the template size is then synced to the page.
            if (!pageLayout.isValidLayout()) {
                pageLayout.initDefaults(pageView.m_mmw, pageView.m_mmh);
            }
            pageLayout.syncTemplateSize(pageView.m_mmw, pageView.m_mmh);
        }

        // Runs even when the text is null, so the page view reflects the removed children and the
        // reset data.
        pageView.updateLayout();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // serialize/deserialize epl form to string and encrypt/decrypt

    private static String EPLEncrypt_FormToJsonString(String formMultiLineCmds) {
        // Wraps form text in JSON: the text's bytes in the platform default charset go through
        // DSEncryptUtils.Encrypt with the type that is stored alongside, then into base64. Keys
        // are dataFormat (EPL), dataEncryption and dataBase64. Returns null below FROYO or when
        // anything throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                int encryptType = DSUtils.DSEncryptUtils.Encryption_Not;
                byte[] encryptedFormData = DSUtils.DSEncryptUtils.Encrypt(formMultiLineCmds.getBytes(), encryptType);

                String dataBase64 = Base64.encodeToString(encryptedFormData, Base64.DEFAULT | Base64.NO_WRAP);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dataFormat", "EPL");
                jsonObject.put("dataEncryption", encryptType);
                jsonObject.put("dataBase64", dataBase64);

                return jsonObject.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String EPLDecrypt_FormFromJsonString(String JsonString) {
        // Reverses the JSON wrapping: decodes dataBase64, runs Decrypt with the stored
        // dataEncryption value, and returns the bytes as a string in the platform default charset.
        // Missing keys or bad base64 make it return null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                JSONObject jsonObject = new JSONObject(JsonString);
                String dataFormat = jsonObject.getString("dataFormat");
                int dataEncryption = jsonObject.getInt("dataEncryption");
                String dataBase64 = jsonObject.getString("dataBase64");

                byte[] encryptedFormData = Base64.decode(dataBase64, Base64.DEFAULT | Base64.NO_WRAP);
                byte[] formMultiLineCmdData = DSUtils.DSEncryptUtils.Decrypt(encryptedFormData, dataEncryption);

                return new String(formMultiLineCmdData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Form text for storage is the variable definitions followed by the form body, without the ?
     * value block. Page data that is not EPLPageData throws ClassCastException, caught here, and
     * the result is null.
     */
    public static String serializePageViewToJsonString(DSPageView pageView) {
        try {
            String formMultiLineCmds = "";
            formMultiLineCmds += EPLPageData_GenerateDefineAllVariablesCmd((EPLPageData) pageView.m_pageData);
            formMultiLineCmds += DSPageView_GenerateEPLFormContentCmd(pageView);
            return EPLEncrypt_FormToJsonString(formMultiLineCmds);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once the text has been decoded and loaded. A failure while loading returns
     * false, but by then the children have been removed and part of the form may already be on the
     * page.
     */
    public static boolean deserializePageViewFromJsonString(DSPageView pageView, String jsonString) {
        try {
            String formMultiLineCmds = EPLDecrypt_FormFromJsonString(jsonString);
            if (formMultiLineCmds != null) {
                DSPageView_LoadEPLFormContentCmd(pageView, formMultiLineCmds);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns a new page view; when the JSON cannot be decoded it keeps its empty
     * EPLPageData.
     */
    public static DSPageView createPageViewFromJsonString(Context context, String jsonString) {
        DSPageView pageView = new DSPageView(context);
        pageView.m_pageData = new EPLPageData();
        deserializePageViewFromJsonString(pageView, jsonString);
        return pageView;
    }

    /**
     * Writes values from a prompt-keyed map into the variables and counters whose prompts are keys
     * of the map; other entries keep their values. Numbers are walked from 0 to size - 1 by get,
     * so they are expected to run without gaps. Empty or null values become one space for
     * variables and 0 for counters.
     */
    public static void applyKeyValueMapToEPLPageData(EPLPageData pageData, Map<String, String> pageDataMap) {
        if (pageData == null || pageDataMap == null) return;
        for (int variableIndex = 0; variableIndex < pageData.m_variableMap.size(); ++variableIndex) {
            EPLPageData.EPLVariable eplVariable = pageData.m_variableMap.get(variableIndex);
            if (pageDataMap.containsKey(eplVariable.m_variablePrompt)) {
                String value = pageDataMap.get(eplVariable.m_variablePrompt);
                if (value == null || value.length() == 0) value = " ";
                eplVariable.m_variableValue = value;
            }
        }
        for (int counterIndex = 0; counterIndex < pageData.m_counterMap.size(); ++counterIndex) {
            EPLPageData.EPLCounter eplCounter = pageData.m_counterMap.get(counterIndex);
            if (pageDataMap.containsKey(eplCounter.m_counterPrompt)) {
                String value = pageDataMap.get(eplCounter.m_counterPrompt);
                if (value == null || value.length() == 0) value = "0";
                eplCounter.m_counterValue = value;
            }
        }
    }

    /**
     * Inverse of the above: maps each prompt to its current value. Counters go in after variables,
     * so a counter whose prompt equals a variable prompt wins.
     */
    public static Map<String, String> getKeyValueMapFromEPLPageData(EPLPageData pageData) {
        Map<String, String> pageDataMap = new HashMap<String, String>();
        if (pageData == null) return pageDataMap;
        for (int variableIndex = 0; variableIndex < pageData.m_variableMap.size(); ++variableIndex) {
            EPLPageData.EPLVariable eplVariable = pageData.m_variableMap.get(variableIndex);
            pageDataMap.put(eplVariable.m_variablePrompt, eplVariable.m_variableValue);
        }
        for (int counterIndex = 0; counterIndex < pageData.m_counterMap.size(); ++counterIndex) {
            EPLPageData.EPLCounter eplCounter = pageData.m_counterMap.get(counterIndex);
            pageDataMap.put(eplCounter.m_counterPrompt, eplCounter.m_counterValue);
        }
        return pageDataMap;
    }

    /**
     * Builds the key/value map for the given page index; counter values are
     * advanced by their increment once per page.
     **/

    public static Map<String, String> getSpecifiedPageIndexKeyValueMapDataFromInitialData(EPLPageData pageData, Map<String, String> initialPageDataMap, int index) {
        Map<String, String> pageDataMap = new HashMap<String, String>();
        if (pageData == null || initialPageDataMap == null) return pageDataMap;
        for (int variableIndex = 0; variableIndex < pageData.m_variableMap.size(); ++variableIndex) {
            EPLPageData.EPLVariable eplVariable = pageData.m_variableMap.get(variableIndex);

            String value = initialPageDataMap.get(eplVariable.m_variablePrompt);
            if (value == null || value.length() == 0) value = " ";

            pageDataMap.put(eplVariable.m_variablePrompt, value);
        }
        for (int counterIndex = 0; counterIndex < pageData.m_counterMap.size(); ++counterIndex) {
            EPLPageData.EPLCounter eplCounter = pageData.m_counterMap.get(counterIndex);

            String value = initialPageDataMap.get(eplCounter.m_counterPrompt);
            if (value == null || value.length() == 0) value = "0";

            int value_i = 0;
            try {
                value_i = Integer.parseInt(value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            value = "" + (value_i + eplCounter.m_counterIncrement * index);

            pageDataMap.put(eplCounter.m_counterPrompt, value);
        }
        return pageDataMap;
    }

    /**
     * A trimmed name is valid when its GBK encoding is 1 to 8 bytes. Example: eight ASCII letters
     * pass, and so do four Chinese characters at two bytes each; a null name is caught and
     * reported invalid.
     */
    public static boolean isEPLFormNameValid(String eplFormName) {
        boolean valid = false;
        try {
            byte[] data = eplFormName.trim().getBytes("GBK");
            if (data.length <= 8 && data.length > 0)
                valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Keeps leading characters while their GBK bytes total at most 8, trims the result, then
     * collapses any name beginning with autorun followed by _, - or a space, in any case, to plain
     * autorun. Example: AutoRun_1 is cut to AutoRun_ and then becomes autorun. Returns an empty
     * string when anything throws.
     */
    public static String trimmedEPLFormName(String eplFormName) {
        String eplFormName_trimmed = "";
        try {
            String eplFormName_source = eplFormName.trim();
            int totalLength = 0;
            for (int i = 0; i < eplFormName_source.length(); ) {
                String s = eplFormName_source.substring(i, i + 1);
                byte[] data = s.getBytes("GBK");
                // A two-byte character that would pass the 8-byte limit stops the loop, so a name
                // may come out shorter than 8 bytes.
                if (totalLength + data.length <= 8) {
                    eplFormName_trimmed += s;
                    i += 1;
                    totalLength += data.length;
                } else {
                    break;
                }
            }
            eplFormName_trimmed = eplFormName_trimmed.trim();
            if (eplFormName_trimmed.toLowerCase(Locale.CHINA).startsWith("autorun_") || eplFormName_trimmed.toLowerCase(Locale.CHINA).startsWith("autorun-") || eplFormName_trimmed.toLowerCase(Locale.CHINA).startsWith("autorun ")) {
                eplFormName_trimmed = "autorun";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return eplFormName_trimmed;
    }

    private static byte[] generateEPLFormStoreCmd(String eplFormName, String eplFormMultiCmds) {
        // Store wrapper: leading line breaks and N, then FK and FS with the quoted name, the form
        // text, three CRLF pairs, FE, and FR with the name. The whole text is encoded as GBK, and
        // null is returned when that fails.
        String storeCmd = "\r\n\nN\r\nFK\"" + eplFormName + "\"\r\n" + "FS\"" + eplFormName + "\"\r\n" + eplFormMultiCmds + "\r\n\r\n\r\n" + "FE\r\n" + "FR\"" + eplFormName + "\"\r\n";
        byte[] data = null;
        try {
            data = storeCmd.getBytes("GBK");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Encrypted store wrapper: the data goes out as base64 lines of at most 255 source bytes each,
     * under an EFS header carrying the name and the checksum. Example: 600 bytes give lines for
     * 255, 255 and 90 bytes. Below FROYO no data lines are written, though the wrapper is still
     * built.
     */
    private static byte[] generateEncryptedEPLFormStoreCmd(String eplFormName, byte[] encryptedEPLFormData, int checksum) {
        String encryptedCmds = "";
        int pos = 0;
        int step = 255;
        while (pos < encryptedEPLFormData.length) {
            // The last chunk takes whatever remains, so no line encodes more than 255 bytes.
            int subLength = Math.min(encryptedEPLFormData.length - pos, step);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                String encryptedCmd = Base64.encodeToString(encryptedEPLFormData, pos, subLength, Base64.DEFAULT | Base64.NO_WRAP);
                encryptedCmds += encryptedCmd + "\r\n";
            }
            pos += subLength;
        }

        String storeCmd = "\r\n\nN\r\n" + "FK\"" + eplFormName + "\"\r\n" + "EFS\"" + eplFormName + "\"" + String.format(Locale.CHINA, ",%d", checksum) + "\r\n" + encryptedCmds + "\r\n\r\n\r\n" + "FE\r\n" + "FR\"" + eplFormName + "\"\r\n";
        byte[] data = null;
        try {
            data = storeCmd.getBytes("GBK");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Decodes the JSON back to form text, wraps it in the store commands and writes it to the
     * port. True only when CP_Port_Write reports every byte written; a decode failure, an encoding
     * failure or a short write gives false.
     */
    public static boolean downloadTemplateFromJsonString(String eplFormName, String JsonString, Pointer hPort, int timeout) {
        boolean result = false;
        try {
            String formMultiCmds = EPLDecrypt_FormFromJsonString(JsonString);
            if (formMultiCmds != null) {
                byte[] storeCmd = generateEPLFormStoreCmd(eplFormName, formMultiCmds);
                if (storeCmd != null) {
                    int written = AutoReplyPrint.INSTANCE.CP_Port_Write(hPort, storeCmd, storeCmd.length, timeout);
                    if (written == storeCmd.length) result = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the same form text as serialization, encodes it as GBK, passes it through
     * CP_CRC_Encrypt into a buffer of the same length, and wraps the result with the checksum the
     * call returns. Returns null when anything throws.
     */
    public static byte[] generateEncryptedEPLFormStoreCmd(String eplFormName, DSPageView pageView) {
        byte[] storeCmd = null;
        try {
            String normalEPLForm = "";
            normalEPLForm += EPLPageData_GenerateDefineAllVariablesCmd((EPLPageData) pageView.m_pageData);
            normalEPLForm += DSPageView_GenerateEPLFormContentCmd(pageView);

            byte[] normalEPLFormData = normalEPLForm.getBytes("GBK");
            byte[] encryptedEPLFormData = new byte[normalEPLFormData.length];
            IntByReference pChecksum = new IntByReference();

            NZCRC.INSTANCE.CP_CRC_Encrypt(normalEPLFormData, normalEPLFormData.length, encryptedEPLFormData, pChecksum);

            storeCmd = generateEncryptedEPLFormStoreCmd(eplFormName, encryptedEPLFormData, pChecksum.getValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return storeCmd;
    }

    /**
     * Test print text: UN and N, the variable and counter definitions, the ? block with current
     * values, the form body and P1. Page data must be EPLPageData; otherwise the cast throws to
     * the caller.
     */
    private static byte[] generateEPLFormTestPrintCmd(DSPageView pageView) {
        String eplFormPrintCmd = "\r\n" + "UN\r\n" + "N\r\n";
        eplFormPrintCmd += EPLPageData_GenerateDefineAllVariablesCmd((EPLPageData) pageView.m_pageData);
        eplFormPrintCmd += EPLPageData_GenerateDownloadAllVariablesCmd((EPLPageData) pageView.m_pageData);
        eplFormPrintCmd += DSPageView_GenerateEPLFormContentCmd(pageView);
        eplFormPrintCmd += "\r\n" + "P1\r\n";

        byte[] data = null;
        try {
            data = eplFormPrintCmd.getBytes("GBK");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * True only when every byte is written; any exception, including one from a null command after
     * failed encoding, gives false.
     */
    public static boolean testPrint(DSPageView pageView, Pointer hPort, int timeout) {
        boolean result = false;
        try {
            byte[] eplFormPrintCmd = generateEPLFormTestPrintCmd(pageView);
            int written = AutoReplyPrint.INSTANCE.CP_Port_Write(hPort, eplFormPrintCmd, eplFormPrintCmd.length, timeout);
            if (written == eplFormPrintCmd.length) result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the text that prints a stored form: UN, FR with the form name, a ? block, and P with
     * multiFormCount and formCopies, e.g. P3,2. Values are looked up by prompt in pageDataMap, in
     * variable-number order from 0 up to 99 and counter order up to 9, each stopping at the first
     * missing number. Missing or empty values become a space for variables and 0 for counters.
     */
    public static byte[] generateEPLFormPrintCmd(EPLPageData pageData, Map<String, String> pageDataMap, String eplFormName, int multiFormCount, int formCopies) {
        // Variable
        String eplFormVariableCmd = "\r\n" + "?\r\n";
        for (int variableIndex = 0; variableIndex <= 99; ++variableIndex) {
            EPLPageData.EPLVariable eplVariable = pageData.m_variableMap.get(variableIndex);
            // A gap in variable numbers ends the list, so later variables get no line.
            if (eplVariable == null) break;
            String value = pageDataMap.get(eplVariable.m_variablePrompt);
            if (value == null || value.length() == 0) value = " ";
            eplFormVariableCmd += value + "\r\n";
        }

        // counter
        for (int counterIndex = 0; counterIndex <= 9; ++counterIndex) {
            EPLPageData.EPLCounter eplCounter = pageData.m_counterMap.get(counterIndex);
            if (eplCounter == null) break;
            String value = pageDataMap.get(eplCounter.m_counterPrompt);
            if (value == null || value.length() == 0) value = "0";
            eplFormVariableCmd += value + "\r\n";
        }

        String eplFormPrintCmd = "\r\n" + "UN\r\n";
        eplFormPrintCmd += "FR\"" + eplFormName + "\"\r\n";
        eplFormPrintCmd += eplFormVariableCmd;
        // The ? line is always written, even when there are no variables or counters.
        eplFormPrintCmd += String.format(Locale.CHINA, "P%d,%d\r\n", multiFormCount, formCopies);

        byte[] data = null;
        try {
            data = eplFormPrintCmd.getBytes("GBK");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * True only when every byte is written; page data that is not EPLPageData, a null map or any
     * other failure gives false.
     */
    public static boolean formPrint(DSPageView pageView, Map<String, String> pageDataMap, String eplFormName, int multiFormCount, int formCopies, Pointer hPort, int timeout) {
        boolean result = false;
        try {
            byte[] eplFormPrintCmd = generateEPLFormPrintCmd((EPLPageData) pageView.m_pageData, pageDataMap, eplFormName, multiFormCount, formCopies);
            int written = AutoReplyPrint.INSTANCE.CP_Port_Write(hPort, eplFormPrintCmd, eplFormPrintCmd.length, timeout);
            if (written == eplFormPrintCmd.length) result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds an offset given in the item's own frame to a point, turning the offset by r quarter
     * turns: r 1 sends the offset's x to +y and its y to -x. Example: r 1, point 100, 50, offset
     * 10, 5 gives 95, 60. Unknown r values add the offset unturned.
     */
    private static Point mapItemInnerPointFromLocalToParent(Point p, int r, Point rotateOffsetPoint) {
        Point pp = null;
        switch (r) {
            case 0:
                pp = new Point(p.x + rotateOffsetPoint.x, p.y + rotateOffsetPoint.y);
                break;
            case 1:
                pp = new Point(p.x - rotateOffsetPoint.y, p.y + rotateOffsetPoint.x);
                break;
            case 2:
                pp = new Point(p.x - rotateOffsetPoint.x, p.y - rotateOffsetPoint.y);
                break;
            case 3:
                pp = new Point(p.x + rotateOffsetPoint.y, p.y - rotateOffsetPoint.x);
                break;
            default:
                pp = new Point(p.x + rotateOffsetPoint.x, p.y + rotateOffsetPoint.y);
                break;
        }
        return pp;
    }

    /**
     * Prints the current page by drawing each item through native label calls instead of EPL text.
     * Items are drawn in child order, each in its own try block, so a failing item is skipped
     * while the rest still print. The result comes only from CP_Label_PagePrint, with copies equal
     * to the page copies times formCopies, e.g. 2 x 3 = 6. Drawing uses m_data, so callers must
     * translate item data first.
     */
    public static boolean printPageInJPLCmd(DSPageView pageView, int formCopies, Pointer hPort) {
        boolean result = false;
        try {
            EPLPageData pageData = (EPLPageData) pageView.m_pageData;
            // Page size in dots for CP_Label_PageBegin. Example: 60 mm at 203 dpi is round(479.5)
            // = 480.
            int pageWidth = (int) Math.round((pageView.m_mmw / 25.4) * pageView.m_dpi);
            int pageHeight = (int) Math.round((pageView.m_mmh / 25.4) * pageView.m_dpi);

            // BeginPage
            AutoReplyPrint.INSTANCE.CP_Pos_SetPrintSpeed(hPort, pageData.m_printSpeed_inchPerSecond * 0x19);
            AutoReplyPrint.INSTANCE.CP_Pos_SetPrintDensity(hPort, pageData.m_printDensity);
            AutoReplyPrint.INSTANCE.CP_Label_PageBegin(hPort, 0, 0, pageWidth, pageHeight, 0);

            List<DSItemView> itemList = DSUtils.getPageViewAllChildItemViews(pageView);
            for (DSItemView itemView : itemList) {
                switch (itemView.getItemType()) {
                    case DSItemType.DSItemTypeText:
                    case DSItemType.DSItemTypeBitmap:
                    case DSItemType.DSItemTypeTextV1:
                        // text and bitmap items are printed as images
                        try {
                            // toBitmap renders the item at its own size; the origin is then
                            // shifted for rotation the same way as in the EPL writers, using the
                            // unrotated size.
                            Bitmap itemBitmap = itemView.toBitmap();
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int w = itemBitmap.getWidth();
                            int h = itemBitmap.getHeight();
                            // Example: a 120 x 40 bitmap at 200, 100 turned 90 degrees is drawn at
                            // 160, 100 with size 40 x 120.
                            int r = (int) Math.round(itemView.m_rotation) % 360 / 90;
                            switch (r) {
                                case 0:
                                    break;
                                case 1:
                                    x -= h;
                                    break;
                                case 2:
                                    x -= w;
                                    y -= h;
                                    break;
                                case 3:
                                    y -= w;
                                    break;
                                default:
                                    break;
                            }
                            // The bitmap is rotated by the full angle, and its rotated size is
                            // what gets sent.
                            Bitmap bitmap = rotateBitmap(itemBitmap, (float) itemView.m_rotation);
                            AutoReplyPrint.CP_Label_DrawImageFromData_Helper.DrawImageFromBitmap(hPort, x, y, bitmap.getWidth(), bitmap.getHeight(), bitmap, 1, 0);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeBarcode:
                        try {
                            DSItemBarcode itemBarcode = (DSItemBarcode) itemView;
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int r = (int) Math.round(itemView.m_rotation) % 360 / 90;
                            int barcodeHeight = (int) Math.round((itemBarcode.m_mmBarcodeHeight / 25.4) * itemView.m_dpi);
                            int unitWidth = itemBarcode.m_barcodeUnitWidth;
                            int barcodeType = itemBarcode.m_barcodeType;
                            // 2 for bottom-centre text, 0 for every other position.
                            int textPosition = itemBarcode.m_barcodeTextPosition == DSItemBarcode.BarcodeTextPositionBottomCenter ? 2 : 0;
                            String data = itemBarcode.m_data;

                            AutoReplyPrint.INSTANCE.CP_Label_DrawBarcode(hPort, x, y, barcodeType, textPosition, barcodeHeight, unitWidth, r, data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeQrcode:
                        try {
                            DSItemQrcode itemQrcode = (DSItemQrcode) itemView;
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int r = (int) Math.round(itemView.m_rotation) % 360 / 90;
                            int unitWidth = itemQrcode.m_unitWidth;
                            // m_ecc 0..3 is sent as 1..4.
                            int ecc = 1 + itemQrcode.m_ecc;
                            String data = itemQrcode.m_data;

                            AutoReplyPrint.INSTANCE.CP_Label_DrawQRCode(hPort, x, y, 0, ecc, unitWidth, r, data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeRect:
                        try {
                            DSItemRect itemRect = (DSItemRect) itemView;
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int w = (int) Math.round((itemView.m_mmw / 25.4) * itemView.m_dpi);
                            int h = (int) Math.round((itemView.m_mmh / 25.4) * itemView.m_dpi);
                            // White gives fill 0 and every other colour 1; lines and boxes below
                            // use the same rule.
                            int fill = itemRect.m_rectColor == Color.WHITE ? 0 : 1;
                            AutoReplyPrint.INSTANCE.CP_Label_DrawRect(hPort, x, y, w, h, fill);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeLine:
                        try {
                            DSItemLine itemLine = (DSItemLine) itemView;
                            DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.getLine_StartPos_EndPos(itemLine, startPos, endPos);
                            int x1 = (int) Math.round((startPos.x / 25.4) * itemView.m_dpi);
                            int y1 = (int) Math.round((startPos.y / 25.4) * itemView.m_dpi);
                            int x2 = (int) Math.round((endPos.x / 25.4) * itemView.m_dpi);
                            int y2 = (int) Math.round((endPos.y / 25.4) * itemView.m_dpi);
                            // DSItemLine takes its thickness from m_mmh, while DSItemLineV1 below
                            // uses m_mmLineThickness.
                            int thickness = (int) Math.round((itemLine.m_mmh / 25.4) * itemView.m_dpi);
                            int fill = itemLine.m_lineColor == Color.WHITE ? 0 : 1;
                            AutoReplyPrint.INSTANCE.CP_Label_DrawLine(hPort, x1, y1, x2, y2, thickness, fill);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeBox:
                        try {
                            DSItemBox itemBox = (DSItemBox) itemView;
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int w = (int) Math.round((itemView.m_mmw / 25.4) * itemView.m_dpi);
                            int h = (int) Math.round((itemView.m_mmh / 25.4) * itemView.m_dpi);
                            int thickness = (int) Math.round((itemBox.m_mmBoxBorderWidth / 25.4) * itemView.m_dpi);
                            int fill = itemBox.m_boxBorderColor == Color.WHITE ? 0 : 1;
                            AutoReplyPrint.INSTANCE.CP_Label_DrawBox(hPort, x, y, w, h, thickness, fill);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeBarcodeV1:
                        try {
                            DSItemBarcodeV1 itemBarcode = (DSItemBarcodeV1) itemView;
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int r = (int) Math.round(itemView.m_rotation) % 360 / 90;

                            // V1 barcodes start at the item origin plus the barcode bitmap's
                            // offset inside the item, turned with the item's rotation.
                            Point p = mapItemInnerPointFromLocalToParent(new Point(x, y), r, itemBarcode.getBarcodeBitmapPosition());

                            int barcodeHeight = (int) Math.round((itemBarcode.m_mmBarcodeHeight / 25.4) * itemView.m_dpi);
                            int unitWidth = itemBarcode.m_barcodeUnitWidth;
                            int barcodeType = itemBarcode.m_barcodeType;
                            int textPosition = itemBarcode.m_barcodeTextPosition == DSItemBarcodeV1.BarcodeV1TextPositionBottomCenter ? 2 : 0;
                            String data = itemBarcode.m_data;

                            AutoReplyPrint.INSTANCE.CP_Label_DrawBarcode(hPort, p.x, p.y, barcodeType, textPosition, barcodeHeight, unitWidth, r, data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeQrcodeV1:
                        try {
                            DSItemQrcodeV1 itemQrcode = (DSItemQrcodeV1) itemView;
                            int x = (int) Math.round((itemView.m_mmx / 25.4) * itemView.m_dpi);
                            int y = (int) Math.round((itemView.m_mmy / 25.4) * itemView.m_dpi);
                            int r = (int) Math.round(itemView.m_rotation) % 360 / 90;

                            // Same offset handling as V1 barcodes, using the QR bitmap's position
                            // inside the item.
                            Point p = mapItemInnerPointFromLocalToParent(new Point(x, y), r, itemQrcode.getQrcodeBitmapPosition());

                            int unitWidth = itemQrcode.m_unitWidth;
                            int ecc = itemQrcode.m_ecc + 1;
                            String data = itemQrcode.m_data;

                            AutoReplyPrint.INSTANCE.CP_Label_DrawQRCode(hPort, p.x, p.y, 0, ecc, unitWidth, r, data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    case DSItemType.DSItemTypeLineV1:
                        try {
                            DSItemLineV1 itemLine = (DSItemLineV1) itemView;
                            DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.getLine_StartPos_EndPos(itemLine, startPos, endPos);
                            int x1 = (int) Math.round((startPos.x / 25.4) * itemView.m_dpi);
                            int y1 = (int) Math.round((startPos.y / 25.4) * itemView.m_dpi);
                            int x2 = (int) Math.round((endPos.x / 25.4) * itemView.m_dpi);
                            int y2 = (int) Math.round((endPos.y / 25.4) * itemView.m_dpi);
                            int thickness = (int) Math.round((itemLine.m_mmLineThickness / 25.4) * itemView.m_dpi);
                            int fill = itemLine.m_lineColor == Color.WHITE ? 0 : 1;
                            AutoReplyPrint.INSTANCE.CP_Label_DrawLine(hPort, x1, y1, x2, y2, thickness, fill);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            // PagePrint
            result = AutoReplyPrint.INSTANCE.CP_Label_PagePrint(hPort, pageData.m_printCopies * formCopies);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Prints pageCount pages, each with counters advanced by the page index: values are built,
     * applied to the page data, translated into the items and printed. Stops at the first failed
     * page and returns that page's result; pageCount 0 returns false. Afterwards the page data and
     * items hold the last page's values.
     */
    public static boolean printPageInJPLCmd(DSPageView pageView, Map<String, String> pageDataMap, int pageCount, int formCopies, Pointer hPort) {
        boolean result = false;
        try {
            EPLPageData pageData = (EPLPageData) pageView.m_pageData;
            for (int i = 0; i < pageCount; ++i) {
                Map<String, String> pageDataDictionary = getSpecifiedPageIndexKeyValueMapDataFromInitialData(pageData, pageDataMap, i);
                applyKeyValueMapToEPLPageData(pageData, pageDataDictionary);
                translatePageViewAllChildItemViewsItemData(pageView);

                // Each page goes through the single-page overload, so every page uses the same
                // copy count of page copies times formCopies.
                result = printPageInJPLCmd(pageView, formCopies, hPort);
                if (result == false) {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Papers needed for a form of formRowCount x formColumnCount labels. Example: 5 rows, 2
     * columns and 4 labels per paper need (10 + 3) / 4 = 3 papers. Returns 0 without an
     * EPLPageLayout or with non-positive counts.
     */
    public static int getPaperCount(DSPageView pageView, int formRowCount, int formColumnCount) {
        int pageCount = 0;
        if (pageView != null && formRowCount > 0 && formColumnCount > 0 && pageView.m_pageLayout != null && EPLPageLayout.class.isInstance(pageView.m_pageLayout)) {
            pageCount = EPLPageViewUtils.getPaperCountRequired(formRowCount * formColumnCount, (EPLPageLayout) pageView.m_pageLayout);
        }
        return pageCount;
    }

    /**
     * Preview of one paper; the helper maps labels to papers row by row and steps counters once
     * per form row.
     */
    public static Bitmap getPaperBitmap(DSPageView pageView, Map<String, String> pageData, int formRowCount, int formColumnCount, int paperIndex) {
        return EPLPageViewUtils.getPaperBitmapFromPageView(pageView, pageData, formRowCount, formColumnCount, paperIndex);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Struct

    // BARCENTER RectParam
    private static class BARCENTERRectParam {
        /**
         * Box in dots used for BARCENTER lines, with x and y at its top-left corner.
         */
        public int x = 0;
        public int y = 0;
        public int w = 0;
        public int h = 0;

        public BARCENTERRectParam(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /**
         * Turns an item box (origin at its rotated anchor, w and h unrotated) into a page box.
         * Example for rotation 3: x 100, y 300, w 200, h 80 gives 100, 100, 80, 200. Any other
         * rotation value keeps the box as it is.
         */
        public static BARCENTERRectParam newBARCENTERRectParamNoneRotation(int x, int y, int w, int h, int rotation) {
            switch (rotation) {
                case 0:
                    return new BARCENTERRectParam(x, y, w, h);
                case 1:
                    return new BARCENTERRectParam(x - h, y, h, w);
                case 2:
                    return new BARCENTERRectParam(x - w, y - h, w, h);
                case 3:
                    return new BARCENTERRectParam(x, y - w, h, w);
                default:
                    break;
            }
            return new BARCENTERRectParam(x, y, w, h);
        }

        /**
         * Inverse of the function above for the same rotation. Example for rotation 3: 100, 100,
         * 80, 200 gives 100, 300, 200, 80, the box that was passed to the function above.
         */
        public static BARCENTERRectParam newBARCENTERRectParamWithRotation(int x, int y, int w, int h, int rotation) {
            switch (rotation) {
                case 0:
                    return new BARCENTERRectParam(x, y, w, h);
                case 1:
                    return new BARCENTERRectParam(x + w, y, h, w);
                case 2:
                    return new BARCENTERRectParam(x + w, y + h, w, h);
                case 3:
                    return new BARCENTERRectParam(x, y + h, h, w);
                default:
                    break;
            }
            return new BARCENTERRectParam(x, y, w, h);
        }
    }

    // BARCENTER AlignParam
    private static class BARCENTERAlignParam {
        /**
         * Alignment letters for BARCENTER: hAlign L, C or R, vAlign U, C or D.
         */
        public char hAlign = 'L';
        public char vAlign = 'U';

        public BARCENTERAlignParam(char h, char v) {
            this.hAlign = h;
            this.vAlign = v;
        }

        /**
         * Maps alignment seen in the item's frame to alignment on the page after r quarter turns.
         * For r 1 and r 3 the axes swap, horizontal letters becoming vertical ones and the
         * reverse; r 2 flips both. Example r 3: L and D become R and D. In the turned cases,
         * letters other than the known ones map to C.
         */
        public static BARCENTERAlignParam newBARCENTERAlignParamNoneRotation(char h, char v, int r) {
            // unknown rotations keep the alignment unchanged
            char newH = h;
            char newV = v;
            switch (r) {
                case 1: {
                    newV = (h == 'L') ? 'U' : ((h == 'R') ? 'D' : 'C');
                    switch (v) {
                        case 'D':
                            newH = 'L';
                            break;
                        case 'U':
                            newH = 'R';
                            break;
                        default:
                            newH = 'C';
                            break;
                    }
                }
                break;
                case 2: {
                    switch (h) {
                        case 'L':
                            newH = 'R';
                            break;
                        case 'R':
                            newH = 'L';
                            break;
                        default:
                            newH = 'C';
                            break;
                    }
                    switch (v) {
                        case 'D':
                            newV = 'U';
                            break;
                        case 'U':
                            newV = 'D';
                            break;
                        default:
                            newV = 'C';
                            break;
                    }
                }
                break;
                case 3: {
                    newV = (h == 'L') ? 'D' : ((h == 'R') ? 'U' : 'C');
                    switch (v) {
                        case 'D':
                            newH = 'R';
                            break;
                        case 'U':
                            newH = 'L';
                            break;
                        default:
                            newH = 'C';
                            break;
                    }
                }
                break;
            }
            return new BARCENTERAlignParam(newH, newV);
        }

        /**
         * Inverse of the mapping above for the same r, used when loading. Example r 3: R and D
         * become L and D again; r 2 is its own inverse.
         */
        public static BARCENTERAlignParam newBARCENTERAlignParamWithRotation(char h, char v, int r) {
            // unknown rotations keep the alignment unchanged
            char newH = h;
            char newV = v;
            switch (r) {
                case 1: {
                    newV = (h == 'L') ? 'D' : ((h == 'R') ? 'U' : 'C');
                    switch (v) {
                        case 'D':
                            newH = 'R';
                            break;
                        case 'U':
                            newH = 'L';
                            break;
                        default:
                            newH = 'C';
                            break;
                    }
                }
                break;
                case 2: {
                    switch (h) {
                        case 'L':
                            newH = 'R';
                            break;
                        case 'R':
                            newH = 'L';
                            break;
                        default:
                            newH = 'C';
                            break;
                    }
                    switch (v) {
                        case 'D':
                            newV = 'U';
                            break;
                        case 'U':
                            newV = 'D';
                            break;
                        default:
                            newV = 'C';
                            break;
                    }
                }
                break;
                case 3: {
                    newV = (h == 'L') ? 'U' : ((h == 'R') ? 'D' : 'C');
                    switch (v) {
                        case 'D':
                            newH = 'L';
                            break;
                        case 'U':
                            newH = 'R';
                            break;
                        default:
                            newH = 'C';
                            break;
                    }
                }
                break;
            }
            return new BARCENTERAlignParam(newH, newV);
        }
    }
}
