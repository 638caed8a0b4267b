/*
 * Paints a solid rectangle of m_rectColor over the item's whole box. The box size comes straight
 * from m_mmw and m_mmh, converted to pixels at m_dpi, so renderContent has nothing to compute.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DSItemRect extends DSItemView {
    /**
     * ARGB colour passed to Paint.setColor; the constructor starts it at opaque white.
     */
    public int m_rectColor;
    
    public DSItemRect(Context context) {
        super(context,DSItemType.DSItemTypeRect);
        m_rectColor = 0xFFFFFFFF;
    }
    
    @Override
    public DSItemView duplicate() {
        DSItemRect newView = new DSItemRect(getContext());
        newView.m_itemData = (m_itemData == null?null:m_itemData.duplicate());
        newView.m_mmx = m_mmx;
        newView.m_mmy = m_mmy;
        newView.m_mmw = m_mmw;
        newView.m_mmh = m_mmh;
        newView.m_dpi = m_dpi;
        newView.m_scale = m_scale;
        newView.m_rotation = m_rotation;
        newView.m_rectColor = m_rectColor;
        return newView;
    }

    @Override
    public void drawContent(Canvas canvas, double offsetX, double offsetY, double rotation, double scale) {
        // An empty box, a non-positive scale or a missing canvas draws nothing.
        if(m_mmw<=0 || m_mmh<=0) {
            return;
        }
        if(scale<=0) {
            return;
        }
        if(canvas == null) {
            return;
        }
        
        Paint paint = new Paint();
        canvas.save();
        {
            // Translating before rotating makes the offset the pivot, and save/restore keeps these
            // transforms from reaching later drawing on the same canvas.
            canvas.translate((float)offsetX , (float)offsetY);
            canvas.rotate((float)rotation);
            canvas.scale((float)scale , (float)scale);
            
            paint.setColor(m_rectColor);            
            canvas.drawRect(0, 0, (float)(m_mmw/25.4*m_dpi), (float)(m_mmh/25.4*m_dpi), paint);
        }
        canvas.restore();
    }

    //
    // override renderContent
    //
    @Override    
    public void renderContent(){
        return;
    }
}
