/*
 * Holds a QR code item whose bitmap, generated from m_data by NZQrcodeHelper, sits inside a
 * user-sized item box and is aligned there by m_qrcodeAlignment. renderContent regenerates the
 * bitmap and then only grows m_mmw and m_mmh so the code fits at m_unitWidth; it never shrinks
 * them. getMaximumUnitWidth and getQrcodeBitmapPosition let callers fit and locate the code in
 * device pixels. drawContent repeats the same alignment in bitmap-pixel units. Copies from
 * duplicate lack the bitmap until renderContent runs.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.bratatix.autoreplyprint.NZQrcode;

public class DSItemQrcodeV1 extends DSItemView {
    
    public int m_version;
    public int m_ecc;
    public int m_unitWidth;
    /**
     * Holds DSAlignment bit flags. The horizontal and vertical parts are read separately through
     * their masks, and a value that matches no case leaves that axis at the left or top edge.
     */
    public int m_qrcodeAlignment;
    public String m_data;
    private Bitmap m_bitmap;
        
    public DSItemQrcodeV1(Context context) {
        super(context,DSItemType.DSItemTypeQrcodeV1);
        m_version = 0;
        m_ecc = 0;
        m_unitWidth = 0;
        m_qrcodeAlignment = 0;
        m_data = null;
        m_bitmap = null;
    }
        
    @Override
    public DSItemView duplicate() {
        DSItemQrcodeV1 newView = new DSItemQrcodeV1(getContext());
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
        newView.m_qrcodeAlignment = m_qrcodeAlignment;
        newView.m_data = m_data;
        return newView;
    }
    
    private void renderBitmap(){
        int margin = 0;
        int foreColor = 0xFF000000;
        this.m_bitmap = NZQrcode.NZQrcodeHelper.GetQrcodeBitmap(this.m_data, m_version,this.m_ecc,margin,foreColor);
    }

    /**
     * Returns the largest whole unit width at which the bitmap fits the given millimetre box,
     * taking the tighter axis and truncating. A 20 mm by 15 mm box at 254 dpi is 200 by 150 px,
     * and a 25 px bitmap gives 8 and 6, so the result is 6. It returns 0 without a usable bitmap.
     */
    public int getMaximumUnitWidth(double mmw, double mmh){
        if(m_bitmap!=null && m_bitmap.getWidth() > 0 && m_bitmap.getHeight() > 0){
            double pxw = mmw/25.4*m_dpi;
            double pxh = mmh/25.4*m_dpi;

            double sx = pxw/ (double)m_bitmap.getWidth();            
            double sy = pxh/ (double)m_bitmap.getHeight();
            
            return (int)(Math.min(sx, sy));
        }
        return 0;
    }
        
    /**
     * Gives the code's size at the current unit width in millimetres, or zero by zero without a
     * bitmap, without touching m_mmw or m_mmh.
     */
    public DSUtils.DSMathUtils.QSizeF renderSize(){
        if(this.m_bitmap != null){            
            double w = (double)this.m_bitmap.getWidth()/m_dpi*25.4*m_unitWidth;
            double h = (double)this.m_bitmap.getHeight()/m_dpi*25.4*m_unitWidth;
            return new DSUtils.DSMathUtils.QSizeF(w,h);
        }else{
            return new DSUtils.DSMathUtils.QSizeF(0,0);
        }
    }
    
    private void fixupSize(){
        DSUtils.DSMathUtils.QSizeF size = renderSize();
        // Each axis only grows, so a box made larger than the code keeps its size and the
        // alignment uses the slack.
        if(m_mmw < size.w){ m_mmw = size.w; }
        if(m_mmh < size.h){ m_mmh = size.h; }
    }

    /**
     * Returns the code's top-left offset within the item box in device pixels at m_unitWidth,
     * rounded to whole pixels. It reads m_bitmap's size directly, so it is usable only after
     * renderContent has produced a bitmap.
     */
    public Point getQrcodeBitmapPosition(){
        float pixelW = (float)(m_mmw/25.4*m_dpi);
        float pixelH = (float)(m_mmh/25.4*m_dpi);
        
        float pixelX = 0.0F;
        float pixelY = 0.0F;
        float qrcodePixelW = m_bitmap.getWidth()*m_unitWidth;
        float qrcodePixelH = m_bitmap.getHeight()*m_unitWidth;
        
        switch(m_qrcodeAlignment&DSAlignment.AlignHorizontal_Mask){
        case DSAlignment.AlignLeft: pixelX = 0.0F; break;
        // With a 200 px box and a 25 px bitmap at unit width 4, the code spans 100 px and centring
        // gives 50.
        case DSAlignment.AlignHCenter: pixelX = (pixelW-qrcodePixelW)/2.0F; break;
        case DSAlignment.AlignRight: pixelX = pixelW-qrcodePixelW; break;
        }
        
        switch(m_qrcodeAlignment&DSAlignment.AlignVertical_Mask){
        case DSAlignment.AlignTop: break;
        case DSAlignment.AlignVCenter: pixelY = (pixelH-qrcodePixelH)/2.0F; break;
        case DSAlignment.AlignBottom: pixelY = pixelH-qrcodePixelH; break;
        }

        return new Point(Math.round(pixelX), Math.round(pixelY));
    }
    
    //
    //override renderContent
    //
    @Override
    public void renderContent(){
        renderBitmap();
        fixupSize();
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
            canvas.scale((float)(m_unitWidth*scale) , (float)(m_unitWidth*scale));
            
            // item area measured in bitmap pixels (canvas is already scaled by unit width)
            float pixelW = (float)(m_mmw/25.4*m_dpi/(double)m_unitWidth);
            float pixelH = (float)(m_mmh/25.4*m_dpi/(double)m_unitWidth);
            float qrcodePixelW = m_bitmap.getWidth();
            float qrcodePixelH = m_bitmap.getHeight();
            
            // In these units the 200 px box at unit width 4 is 50 wide, so centring a 25 px bitmap
            // gives 12.5. The canvas scale turns that into the same 50 device pixels
            // getQrcodeBitmapPosition returns, though here the offset is left unrounded.
            float pixelX = 0.0F;
            float pixelY = 0.0F;            
            
            switch(m_qrcodeAlignment&DSAlignment.AlignHorizontal_Mask){
            case DSAlignment.AlignLeft: pixelX = 0.0F; break;
            case DSAlignment.AlignHCenter: pixelX = (pixelW-qrcodePixelW)/2.0F; break;
            case DSAlignment.AlignRight: pixelX = pixelW-qrcodePixelW; break;
            }
            
            switch(m_qrcodeAlignment&DSAlignment.AlignVertical_Mask){
            case DSAlignment.AlignTop: break;
            case DSAlignment.AlignVCenter: pixelY = (pixelH-qrcodePixelH)/2.0F; break;
            case DSAlignment.AlignBottom: pixelY = pixelH-qrcodePixelH; break;
            }
            // With no filtering, each enlarged bitmap pixel stays a crisp block.
            paint.setAntiAlias(false);
            paint.setFilterBitmap(false);
            canvas.drawBitmap(m_bitmap, pixelX, pixelY, paint);
        }
        canvas.restore();
    }    
}
