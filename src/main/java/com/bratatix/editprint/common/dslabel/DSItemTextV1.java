/*
 * Lays out a text item inside a user-sized box with StaticLayout, wrapping to the box width.
 * Horizontal alignment is done by the layout and vertical alignment by a canvas shift.
 * renderContent builds the layout from the current m_mmw, then fixupSize only grows m_mmw and
 * m_mmh to fit the stretched layout. drawContent fills the whole box when inverse is set and draws
 * the layout at m_widthScale and m_heightScale. duplicate does not copy the layout, so a copy
 * draws nothing until renderContent runs.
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

public class DSItemTextV1 extends DSItemView {

    @SuppressWarnings("unused")
    private static final String TAG = "DSItemTextV1";
    
    public int m_fontType;
    public String m_fontName;
    public int m_fontSize;
    public int m_charSpacing;// TODO unused
    /**
     * Extra pixels added between lines, passed to StaticLayout as its spacing add.
     */
    public int m_lineSpacing;
    public int m_widthScale;
    public int m_heightScale;
    public int m_textAlignment;
    public boolean m_bold;
    public boolean m_inverse;
    public boolean m_underline;
    public boolean m_deleteline;// TODO unused
    /**
     * Transparency, where 0.0 is opaque and 1.0 gives zero alpha.
     */
    public double m_alpha;
    public String m_data;
    
    private StaticLayout m_textLayout;
    
    public DSItemTextV1(Context context) {
        super(context,DSItemType.DSItemTypeTextV1);
        m_fontType = 0;
        m_fontName = null;
        m_fontSize = 0;
        m_charSpacing = 0;
        m_lineSpacing = 0;
        m_widthScale = 0;
        m_heightScale = 0;
        m_textAlignment = 0;
        m_bold = false;
        m_inverse = false;
        m_underline = false;
        m_deleteline = false;
        m_alpha = 0.0;
        m_data = null;
        
        m_textLayout = null;
    }
    
    @Override
    public DSItemView duplicate() {
        DSItemTextV1 newView = new DSItemTextV1(getContext());        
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
        newView.m_charSpacing = m_charSpacing;
        newView.m_lineSpacing = m_lineSpacing;
        newView.m_widthScale = m_widthScale;
        newView.m_heightScale = m_heightScale;
        newView.m_textAlignment = m_textAlignment;
        newView.m_bold = m_bold;
        newView.m_inverse = m_inverse;
        newView.m_underline = m_underline;
        newView.m_deleteline = m_deleteline;
        newView.m_alpha = m_alpha;
        newView.m_data = m_data;
        return newView;
    }

    private void renderTextLayout(){
        Typeface face = DSTypeFace.getTypeFace(getContext(), m_fontType, m_fontName);
        TextPaint paint = new TextPaint();
        paint.setTypeface(face);
        paint.setColor(m_inverse?0xFFFFFFFF:0xFF000000);
        // This is set after setColor, because setColor also replaces the alpha; an m_alpha of 0.2
        // gives round(255*0.8) = 204.
        paint.setAlpha((int)Math.round(255.0*(1.0-m_alpha)));
        paint.setTextSize(m_fontSize);
        paint.setFakeBoldText(m_bold);
        paint.setUnderlineText(m_underline);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){ 
            paint.setHinting(Paint.HINTING_OFF); 
        } 
        
        // The wrap width is the box width in pixels divided by the width stretch, because the
        // canvas stretches the layout again when drawing: 30 mm at 254 dpi is 300 px, and width
        // scale 2 gives 150. This is long division, so m_widthScale must be set above zero before
        // renderContent.
        int maxWidth = (int)(Math.round(m_mmw/25.4*m_dpi)/m_widthScale);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // The flags are tested as bits, and a right bit wins over a centre bit; with neither set,
        // the text is left aligned.
        if((m_textAlignment&DSAlignment.AlignRight) != 0){
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }else if((m_textAlignment&DSAlignment.AlignHCenter) != 0){
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        
        m_textLayout= new StaticLayout(m_data, paint, maxWidth, alignment, 1.0f, m_lineSpacing, false);
    }

    public DSUtils.DSMathUtils.QSizeF renderSize(){
        if(m_textLayout != null){            
            double w = (double)m_textLayout.getWidth()/m_dpi*25.4*m_widthScale;
            double h = (double)m_textLayout.getHeight()/m_dpi*25.4*m_heightScale;
            return new DSUtils.DSMathUtils.QSizeF(w,h);
        }else {     
            return new DSUtils.DSMathUtils.QSizeF(0,0);
        }
    }
    
    private void fixupSize(){
        DSUtils.DSMathUtils.QSizeF size = renderSize();
        // Each axis only grows, so a box larger than the text keeps its size and leaves room for
        // alignment.
        if(m_mmw < size.w){ m_mmw = size.w; }
        if(m_mmh < size.h){ m_mmh = size.h; }
    }

    
    

    //
    // override renderContent
    //
    @Override
    public void renderContent(){
        renderTextLayout();
        fixupSize();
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
            
            float pixelW = (float)(m_mmw/25.4*m_dpi);
            float pixelH = (float)(m_mmh/25.4*m_dpi);

            if(m_inverse) {
                Paint paint = new Paint();
                paint.setColor(0xFF000000);                
                // Dividing by the stretch factors cancels the canvas scale, so the black fill
                // covers the whole item box rather than just the layout.
                canvas.drawRect(0, 0, pixelW/m_widthScale, pixelH/m_heightScale, paint);
            }
            
            // The gap between the box height and the stretched layout height is divided back by
            // m_heightScale, because the shift is made in scaled units. A 100 px box, a 30 px
            // layout and height scale 2 give (100-60)/2 = 20 layout px, which puts the text's
            // bottom at 100 device px; centring shifts by half of that.
            if((m_textAlignment&DSAlignment.AlignBottom) != 0){
                canvas.translate(0.0f, (pixelH-m_textLayout.getHeight()*m_heightScale)/m_heightScale);
            }else if((m_textAlignment&DSAlignment.AlignVCenter) != 0){
                canvas.translate(0.0f, ((pixelH-m_textLayout.getHeight()*m_heightScale)/2.0f)/m_heightScale);
            }
            
            m_textLayout.draw(canvas);
        }
        canvas.restore();        
    }
}
