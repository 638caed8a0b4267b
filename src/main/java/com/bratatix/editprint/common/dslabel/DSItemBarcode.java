/*
 * Label item that draws a barcode at its generated pixel size, optionally with the data text
 * centered beneath it. renderContent must run before drawContent: it rebuilds the cached bitmap
 * from NZBarcode, builds the text layout, then overwrites m_mmw and m_mmh from those pixel sizes
 * at m_dpi. drawContent only paints the caches under the caller's offset, rotation and scale.
 * duplicate copies settings but not the caches, so a copy draws nothing until its own
 * renderContent runs.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bratatix.autoreplyprint.NZBarcode;

public class DSItemBarcode extends DSItemView
{
    public static final int BarcodeTypeUPCA = 0;
    public static final int BarcodeTypeUPCE = 1;
    public static final int BarcodeTypeEAN13 = 2;
    public static final int BarcodeTypeEAN8 = 3;
    public static final int BarcodeTypeCODE39 = 4;
    public static final int BarcodeTypeITF = 5;
    public static final int BarcodeTypeCODEBAR = 6;
    public static final int BarcodeTypeCODE93 = 7;
    public static final int BarcodeTypeCODE128 = 8;
    public static final int BarcodeTypeCODE11 = 9;
    public static final int BarcodeTypeMSI = 10;

    public static final int BarcodeTypeITF14 = 28;

    public static final int BarcodeTextPositionNone = 0;
    public static final int BarcodeTextPositionBottomCenter = 1;

    /**
     * Bar height in millimetres; converted to pixels at m_dpi when the bitmap is built.
     */
    public double m_mmBarcodeHeight = 0;
    /**
     * Passed unchanged to the barcode generator as its unit width.
     */
    public int m_barcodeUnitWidth = 0;
    public int m_barcodeType = BarcodeTypeCODE128;
    public int m_barcodeTextPosition = BarcodeTextPositionNone;
    /**
     * Used directly as the TextPaint size, which Android measures in pixels.
     */
    public int m_barcodeTextFontSize = 24;
    /**
     * Used both as the encoded barcode content and as the text printed under the bars.
     */
    public String m_data = null;

    private Bitmap m_barcodeBitmap = null;
    private StaticLayout m_barcodeTextLayout = null;
    public DSItemBarcode(Context context){
        super(context, DSItemType.DSItemTypeBarcode);
    }

    public DSItemView duplicate(){
        DSItemBarcode dstItemBarcode = new DSItemBarcode(getContext());
        dstItemBarcode.m_itemData = this.m_itemData == null ? null : this.m_itemData.duplicate();
        dstItemBarcode.m_mmx = this.m_mmx;
        dstItemBarcode.m_mmy = this.m_mmy;
        dstItemBarcode.m_mmw = this.m_mmw;
        dstItemBarcode.m_mmh = this.m_mmh;
        dstItemBarcode.m_dpi = this.m_dpi;
        dstItemBarcode.m_scale = this.m_scale;
        dstItemBarcode.m_rotation = this.m_rotation;

        dstItemBarcode.m_mmBarcodeHeight = this.m_mmBarcodeHeight;
        dstItemBarcode.m_barcodeUnitWidth = this.m_barcodeUnitWidth;
        dstItemBarcode.m_barcodeType = this.m_barcodeType;
        dstItemBarcode.m_barcodeTextPosition = this.m_barcodeTextPosition;
        dstItemBarcode.m_barcodeTextFontSize = this.m_barcodeTextFontSize;
        dstItemBarcode.m_data = this.m_data;

        return dstItemBarcode;
    }

    private void renderBarcodeBitmap()
    {
        // Cleared first so that, if generation throws, no stale bitmap from earlier settings is
        // left behind.
        m_barcodeBitmap = null;
        // Millimetres to inches to pixels: for example, 10 mm at 203 dpi gives 10/25.4×203 =
        // 79.92, which rounds to 80 px.
        int barcodeHeightPixels = (int) Math.round(m_mmBarcodeHeight / 25.4 * this.m_dpi);

        m_barcodeBitmap = NZBarcode.NZBarcodeHelper.GetBarcodeBitmap(
                m_barcodeType,
                m_barcodeUnitWidth,
                barcodeHeightPixels,
                Color.TRANSPARENT,
                Color.BLACK,
                m_data
        );
    }

    private void renderBarcodeTextLayout() {
        m_barcodeTextLayout = null;
        // Only the bottom-center position builds a layout. Any other value leaves it null, so no
        // text is drawn and no height is added.
        if(m_barcodeTextPosition == BarcodeTextPositionBottomCenter){
            Typeface tf = DSTypeFace.getTypeFace(getContext(), DSTypeFace.DSTypeFacePrinterFont, "");
            TextPaint paint = new TextPaint();
            paint.setTypeface(tf);
            paint.setColor(Color.BLACK);
            paint.setTextSize(this.m_barcodeTextFontSize);
            paint.setFakeBoldText(false);
            // setHinting exists only from API 14, so older platforms skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                paint.setHinting(Paint.HINTING_OFF);
            }

            // The natural single-line width, rounded up, is used as the layout width so the text
            // is not wrapped.
            int width = (int) Math.ceil(StaticLayout.getDesiredWidth(m_data, paint));
            Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
            // Spacing multiplier 1, extra 0 and no padding make the layout height just the line
            // height.
            m_barcodeTextLayout = new StaticLayout(m_data, paint, width, layoutAlignment, 1.0f, 0.0f, false);
        }
    }

    private void renderSize(){
        // Without a usable bitmap or dpi, the item falls back to a 10 × 6 mm placeholder size
        // instead of zero.
        if(m_barcodeBitmap == null || m_barcodeBitmap.getWidth() <= 0 || m_barcodeBitmap.getHeight() <= 0 || m_dpi <= 0){
            m_mmw = 10;
            m_mmh = 6;
        }
        else{
            // Pixels divided by dpi gives inches, and times 25.4 gives millimetres.
            m_mmw = m_barcodeBitmap.getWidth() / m_dpi * 25.4;
            m_mmh = m_barcodeBitmap.getHeight() / m_dpi * 25.4;
            if(m_barcodeTextLayout != null){
                // Text height stacks below the bars. Width stays the bitmap width even when the
                // text is wider.
                m_mmh += m_barcodeTextLayout.getHeight() / m_dpi * 25.4;
            }
        }
    }

    @Override
    public void renderContent() {
        renderBarcodeBitmap();
        renderBarcodeTextLayout();
        renderSize();
    }

    @Override
    public void drawContent(Canvas canvas, double canvasOffsetX, double canvasOffsetY, double canvasRotation, double canvasScale) {
        // Nothing is drawn until renderContent has produced a non-empty bitmap and the size is
        // positive.
        if(m_barcodeBitmap == null
                || m_barcodeBitmap.getWidth() <= 0
                || m_barcodeBitmap.getHeight() <= 0
                || m_mmw <= 0
                || m_mmh <= 0
                || canvasScale <= 0){
            return;
        }
        if(canvas == null){
            return;
        }
        Paint pt = new Paint();

        // save/restore keep this item's transforms from leaking into later drawing on the same
        // canvas.
        canvas.save();
        // Translate, then rotate in degrees about the item origin, then scale, so all following
        // coordinates are bitmap pixels.
        canvas.translate((float)canvasOffsetX, (float)canvasOffsetY);
        canvas.rotate((float)canvasRotation);
        canvas.scale((float)canvasScale, (float)canvasScale);

        // No anti-aliasing or filtering keeps bar edges hard when scaled, instead of blurred.
        pt.setAntiAlias(false);
        pt.setFilterBitmap(false);
        canvas.drawBitmap(m_barcodeBitmap, 0, 0, pt);

        if(this.m_barcodeTextLayout != null){
            // Integer-centers the text under the bars and starts it at the bars' bottom edge. For
            // example, bitmap width 200 and text width 57 give an x of 71. Wider text gets a
            // negative x and overhangs both sides.
            canvas.translate((m_barcodeBitmap.getWidth() - m_barcodeTextLayout.getWidth()) / 2, m_barcodeBitmap.getHeight());
            m_barcodeTextLayout.draw(canvas);
        }

        canvas.restore();
    }

}
