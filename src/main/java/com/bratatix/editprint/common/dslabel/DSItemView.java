/*
 * Places a single label item on screen from millimetre geometry and notifies listeners when it
 * changes. updateView turns m_mmx, m_mmy, m_mmw and m_mmh into FrameLayout margins and size using
 * m_dpi and m_scale, sets the rotation, redraws, and then fires update listeners. Subclasses
 * supply drawContent, which both onDraw and toBitmap call: on screen it uses m_scale, and in the
 * bitmap it draws at scale 1. Selection changes go through setSelected, which notifies selection
 * listeners and then runs updateView so the border is redrawn. Touch events are all consumed and
 * passed to touch listeners.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class DSItemView extends View {
    /**
     * Set once by the constructor and only read back through getItemType.
     */
    protected int m_itemType = 0;
    public DSItemData m_itemData = null;

    /**
     * Geometry in millimetres: updateLayoutParams converts it to pixels with m_dpi and m_scale,
     * while toBitmap uses m_mmw and m_mmh with m_dpi only.
     */
    public double m_mmx = 0;
    public double m_mmy = 0;
    public double m_mmw = 0;
    public double m_mmh = 0;
    public double m_dpi = 0;
    public double m_scale = 0;
    /**
     * Passed to setRotation, which takes degrees, and turned about the view's top-left corner.
     */
    public double m_rotation = 0;
    /**
     * In this class it only changes the selection border colour.
     */
    public boolean m_locked = false;

    /**
     * Changed only through setSelected, so each change reaches the listeners.
     */
    private boolean m_selected;
    private List<DSItemViewSelectionChangedListener> m_selectionChangedListeners = new ArrayList<DSItemViewSelectionChangedListener>();
    private List<DSItemViewUpdateEventListener> m_updateEventListeners = new ArrayList<DSItemViewUpdateEventListener>();
    private List<DSItemViewPropertyChangedListener> m_propertyChangedListeners = new ArrayList<DSItemViewPropertyChangedListener>();
    private List<DSItemViewTouchEventListener> m_touchEventListeners = new ArrayList<DSItemViewTouchEventListener>();

    private void updateStretchButtons() {
    }

    protected DSItemView(Context context, int itemType) {
        super(context);

        m_itemType = itemType;
    }

    public int getItemType(){
        return m_itemType;
    }

    private void updateLayoutParams() {
        // Dividing by 25.4 gives inches, and multiplying by dpi and scale gives pixels, truncated
        // by the int cast. For example, 50.8 mm at 300 dpi and scale 0.5 is 2 in × 300 × 0.5 = 300
        // px.
        double pxx = m_mmx / 25.4;
        double pxy = m_mmy / 25.4;
        double pxw = m_mmw / 25.4;
        double pxh = m_mmh / 25.4;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (pxw * m_dpi * m_scale),
                (int) (pxh * m_dpi * m_scale));
        params.leftMargin = (int) (pxx * m_dpi * m_scale);
        params.topMargin = (int) (pxy * m_dpi * m_scale);
        setLayoutParams(params);
    }

    private void updateRotation() {
        // Pivot and rotation setters exist from API 11, so older devices show the item unrotated.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // A pivot at (0,0) makes the view turn about its top-left corner, the same point that
            // leftMargin and topMargin place; the default pivot is the centre. Each setter runs
            // only when the value differs.
            if (getPivotX() != 0)
                setPivotX(0.0f);
            if (getPivotY() != 0)
                setPivotY(0.0f);
            if (getRotation() != m_rotation)
                setRotation((float) m_rotation);
        }
    }

    /**
     * Geometry is applied before invalidate and before the listeners run, so listeners see the
     * view already in its new layout.
     */
    public void updateView() {
        updateLayoutParams();
        updateRotation();
        updateStretchButtons();
        invalidate();
        triggerUpdatedEvent();
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        // An unselected view gets no border.
        if (m_selected) {
            paint.setColor(m_locked ? Color.LTGRAY : Color.GREEN);
            paint.setStrokeWidth(2.0f);

            // Each line is shifted by half the 2 px stroke so the whole stroke stays inside the
            // bounds. For example, a 100 px wide view puts its right line at x=99, covering
            // 98–100; at x=100, half the stroke would be clipped.
            float linePositionOffset = paint.getStrokeWidth() / 2.0f;
            float lineLength = viewHeight;
            float xLeft = linePositionOffset;
            float yLeft = 0;
            float xLeftEnd = linePositionOffset;
            float yLeftEnd = lineLength;
            canvas.drawLine(xLeft, yLeft, xLeftEnd, yLeftEnd, paint);
            float xRight = viewWidth - linePositionOffset;
            float yRight = 0;
            float xRightEnd = viewWidth - linePositionOffset;
            float yRightEnd = lineLength;
            canvas.drawLine(xRight, yRight, xRightEnd, yRightEnd, paint);

            float xTop = 0;
            float yTop = linePositionOffset;
            float xTopEnd = viewWidth;
            float yTopEnd = linePositionOffset;

            canvas.drawLine(xTop, yTop, xTopEnd, yTopEnd, paint);
            float xBottom = 0;
            float yBottom = viewHeight - linePositionOffset;
            float xBottomEnd = viewWidth;
            float yBottomEnd = viewHeight - linePositionOffset;
            canvas.drawLine(xBottom, yBottom, xBottomEnd, yBottomEnd, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        {
            // Content is drawn at the origin with no rotation because the view's margins and
            // setRotation already place it; m_scale matches the size set in updateLayoutParams.
            drawContent(canvas, 0, 0, 0, m_scale);
        }
        // The border is drawn after the content so it stays on top.
        drawBorder(canvas);
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = null;
        try {
            // Scale 1 and rounding give print resolution whatever the on-screen zoom: 50.8 mm at
            // 300 dpi gives 600 px.
            int width = (int) Math.round(m_mmw / 25.4 * m_dpi);
            int height = (int) Math.round(m_mmh / 25.4 * m_dpi);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap starts transparent, so it is filled with white before the
            // content is drawn.
            canvas.drawColor(Color.WHITE);
            drawContent(canvas, 0, 0, 0, 1.0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    abstract public void renderContent();

    abstract public void drawContent(Canvas canvas, double x, double y, double rotation, double scale);

    abstract public DSItemView duplicate();

    /**
     * Only a real change notifies listeners and redraws; setting the same value again does
     * nothing.
     */
    @Override
    public void setSelected(boolean selected) {
        if (m_selected != selected) {
            m_selected = selected;

            triggerSelectionChangedEvent();
        }
    }

    @Override
    public boolean isSelected() {
        return m_selected;
    }

    //Selection Change Listeners
    public interface DSItemViewSelectionChangedListener {
        void selectionChanged(DSItemView view);
    }

    public void registerSelectionChangedListener(DSItemView.DSItemViewSelectionChangedListener listener) {
        // Null and duplicate registrations are ignored, so each listener runs once per event.
        if (listener != null && !m_selectionChangedListeners.contains(listener)) {
            m_selectionChangedListeners.add(listener);
        }
    }

    public void unregisterSelectionChangedListener(DSItemView.DSItemViewSelectionChangedListener listener) {
        if (listener != null && m_selectionChangedListeners.contains(listener)) {
            m_selectionChangedListeners.remove(listener);
        }
    }

    /**
     * Listeners run first; then updateView redraws the border and fires the update event, so a
     * selection change also reaches update listeners.
     */
    public void triggerSelectionChangedEvent() {
        for (DSItemViewSelectionChangedListener listener : m_selectionChangedListeners) {
            if (listener != null) {
                listener.selectionChanged(this);
            }
        }
        handleSelectionChangedEvent();
    }

    private void handleSelectionChangedEvent() {
        updateView();
    }


    //Update Event Listeners
    public interface DSItemViewUpdateEventListener {
        void onUpdatedEvent(DSItemView view);
    }

    public void registerUpdateEventListener(DSItemView.DSItemViewUpdateEventListener listener) {
        if (listener != null && !m_updateEventListeners.contains(listener)) {
            m_updateEventListeners.add(listener);
        }
    }

    public void unregisterUpdateEventListener(DSItemView.DSItemViewUpdateEventListener listener) {
        if (listener != null && m_updateEventListeners.contains(listener)) {
            m_updateEventListeners.remove(listener);
        }
    }

    public void triggerUpdatedEvent() {
        for (DSItemViewUpdateEventListener listener : m_updateEventListeners) {
            if (listener != null) {
                listener.onUpdatedEvent(this);
            }
        }
    }

    //Property Changed Listeners
    private interface DSItemViewPropertyChangedListener {
        void propertyChanged(DSItemView view);
    }

    private void registerPropertyChangedListener(DSItemViewPropertyChangedListener listener) {
        if (listener != null && !m_propertyChangedListeners.contains(listener)) {
            m_propertyChangedListeners.add(listener);
        }
    }

    private void unregisterPropertyChangedListener(DSItemViewPropertyChangedListener listener) {
        if (listener != null && m_propertyChangedListeners.contains(listener)) {
            m_propertyChangedListeners.remove(listener);
        }
    }

    private void triggerPropertyChangedEvent() {
        for (DSItemViewPropertyChangedListener listener : m_propertyChangedListeners) {
            if (listener != null) {
                listener.propertyChanged(this);
            }
        }
    }


    //TouchEventHandlers
    public interface DSItemViewTouchEventListener {
        void onTouchEvent(DSItemView view, MotionEvent event);
    }

    public void registerTouchEventListener(DSItemViewTouchEventListener listener) {
        if (listener != null && !m_touchEventListeners.contains(listener)) {
            m_touchEventListeners.add(listener);
        }
    }

    public void unregisterTouchEventListener(DSItemViewTouchEventListener listener) {
        if (listener != null && m_touchEventListeners.contains(listener)) {
            m_touchEventListeners.remove(listener);
        }
    }

    /**
     * Listeners are called in registration order for every event the view receives.
     */
    public void triggerTouchEvent(MotionEvent event) {
        for (DSItemViewTouchEventListener listener : m_touchEventListeners) {
            if (listener != null) {
                listener.onTouchEvent(this, event);
            }
        }
    }

    /**
     * Returning true claims the gesture; without it, the view would get no MOVE or UP events after
     * DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        triggerTouchEvent(event);
        return true;
    }
}
