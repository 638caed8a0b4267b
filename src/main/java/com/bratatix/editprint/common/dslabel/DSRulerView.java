/*
 * Draws a linear ruler along the bottom or right edge of the view, mapping the tick range
 * m_fromTick..m_toTick onto the pixel range m_fromPixel..m_toPixel. The public position and range
 * fields are set first, then onDraw renders a baseline, one tick per whole unit with every tenth
 * tick full-length, and a number every ten ticks. Any other position value draws nothing.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Locale;

public class DSRulerView extends View {

    public static final int DSRulerTickPositionNone = 0;
    public static final int DSRulerTickPositionTop = 1;
    public static final int DSRulerTickPositionLeft = 2;
    public static final int DSRulerTickPositionBottom = 3;
    public static final int DSRulerTickPositionRight = 4;


    public int m_rulerTickPosition = DSRulerTickPositionNone;

    public double m_fromPixel = 0;
    public double m_toPixel = 0;
    public double m_fromTick = 0;
    public double m_toTick = 0;

    protected DSRulerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // only bottom and right rulers are drawn
        if (m_rulerTickPosition == DSRulerTickPositionBottom) {
            // Returns early when either range is empty, so the scale below is never a division by
            // zero or a zero scale.
            if (m_toTick - m_fromTick == 0 || m_toPixel - m_fromPixel == 0) {
                return;
            }
            Paint paint = new Paint();

            int height = getHeight();
            // Linear scale: pixels 0..200 over ticks 0..20 give 10 pixels per tick, so tick 5
            // lands at pixel 50.
            double pixelPerTick = (m_toPixel - m_fromPixel) / (m_toTick - m_fromTick);

            paint.setColor(Color.BLUE);
            canvas.drawLine((float) m_fromPixel, (float) (height - 1), (float) m_toPixel, (float) (height - 1), paint);
            paint.setColor(Color.BLUE);
            // Starts at the truncated m_fromTick and stops before m_toTick, so a whole-number end
            // tick gets no mark.
            for (int i = (int) m_fromTick; i < m_toTick; i++) {
                double pn = m_fromPixel + (i - m_fromTick) * pixelPerTick;
                // Multiples of ten span the full height, and the others cover only the lower half.
                if (i % 10 == 0) {
                    canvas.drawLine((float) pn, 0, (float) pn, (float) height, paint);
                } else {
                    canvas.drawLine((float) pn, (float) (height / 2.0), (float) pn, (float) height, paint);
                }
            }
            paint.setColor(Color.RED);
            paint.setTextSize((float) (height / 2.0));
            // Integer division rounds the start down to a multiple of ten: fromTick 23 starts
            // labels at 20, which lands before m_fromPixel.
            for (int i = ((int) m_fromTick) / 10 * 10; i < m_toTick; i += 10) {
                double pn = m_fromPixel + (i - m_fromTick) * pixelPerTick;
                // Text size and baseline are both half the height, so the labels sit in the upper
                // half above the short ticks.
                canvas.drawText(String.format(Locale.CHINA, "%d", i), (float) pn, (float) (height / 2.0), paint);
            }
        } else if (m_rulerTickPosition == DSRulerTickPositionRight) {
            if (m_toTick - m_fromTick == 0 || m_toPixel - m_fromPixel == 0) {
                return;
            }
            Paint paint = new Paint();

            int width = getWidth();
            double pixelPerTick = (m_toPixel - m_fromPixel) / (m_toTick - m_fromTick);

            paint.setColor(Color.BLUE);
            canvas.drawLine((float) (width - 1), (float) m_fromPixel, (float) (width - 1), (float) m_toPixel, paint);
            paint.setColor(Color.BLUE);
            for (int i = (int) m_fromTick; i < m_toTick; i++) {
                double pn = m_fromPixel + (i - m_fromTick) * pixelPerTick;
                if (i % 10 == 0) {
                    canvas.drawLine(0, (float) pn, (float) width, (float) pn, paint);
                } else {
                    canvas.drawLine((float) (width / 2.0), (float) pn, (float) width, (float) pn, paint);
                }
            }
            paint.setColor(Color.RED);
            paint.setTextSize((float) (width / 2.0));
            for (int i = ((int) m_fromTick) / 10 * 10; i < m_toTick; i += 10) {
                double pn = m_fromPixel + (i - m_fromTick) * pixelPerTick;
                // Labels start at the left edge with their baseline on the tick line.
                canvas.drawText(String.format(Locale.CHINA, "%d", i), 0, (float) pn, paint);
            }
        }

    }
}
