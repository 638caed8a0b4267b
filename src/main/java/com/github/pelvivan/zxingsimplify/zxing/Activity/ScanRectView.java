/*
 * Draws a red square outline centred in this view. On every draw, onDraw gets the square from
 * getCropRect using the view's current width and height and a fixed scale of 0.6, then strokes its
 * four edges.
 */
package com.github.pelvivan.zxingsimplify.zxing.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

class ScanRectView extends View {

    /**
     * One Paint object is reused for every draw, and its colour is set again inside onDraw.
     */
    private Paint mPaint = new Paint();

    public ScanRectView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 可以修改为中间的扫描框的宽高，也可以是设置的任意宽高
        Rect scanRect = getCropRect(getWidth(),getHeight(),0.6);

        // 用红色画出扫描框的四条边
        mPaint.setColor(Color.RED);

        //上边
        canvas.drawLine(scanRect.left, scanRect.top,
                scanRect.right, scanRect.top, mPaint);
        //右边
        canvas.drawLine(scanRect.right, scanRect.top,
                scanRect.right, scanRect.bottom, mPaint);
        //底边
        canvas.drawLine(scanRect.right, scanRect.bottom,
                scanRect.left, scanRect.bottom, mPaint);
        //左边
        canvas.drawLine(scanRect.left, scanRect.bottom,
                scanRect.left, scanRect.top, mPaint);
    }

    /**
     * 获取居中的正方形扫描框
     * @param width 父布局宽
     * @param height 父布局高
     * @param scale  double 等比
     * @return 居中的正方形区域
     */
    public Rect getCropRect(int width,int height,double scale){

        // The side length is scale times the shorter side, so the square always fits. For example,
        // width 1080, height 1920 and scale 0.6 give length 648, left 216, top 636, right 864 and
        // bottom 1284.
        int length = (int) (width * scale);//默认使用宽

        if(height < width){//如果高小于宽，使用高
            length = (int) (height * scale);
        }

        // Integer division centres the square. Any odd leftover pixel falls on the right and
        // bottom side.
        int left = (width - length) / 2;
        int top = (height - length) / 2;
        int right = left + length;
        int bottom = top + length;

        return new Rect(left, top, right, bottom);
    }
}
