/*
 * Lays out a text item with Android's StaticLayout and sizes the item from that layout.
 * renderContent first builds the layout from the font fields and m_data, then converts its pixel
 * size to millimetres using separate width and height stretch factors. drawContent applies the
 * same factors as the canvas scale before drawing. duplicate does not copy the layout, so a copy
 * draws nothing until renderContent runs again.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class DSItemText extends DSItemView {

    public int m_fontType;
    public String m_fontName;
    /**
     * Text size in pixels as handed to TextPaint.setTextSize, before any stretch is applied.
     */
    public int m_fontSize;
    public int m_widthScale;
    public int m_heightScale;
    public boolean m_bold;
    /**
     * When set, the text is painted white over a black rectangle that covers the layout.
     */
    public boolean m_inverse;
    public String m_data;
    
    private StaticLayout m_textLayout;
    
    public DSItemText(Context context) {
        super(context,DSItemType.DSItemTypeText);
        m_fontType = 0;
        m_fontName = null;
        m_fontSize = 0;
        m_widthScale=0;
        m_heightScale=0;
        m_bold = false;
        m_inverse = false;
        m_data = null;
        
        m_textLayout = null;
    }
    
    @Override
    public DSItemView duplicate() {
        DSItemText newView = new DSItemText(getContext());        
        newView.m_itemData = (m_itemData == null?null:m_itemData.duplicate());
        newView.m_mmx = m_mmx;
        newView.m_mmy = m_mmy;
        newView.m_mmw = m_mmw;
        newView.m_mmh = m_mmh;
        newView.m_dpi = m_dpi;
        newView.m_scale = m_scale;
        newView.m_rotation = m_rotation;
        newView.m_fontType = m_fontType;
        newView.m_fontName = m_fontName;
        newView.m_fontSize = m_fontSize;
        newView.m_widthScale = m_widthScale;
        newView.m_heightScale = m_heightScale;
        newView.m_bold = m_bold;
        newView.m_inverse = m_inverse;
        newView.m_data = m_data;
        return newView;
    }

    private void renderTextLayout(){
        Typeface face = DSTypeFace.getTypeFace(getContext(), m_fontType, m_fontName);
        TextPaint paint = new TextPaint();
        paint.setTypeface(face);
        paint.setColor(m_inverse?0xFFFFFFFF:0xFF000000);
        paint.setTextSize(m_fontSize);
        paint.setFakeBoldText(m_bold);
        // setHinting exists only from API 14, hence the version check; with hinting off, glyph
        // outlines are not adjusted to the pixel grid.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){ 
            paint.setHinting(Paint.HINTING_OFF); 
        } 
    
        // The layout width is the text's own desired width, rounded up, so lines break only where
        // m_data has line breaks.
        int maxWidth = (int)(Math.ceil(StaticLayout.getDesiredWidth(m_data,paint)));
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        m_textLayout= new StaticLayout(m_data, paint, maxWidth,alignment , 1.0f, 0.0f, false);
    }

    private void renderSize(){
        if(m_textLayout != null){            
            // A 100 by 30 px layout at 254 dpi, with width scale 2 and height scale 1, becomes 20
            // mm by 3 mm.
            m_mmw = (double)m_textLayout.getWidth()/m_dpi*25.4*m_widthScale;
            m_mmh = (double)m_textLayout.getHeight()/m_dpi*25.4*m_heightScale;
        }else{
            // Without a layout, the item falls back to a 10 mm square.
            m_mmw = 10;
            m_mmh = 10;
        }
    }

    //
    // override renderContent
    //
    @Override
    public void renderContent(){
        renderTextLayout();
        renderSize();
    }
    
    @Override
    public void drawContent(Canvas canvas, double offsetX, double offsetY,double rotation, double scale) {
        if(m_textLayout == null||m_textLayout.getWidth()<=0 || m_textLayout.getHeight()<=0) {
            return;
        }
        if(m_mmw<=0 || m_mmh<=0) {
            return;
        }
        if(scale<=0) {
            return;
        }
        if(canvas == null) {
            return;
        }
        
        canvas.save();
        {
            canvas.translate((float)offsetX,(float)offsetY);
            canvas.rotate((float)rotation);
            canvas.scale((float)(m_widthScale*scale),(float)(m_heightScale*scale));
            
            if(m_inverse) {
                Paint paint = new Paint();
                paint.setColor(0xFF000000);
                // The backing rectangle is in layout pixels, so the canvas scale stretches it
                // along with the text.
                canvas.drawRect(0, 0, m_textLayout.getWidth(), m_textLayout.getHeight(), paint);
            }
            
            m_textLayout.draw(canvas);
        }
        canvas.restore();        
    }
}
