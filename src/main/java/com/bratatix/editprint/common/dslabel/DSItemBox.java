/*
 * Label item that draws a rectangular frame inside its box as four filled strips, each
 * m_mmBoxBorderWidth thick, in m_boxBorderColor. The interior is left unpainted. No state is
 * derived, so renderContent is empty. The defaults of width 0 and white give strips of zero
 * thickness.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DSItemBox extends DSItemView
{
    /**
     * Border thickness in millimetres, converted to pixels at m_dpi while drawing.
     */
    public double m_mmBoxBorderWidth = 0;
    public int m_boxBorderColor = Color.WHITE;
    public DSItemBox(Context context){
        super(context, DSItemType.DSItemTypeBox);
    }

    public DSItemView duplicate(){
        DSItemBox dstItemBox = new DSItemBox(getContext());
        dstItemBox.m_itemData = this.m_itemData == null ? null : this.m_itemData.duplicate();
        dstItemBox.m_mmx = this.m_mmx;
        dstItemBox.m_mmy = this.m_mmy;
        dstItemBox.m_mmw = this.m_mmw;
        dstItemBox.m_mmh = this.m_mmh;
        dstItemBox.m_dpi = this.m_dpi;
        dstItemBox.m_scale = this.m_scale;
        dstItemBox.m_rotation = this.m_rotation;
        dstItemBox.m_mmBoxBorderWidth = this.m_mmBoxBorderWidth;
        dstItemBox.m_boxBorderColor = this.m_boxBorderColor;

        return dstItemBox;
    }

    @Override
    public void renderContent() {
    }

    @Override
    public void drawContent(Canvas canvas, double canvasOffsetX, double canvasOffsetY, double canvasRotation, double canvasScale) {
        if(m_mmw <= 0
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

        pt.setColor(m_boxBorderColor);
        // For example, 1 mm at 203 dpi is about 7.99 px, and a 20 mm width is about 159.8 px.
        float penWidth = (float) (m_mmBoxBorderWidth / 25.4 * m_dpi);
        float pixelW = (float) (m_mmw / 25.4 * m_dpi);
        float pixelH = (float) (m_mmh / 25.4 * m_dpi);
        // The strips are top, left, bottom and right. All lie inside the box and overlap at the
        // corners, so the frame never grows the item. A border wider than half a side fills the
        // box solid.
        canvas.drawRect(0, 0, pixelW, penWidth, pt);
        canvas.drawRect(0, 0, penWidth, pixelH, pt);
        canvas.drawRect(0, pixelH - penWidth, pixelW, pixelH, pt);
        canvas.drawRect(pixelW - penWidth, 0, pixelW, pixelH, pt);

        canvas.restore();
    }
}
