/*
 * Barcode label item like DSItemBarcode, except that the item box is only grown, never shrunk, to
 * fit the content. The bars-plus-text block is placed inside the box by the DSAlignment flags in
 * m_barcodeAlignment. renderContent rebuilds the bitmap, then the text layout, then calls
 * fixupSize. drawContent and getBarcodeBitmapPosition convert the box to pixels at m_dpi and
 * compute offsets in the same way. getBarcodeWidth, getBarcodeBottomTextHeight and renderSize let
 * callers measure content. duplicate copies settings but not the caches, so a copy needs
 * renderContent before it draws.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bratatix.autoreplyprint.NZBarcode;

public class DSItemBarcodeV1 extends DSItemView
{
    public static final int BarcodeV1TypeUPCA = 0;
    public static final int BarcodeV1TypeUPCE = 1;
    public static final int BarcodeV1TypeEAN13 = 2;
    public static final int BarcodeV1TypeEAN8 = 3;
    public static final int BarcodeV1TypeCODE39 = 4;
    public static final int BarcodeV1TypeITF = 5;
    public static final int BarcodeV1TypeCODEBAR = 6;
    public static final int BarcodeV1TypeCODE93 = 7;
    public static final int BarcodeV1TypeCODE128 = 8;
    public static final int BarcodeV1TypeCODE11 = 9;
    public static final int BarcodeV1TypeMSI = 10;
    public static final int BarcodeV1TypeITF14 = 28;

    public static final int BarcodeV1TextPositionNone = 0;
    public static final int BarcodeV1TextPositionBottomCenter = 1;

    public double m_mmBarcodeHeight = 0;
    public int m_barcodeUnitWidth = 0;
    public int m_barcodeType = BarcodeV1TypeCODE128;
    /**
     * Combination of one horizontal and one vertical DSAlignment flag. The default 0 sets no bits
     * and is treated as left/top.
     */
    public int m_barcodeAlignment = 0;
    public int m_barcodeTextPosition = BarcodeV1TextPositionNone;
    public int m_barcodeTextFontSize = 24;
    public String m_data = null;

    private Bitmap m_barcodeBitmap = null;
    private StaticLayout m_barcodeTextLayout = null;

    public DSItemBarcodeV1(Context context){
        super(context, DSItemType.DSItemTypeBarcodeV1);
    }

    public DSItemView duplicate(){
        DSItemBarcodeV1 dstItemBarcodeV1 = new DSItemBarcodeV1(getContext());
        dstItemBarcodeV1.m_itemData = this.m_itemData == null ? null : this.m_itemData.duplicate();
        dstItemBarcodeV1.m_mmx = this.m_mmx;
        dstItemBarcodeV1.m_mmy = this.m_mmy;
        dstItemBarcodeV1.m_mmw = this.m_mmw;
        dstItemBarcodeV1.m_mmh = this.m_mmh;
        dstItemBarcodeV1.m_dpi = this.m_dpi;
        dstItemBarcodeV1.m_scale = this.m_scale;
        dstItemBarcodeV1.m_rotation = this.m_rotation;

        dstItemBarcodeV1.m_mmBarcodeHeight = this.m_mmBarcodeHeight;
        dstItemBarcodeV1.m_barcodeUnitWidth = this.m_barcodeUnitWidth;
        dstItemBarcodeV1.m_barcodeType = this.m_barcodeType;
        dstItemBarcodeV1.m_barcodeAlignment = this.m_barcodeAlignment;
        dstItemBarcodeV1.m_barcodeTextPosition = this.m_barcodeTextPosition;
        dstItemBarcodeV1.m_barcodeTextFontSize = this.m_barcodeTextFontSize;
        dstItemBarcodeV1.m_data = this.m_data;

        return dstItemBarcodeV1;
    }

    private void renderBarcodeBitmap()
    {
        m_barcodeBitmap = null;
        // For example, 10 mm at 203 dpi gives 79.92, which rounds to 80 px of bar height.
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
        // Any position other than bottom-center leaves the layout null, which removes the text
        // from sizing and drawing.
        if(m_barcodeTextPosition == BarcodeV1TextPositionBottomCenter){
            Typeface tf = DSTypeFace.getTypeFace(getContext(), DSTypeFace.DSTypeFacePrinterFont, "");
            TextPaint paint = new TextPaint();
            paint.setTypeface(tf);
            paint.setColor(Color.BLACK);
            paint.setTextSize(this.m_barcodeTextFontSize);
            paint.setFakeBoldText(false);
            // setHinting only exists from API 14.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                paint.setHinting(Paint.HINTING_OFF);
            }

            // The natural width, rounded up, keeps the text on one line.
            int width = (int) Math.ceil(StaticLayout.getDesiredWidth(m_data, paint));
            Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
            m_barcodeTextLayout = new StaticLayout(m_data, paint, width, layoutAlignment, 1.0f, 0.0f, false);
        }
    }

    /**
     * Queries the library for the width at the given unit width with the current type and data,
     * without using the cached bitmap. Callers can therefore try unit widths before rendering.
     */
    public int getBarcodeWidth(int unitWidth) {
        return NZBarcode.INSTANCE.CP_Barcode_GetBarcodeWidth(m_barcodeType, unitWidth, m_data);
    }

    /**
     * Returns 0 before renderContent or when no text is shown.
     */
    public int getBarcodeBottomTextHeight(){
        if(m_barcodeTextLayout != null) {
            return m_barcodeTextLayout.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Content size in millimetres: bitmap height plus text height, by bitmap width. Returns 0 × 0
     * rather than a placeholder when nothing was rendered.
     */
    public DSUtils.DSMathUtils.QSizeF renderSize() {
        if(m_barcodeBitmap == null || m_barcodeBitmap.getWidth() <= 0 || m_barcodeBitmap.getHeight() <= 0 || m_dpi <= 0){
            return new DSUtils.DSMathUtils.QSizeF(0, 0);
        }
        else{
            double mmw = m_barcodeBitmap.getWidth() / m_dpi * 25.4;
            double mmh = m_barcodeBitmap.getHeight() / m_dpi * 25.4;
            if(m_barcodeTextLayout != null){
                mmh += m_barcodeTextLayout.getHeight() / m_dpi * 25.4;
            }
            return new DSUtils.DSMathUtils.QSizeF(mmw, mmh);
        }
    }

    /**
     * Grow-only. For example, a 30 × 10 mm box with 25.4 × 12 mm content becomes 30 × 12 mm,
     * keeping any extra room the user gave the box.
     */
    private void fixupSize() {
        DSUtils.DSMathUtils.QSizeF contentSize = renderSize();
        if(m_mmw < contentSize.w) m_mmw = contentSize.w;
        if(m_mmh < contentSize.h) m_mmh = contentSize.h;
    }

    /**
     * Pixel top-left of the bars inside the box, using the same rules as drawContent. Requires a
     * rendered bitmap, because m_barcodeBitmap is read without a null check. Vertical offsets
     * subtract the text height so the bars and text move as one block.
     */
    public Point getBarcodeBitmapPosition() {
        float itemcx = (float) (this.m_mmw / 25.4 * this.m_dpi);
        float itemcy = (float) (this.m_mmh / 25.4 * this.m_dpi);
        float imcx = m_barcodeBitmap.getWidth();
        float imcy = m_barcodeBitmap.getHeight();
        float tmcx = 0, tmcy = 0;
        if(m_barcodeTextLayout != null) {
            tmcx = m_barcodeTextLayout.getWidth();
            tmcy = m_barcodeTextLayout.getHeight();
        }

        float dstX = 0, dstY = 0;
        // Exactly one horizontal bit must be set. A value of 0, or several bits such as Left|Right
        // = 5, matches no case and leaves x at 0. For example, a 300 px box with a 200 px bitmap
        // gives 50 for HCenter and 100 for Right.
        switch(this.m_barcodeAlignment & DSAlignment.AlignHorizontal_Mask){
            case DSAlignment.AlignLeft: dstX = 0; break;
            case DSAlignment.AlignHCenter: dstX = (itemcx - imcx) / 2; break;
            case DSAlignment.AlignRight: dstX = itemcx - imcx; break;
        }

        // For example, a 120 px box with an 80 px bitmap and 20 px of text gives 10 for VCenter
        // and 20 for Bottom.
        switch(this.m_barcodeAlignment & DSAlignment.AlignVertical_Mask){
            case DSAlignment.AlignTop: dstY = 0; break;
            case DSAlignment.AlignVCenter: dstY = (itemcy - imcy - tmcy) / 2; break;
            case DSAlignment.AlignBottom: dstY = itemcy - imcy - tmcy; break;
        }

        return new Point(Math.round(dstX), Math.round(dstY));
    }

    @Override
    public void renderContent() {
        renderBarcodeBitmap();
        renderBarcodeTextLayout();
        fixupSize();
    }

    @Override
    public void drawContent(Canvas canvas, double canvasOffsetX, double canvasOffsetY, double canvasRotation, double canvasScale) {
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

        canvas.save();
        canvas.translate((float)canvasOffsetX, (float)canvasOffsetY);
        canvas.rotate((float)canvasRotation);
        canvas.scale((float)canvasScale, (float)canvasScale);


        // Box size is converted to pixels so alignment math uses the same units as the bitmap and
        // layout.
        float itemcx = (float) (this.m_mmw / 25.4 * this.m_dpi);
        float itemcy = (float) (this.m_mmh / 25.4 * this.m_dpi);
        float imcx = m_barcodeBitmap.getWidth();
        float imcy = m_barcodeBitmap.getHeight();
        float tmcx = 0, tmcy = 0;
        if(m_barcodeTextLayout != null) {
            tmcx = m_barcodeTextLayout.getWidth();
            tmcy = m_barcodeTextLayout.getHeight();
        }

        float bitmapDstX = 0, bitmapDstY = 0;
        float textDstX = 0, textDstY = 0;
        switch(this.m_barcodeAlignment & DSAlignment.AlignHorizontal_Mask){
            // The default shares the Left branch, so unmatched horizontal values draw at the left.
            // The text is always centered on the bars, whatever the alignment.
            case DSAlignment.AlignLeft: default: bitmapDstX = 0; textDstX = bitmapDstX + (imcx - tmcx) / 2; break;
            case DSAlignment.AlignHCenter: bitmapDstX = (itemcx - imcx) / 2; textDstX = bitmapDstX + (imcx - tmcx) / 2; break;
            case DSAlignment.AlignRight: bitmapDstX = itemcx - imcx; textDstX = bitmapDstX + (imcx - tmcx) / 2; break;
        }

        switch(this.m_barcodeAlignment & DSAlignment.AlignVertical_Mask){
            // Unmatched vertical values fall back to top. The text always starts directly under
            // the bars.
            case DSAlignment.AlignTop: default: bitmapDstY = 0; textDstY = bitmapDstY + imcy; break;
            case DSAlignment.AlignVCenter: bitmapDstY = (itemcy - imcy - tmcy) / 2; textDstY = bitmapDstY + imcy; break;
            case DSAlignment.AlignBottom: bitmapDstY = itemcy - imcy - tmcy; textDstY = bitmapDstY + imcy; break;
        }

        pt.setAntiAlias(false);
        pt.setFilterBitmap(false);
        canvas.drawBitmap(m_barcodeBitmap, bitmapDstX, bitmapDstY, pt);
        if(this.m_barcodeTextLayout != null){
            // StaticLayout draws at the canvas origin, so the canvas is moved to the text position
            // after the bars are drawn. restore undoes the move.
            canvas.translate(textDstX, textDstY);
            m_barcodeTextLayout.draw(canvas);
        }

        canvas.restore();
    }
}
