/*
 * Label item that draws a line as one filled rectangle covering its entire box, in m_lineColor.
 * Thickness is whichever box dimension is small, so a wide, short box gives a horizontal line. No
 * state is derived, so renderContent is empty.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DSItemLine extends DSItemView
{
    public int m_lineColor = Color.WHITE;
    public DSItemLine(Context context){
        super(context, DSItemType.DSItemTypeLine);
    }

    public DSItemView duplicate(){
        DSItemLine dstItemLine = new DSItemLine(getContext());
        dstItemLine.m_itemData = this.m_itemData == null ? null : this.m_itemData.duplicate();
        dstItemLine.m_mmx = this.m_mmx;
        dstItemLine.m_mmy = this.m_mmy;
        dstItemLine.m_mmw = this.m_mmw;
        dstItemLine.m_mmh = this.m_mmh;
        dstItemLine.m_dpi = this.m_dpi;
        dstItemLine.m_scale = this.m_scale;
        dstItemLine.m_rotation = this.m_rotation;
        dstItemLine.m_lineColor = this.m_lineColor;

        return dstItemLine;
    }

    @Override
    public void renderContent() {
    }

    @Override
    public void drawContent(Canvas canvas, double canvasOffsetX, double canvasOffsetY, double canvasRotation, double canvasScale) {
        // A non-positive width or height draws nothing, so a line needs some thickness in
        // millimetres.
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

        pt.setColor(m_lineColor);
        // Box size is converted from millimetres to pixels at m_dpi. For example, 50 × 0.5 mm at
        // 203 dpi is about 399.6 × 4 px.
        float pixelW = (float) (m_mmw / 25.4 * m_dpi);
        float pixelH = (float) (m_mmh / 25.4 * m_dpi);
        canvas.drawRect(0, 0, pixelW, pixelH, pt);
        canvas.restore();
    }
}
