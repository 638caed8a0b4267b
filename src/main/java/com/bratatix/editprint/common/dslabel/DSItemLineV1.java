/*
 * Models a horizontal filled line item for a label, with its geometry kept in millimetres.
 * renderContent derives the item box from the line fields. drawContent converts those millimetres
 * to pixels at m_dpi and paints the line inside the box, leaving m_mmLinePadding empty above and
 * below it.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DSItemLineV1 extends DSItemView {
    public int m_lineColor;
    /**
     * A zero length leaves m_mmw at zero after renderContent, and drawContent then draws nothing.
     */
    public double m_mmLineLength;
    public double m_mmLineThickness;
    public double m_mmLinePadding;// top/bottom padding
    
    public DSItemLineV1(Context context) {
        super(context,DSItemType.DSItemTypeLineV1);        
        m_lineColor = 0xFFFFFFFF;
        m_mmLineLength = 0.0;
        m_mmLineThickness = 0.0;
        m_mmLinePadding = 2.0;
    }
    
    @Override
    public DSItemView duplicate() {
        DSItemLineV1 newView = new DSItemLineV1(getContext());
        newView.m_itemData = (m_itemData == null?null:m_itemData.duplicate());
        newView.m_mmx = m_mmx;
        newView.m_mmy = m_mmy;
        newView.m_mmw = m_mmw;
        newView.m_mmh = m_mmh;
        newView.m_dpi = m_dpi;
        newView.m_scale = m_scale;
        newView.m_rotation = m_rotation;
        newView.m_lineColor = m_lineColor;
        newView.m_mmLineLength = m_mmLineLength;
        newView.m_mmLineThickness = m_mmLineThickness;
        newView.m_mmLinePadding = m_mmLinePadding;
        return newView;
    }
    
    //
    // override renderContent
    //
    @Override
    public void renderContent(){
        m_mmw = m_mmLineLength;
        // Padding counts on both sides, so a 0.5 mm thickness with 2 mm padding gives a 4.5 mm
        // tall box.
        m_mmh = m_mmLineThickness+m_mmLinePadding*2.0;
    }
    
    @Override
    public void drawContent(Canvas canvas, double offsetX, double offsetY,double rotation, double scale) {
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
            // The canvas is translated, then rotated, then scaled, so the line turns about the
            // offset point and is scaled evenly on both axes.
            canvas.translate((float)offsetX , (float)offsetY);
            canvas.rotate((float)rotation);
            canvas.scale((float)scale , (float)scale);

            float pixelX = 0.0F;
            // At 254 dpi, 2 mm of padding puts the top at 20 px, and a 0.5 mm thickness puts the
            // bottom at 25 px; drawRect takes right and bottom edges, not a width and a height.
            float pixelY = (float)(m_mmLinePadding/25.4*m_dpi)+0.0F;
            float pixelW = (float)(m_mmLineLength/25.4*m_dpi)+0.0F;
            float pixelH = (float)(m_mmLineThickness/25.4*m_dpi)+pixelY;
            
            paint.setColor(m_lineColor);            
            canvas.drawRect(pixelX, pixelY, pixelW, pixelH, paint);
        }
        canvas.restore();
    }
}
