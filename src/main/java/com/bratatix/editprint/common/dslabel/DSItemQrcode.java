/*
 * Holds a QR code item whose image NZQrcodeHelper generates from m_data, the version and the
 * error-correction level. renderContent must run before drawing: it regenerates the bitmap and
 * then sets the item size from it. drawContent draws nothing while the bitmap is absent.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratatix.autoreplyprint.NZQrcode;

public class DSItemQrcode extends DSItemView {

    public int m_version;
    public int m_ecc;
    /**
     * Device pixels drawn per bitmap pixel; this value multiplies both the computed size and the
     * drawing scale.
     */
    public int m_unitWidth;
    public String m_data;
    private Bitmap m_bitmap;
    
    public DSItemQrcode(Context context) {
        super(context,DSItemType.DSItemTypeQrcode);
        m_version = 0;
        m_ecc = 0;
        m_unitWidth = 0;
        m_data = null;
        m_bitmap = null;
    }
        
    @Override
    public DSItemView duplicate() {
        // m_bitmap is not carried over, so the copy draws nothing until its own renderContent
        // call.
        DSItemQrcode newView = new DSItemQrcode(getContext());
        newView.m_itemData = (m_itemData == null?null:m_itemData.duplicate());
        newView.m_mmx = m_mmx;
        newView.m_mmy = m_mmy;
        newView.m_mmw = m_mmw;
        newView.m_mmh = m_mmh;
        newView.m_dpi = m_dpi;
        newView.m_scale = m_scale;
        newView.m_rotation = m_rotation;
        newView.m_version = m_version;
        newView.m_ecc = m_ecc;
        newView.m_unitWidth = m_unitWidth;
        newView.m_data = m_data;
        return newView;
    }
    
    private void renderBitmap(){
        int margin = 0;
        int foreColor = 0xFF000000;
        this.m_bitmap = NZQrcode.NZQrcodeHelper.GetQrcodeBitmap(this.m_data, m_version,this.m_ecc,margin,foreColor);
    }

    private void renderSize(){
        if(this.m_bitmap != null){            
            // The size is the bitmap's pixels times m_unitWidth, converted to millimetres: a 25 px
            // bitmap with unit width 4 at 254 dpi is 10 mm.
            m_mmw = (double)this.m_bitmap.getWidth()/m_dpi*25.4*m_unitWidth;
            m_mmh = (double)this.m_bitmap.getHeight()/m_dpi*25.4*m_unitWidth;
        }else{
            // Without a bitmap, the item keeps a 10 mm by 10 mm placeholder size.
            m_mmw = 10;
            m_mmh = 10;
        }
    }
    
    
    //
    // override renderContent
    //
    @Override
    public void renderContent(){
        renderBitmap();
        renderSize();
    }
    
    @Override
    public void drawContent(Canvas canvas, double offsetX, double offsetY,double rotation, double scale) {
        if(m_bitmap == null||m_bitmap.getWidth()<=0 || m_bitmap.getHeight()<=0) {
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
        
        Paint paint = new Paint();
        canvas.save();
        {
            canvas.translate((float)offsetX , (float)offsetY);
            canvas.rotate((float)rotation);
            // The unit width is folded into the canvas scale, so the bitmap is drawn at its own
            // size and each of its pixels becomes a unit-width square.
            canvas.scale((float)(m_unitWidth*scale) , (float)(m_unitWidth*scale));
            
            // Filtering and anti-aliasing stay off, so the enlarged pixels keep hard edges instead
            // of being blended.
            paint.setAntiAlias(false);
            paint.setFilterBitmap(false);
            canvas.drawBitmap(m_bitmap, 0, 0, paint);
        }
        canvas.restore();
    }    
}
