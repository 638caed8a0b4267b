/*
 * Label item that stretches a caller-supplied bitmap to fill its millimetre box at m_dpi. There is
 * no derived state, so renderContent does nothing. duplicate deep-copies the pixels with the same
 * config and mutability so the copy can change independently.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DSItemBitmap extends DSItemView
{
    public Bitmap m_bitmap = null;

    public DSItemBitmap(Context context){
        super(context, DSItemType.DSItemTypeBitmap);
    }

    public DSItemView duplicate(){
        DSItemBitmap dstItemBitmap = new DSItemBitmap(getContext());
        dstItemBitmap.m_itemData = this.m_itemData == null ? null : this.m_itemData.duplicate();
        dstItemBitmap.m_mmx = this.m_mmx;
        dstItemBitmap.m_mmy = this.m_mmy;
        dstItemBitmap.m_mmw = this.m_mmw;
        dstItemBitmap.m_mmh = this.m_mmh;
        dstItemBitmap.m_dpi = this.m_dpi;
        dstItemBitmap.m_scale = this.m_scale;
        dstItemBitmap.m_rotation = this.m_rotation;

        // Bitmap.copy gives the new item its own pixel buffer instead of sharing the source
        // object.
        dstItemBitmap.m_bitmap = this.m_bitmap != null ? this.m_bitmap.copy(this.m_bitmap.getConfig(), this.m_bitmap.isMutable()) : null;

        return dstItemBitmap;
    }

    @Override
    public void renderContent() {
    }

    @Override
    public void drawContent(Canvas canvas, double canvasOffsetX, double canvasOffsetY, double canvasRotation, double canvasScale) {
        // An empty or missing bitmap, a non-positive box, or a non-positive scale draws nothing.
        if(m_bitmap == null
                || m_bitmap.getWidth() <= 0
                || m_bitmap.getHeight() <= 0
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

        // Without filtering, scaling is nearest-neighbour and keeps hard pixel edges.
        pt.setAntiAlias(false);
        pt.setFilterBitmap(false);

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        // The destination fills the whole box, so aspect ratio is not kept. For example, 20 × 10
        // mm at 203 dpi gives 160 × 80 px.
        rect.right = (int)Math.round(m_mmw / 25.4 * this.m_dpi);
        rect.bottom = (int)Math.round(m_mmh / 25.4 * this.m_dpi);
        // A null source rectangle takes the entire bitmap.
        canvas.drawBitmap(m_bitmap, null, rect, pt);

        canvas.restore();
    }
}
