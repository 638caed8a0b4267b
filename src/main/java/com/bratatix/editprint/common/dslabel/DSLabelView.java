/*
 * Shows a DSPageView with a 20 dp ruler along the top and another along the left, and lets the
 * user pan the page by dragging it. Touch events from the page reach the inner handler, which
 * moves the page by raw-coordinate deltas, keeps it between the rulers and the far edges, and then
 * refreshes the rulers. updateLayout and the setPageScale methods snap the page to the rulers when
 * it fits and then recompute page and ruler layout. The rulers show the page's millimetre range
 * derived from its pixel offset, scale and dpi.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DSLabelView extends FrameLayout {
    private static final String TAG = "DSLabelView";

    /**
     * Only page-view touches are handled here; the item and stretch-button callbacks are empty, so
     * those events are ignored.
     */
    private DSPageView.DSPageViewTouchEventListener m_pageViewTouchEventListener = new DSPageView.DSPageViewTouchEventListener() {
        @Override
        public void onItemViewTouchEvent(DSItemView view, MotionEvent event) {

        }

        @Override
        public void onPageViewTouchEvent(DSPageView view, MotionEvent event) {
            m_pageViewTouchEventHandler.handleTouchEvent(view, event);
        }

        @Override
        public void onStretchButtonTouchEvent(View view, MotionEvent event) {

        }
    };

    private DSPageViewTouchEventHandler m_pageViewTouchEventHandler = new DSPageViewTouchEventHandler();
    private DSPageView m_pageView;
    private DSRulerView m_topRuler;
    private DSRulerView m_leftRuler;

    /**
     * Holds gesture state across the events of a single drag.
     */
    private class DSPageViewTouchEventHandler {
        //Handle Move event
        private int moveDetermineThreshold = 3;//in px, smaller movements are not counted as a move
        private boolean isMoved;
        private float actionDownPosX, actionDownPosY;
        private float lastPosX, lastPosY;

        public void handleTouchEvent(DSPageView view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //reset move actions
                    actionDownPosX = event.getRawX();
                    actionDownPosY = event.getRawY();
                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    isMoved = false;
                    break;

                case MotionEvent.ACTION_MOVE:

                    //handle horizontal movement
                    {
                        // A page that fits is pinned beside the left ruler. A wider page can only
                        // pan between width − pageWidth and the ruler edge: with a width of 500, a
                        // ruler edge at 40 and an 800 px page, m_pxx stays within −300…40.
                        if (m_leftRuler.getLeft() + m_leftRuler.getWidth() + view.getWidth() < getWidth()) {
                            //no space to move horizontally, keep as left
                            view.m_pxx = m_leftRuler.getLeft() + m_leftRuler.getWidth();
                        } else {
                            // Raw screen coordinates keep the delta independent of the page view
                            // moving under the finger, which view-relative coordinates would not.
                            float xChange = event.getRawX() - lastPosX;
                            if (xChange < 0) {
                                //try to move to the left
                                if (view.m_pxx + xChange + view.getWidth() < getWidth()) {
                                    //right edge would leave the right side, keep it there
                                    view.m_pxx = getWidth() - view.getWidth();
                                } else {
                                    //move with xChange;
                                    view.m_pxx += xChange;
                                }
                            } else if (xChange > 0) {
                                //try to move to the right
                                if (view.m_pxx + xChange > m_leftRuler.getLeft() + m_leftRuler.getWidth()) {
                                    //view left edge exceeds the left edge
                                    view.m_pxx = m_leftRuler.getLeft() + m_leftRuler.getWidth();
                                } else {
                                    //move with remaining space
                                    view.m_pxx += xChange;
                                }
                            }

                        }
                    }

                    //handle vertical movement
                    {
                        // Same rule vertically: a page that fits is pinned below the top ruler,
                        // otherwise it pans between height − pageHeight and the ruler's bottom.
                        if (m_topRuler.getTop() + m_topRuler.getHeight() + view.getHeight() < getHeight()) {
                            //no space to move vertically, keep as top
                            view.m_pxy = m_topRuler.getTop() + m_topRuler.getHeight();
                        } else {
                            float yChange = event.getRawY() - lastPosY;
                            if (yChange < 0) {
                                //try to move up
                                if (view.m_pxy + yChange + view.getHeight() < getHeight()) {
                                    //view bottom edge exceeds
                                    view.m_pxy = getHeight() - view.getHeight();
                                } else {
                                    //move in the space limit
                                    view.m_pxy += yChange;
                                }
                            } else if (yChange > 0) {
                                //try move down
                                if (view.m_pxy + yChange > m_topRuler.getTop() + m_topRuler.getHeight()) {
                                    //view top edge exceeds the top
                                    view.m_pxy = m_topRuler.getTop() + m_topRuler.getHeight();
                                } else {
                                    //move in remaining space
                                    view.m_pxy += yChange;
                                }
                            }

                        }
                    }

                    //update layout
                    view.updateLayout();
                    // The page offset changed, so the rulers must show the new millimetre range.
                    updateRuler();

                    //only movements beyond the threshold mark the gesture as moved
                    if (Math.abs(event.getRawX() - lastPosX) >= moveDetermineThreshold ||
                            Math.abs(event.getRawY() - lastPosY) >= moveDetermineThreshold) {
                        isMoved = true;
                    }
                    // The last position is stored only after the threshold check, so each delta
                    // covers one event.
                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                    break;
            }
        }
    }

    public DSLabelView(Context context) {
        super(context);

        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);

        m_pageView = new DSPageView(context);
        m_pageView.setBackgroundColor(Color.WHITE);
        m_pageView.registerTouchEventListener(m_pageViewTouchEventListener);
        // The page is added first, so the rulers, added later, draw over it when it is panned
        // beneath them.
        addView(m_pageView);

        int leftRulerWidth = DSUtils.DSDensityUtils.dp2px(context, 20.0f);
        int topRulerHeight = DSUtils.DSDensityUtils.dp2px(context, 20.0f);
        {
            //topruler
            LayoutParams topRulerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, topRulerHeight);
            // The top ruler starts after the left ruler's width and the left ruler below the top
            // ruler's height, so they do not overlap in the corner.
            topRulerLayoutParams.leftMargin = leftRulerWidth;

            m_topRuler = new DSRulerView(context);
            m_topRuler.m_rulerTickPosition = DSRulerView.DSRulerTickPositionBottom;
            m_topRuler.setLayoutParams(topRulerLayoutParams);
            addView(m_topRuler);
        }

        {
            //leftruler
            LayoutParams leftRulerLayoutParams = new LayoutParams(leftRulerWidth, LayoutParams.MATCH_PARENT);
            leftRulerLayoutParams.topMargin = topRulerHeight;
            m_leftRuler = new DSRulerView(context);
            m_leftRuler.m_rulerTickPosition = DSRulerView.DSRulerTickPositionRight;
            m_leftRuler.setLayoutParams(leftRulerLayoutParams);
            addView(m_leftRuler);
        }

        //set page position
        m_pageView.m_pxx = leftRulerWidth;
        m_pageView.m_pxy = topRulerHeight;
        m_pageView.updateLayout();
    }

    public DSPageView getPageView() {
        return m_pageView;
    }

    public void updateRuler() {
        {
            int pageViewWidth = (int) Math.ceil(m_pageView.m_mmw / 25.4 * m_pageView.m_dpi * m_pageView.m_scale);
            // The ruler spans at most the page's pixel width, so its ticks stop at the page edge.
            int topRulerWidth = Math.min(m_topRuler.getWidth(), pageViewWidth);
            m_topRuler.m_fromPixel = 0;
            m_topRuler.m_toPixel = topRulerWidth;
            // This is the page's millimetre coordinate at the ruler's left edge. With the ruler at
            // 20, the page panned to −280, dpi 200 and scale 1: (20+280)/200×25.4 = 38.1 mm.
            m_topRuler.m_fromTick = (m_topRuler.getLeft() - m_pageView.m_pxx) / m_pageView.m_scale / m_pageView.m_dpi * 25.4;
            // Adds the ruler's pixel span converted back to millimetres.
            m_topRuler.m_toTick = m_topRuler.m_fromTick + topRulerWidth / m_pageView.m_scale / m_pageView.m_dpi * 25.4;
            m_topRuler.invalidate();
        }

        {
            int pageViewHeight = (int) Math.ceil(m_pageView.m_mmh / 25.4 * m_pageView.m_dpi * m_pageView.m_scale);
            int leftRulerHeight = Math.min(m_leftRuler.getHeight(), pageViewHeight);
            m_leftRuler.m_fromPixel = 0;
            m_leftRuler.m_toPixel = leftRulerHeight;
            m_leftRuler.m_fromTick = (m_leftRuler.getTop() - m_pageView.m_pxy) / m_pageView.m_scale / m_pageView.m_dpi * 25.4;
            m_leftRuler.m_toTick = m_leftRuler.m_fromTick + leftRulerHeight / m_pageView.m_scale / m_pageView.m_dpi * 25.4;
            m_leftRuler.invalidate();
        }
    }

    public void updateLayout() {
        {
            double pageViewWidth = Math.round(m_pageView.m_mmw / 25.4 * m_pageView.m_dpi * m_pageView.m_scale);
            // A page that does not fit keeps the offset it was dragged to.
            if (getWidth() - (m_leftRuler.getLeft() + m_leftRuler.getWidth()) >= pageViewWidth) {
                //if the page view fits horizontally, keep it next to the left ruler
                m_pageView.m_pxx = m_leftRuler.getLeft() + m_leftRuler.getWidth();
            }
        }

        {
            double pageViewHeight = Math.round(m_pageView.m_mmh / 25.4 * m_pageView.m_dpi * m_pageView.m_scale);
            if (getHeight() - (m_topRuler.getTop() + m_topRuler.getHeight()) >= pageViewHeight) {
                //if the page view fits vertically, keep it below the top ruler
                m_pageView.m_pxy = m_topRuler.getTop() + m_topRuler.getHeight();
            }
        }
        // The page layout is applied first, because updateRuler reads the page's offset and scale.
        m_pageView.updateLayout();
        m_pageView.updateChilds();
        updateRuler();
    }

    public void setPageScale(double scale) {
        m_pageView.m_scale = scale;
        updateLayout();
    }

    /**
     * Needs layout to have run; before that, getWidth and getHeight return 0.
     */
    public void setPageScaleToFitRect() {
        // Takes the smaller of the width and height ratios. With 600 px free across a 600 px page
        // at scale 1, and 400 px free down a 1200 px page, the scale is min(1.0, 0.333) = 0.333.
        setPageScale(Math.min((getWidth() - (m_leftRuler.getLeft() + m_leftRuler.getWidth())) / (m_pageView.m_mmw / 25.4 * m_pageView.m_dpi),
                (getHeight() - (m_topRuler.getTop() + m_topRuler.getHeight())) / (m_pageView.m_mmh / 25.4 * m_pageView.m_dpi)));
    }

    public void setPageScaleToFitWidth() {
        // Fits only the width; a taller page then overflows and can be dragged vertically.
        setPageScale((getWidth() - (m_leftRuler.getLeft() + m_leftRuler.getWidth())) / (m_pageView.m_mmw / 25.4 * m_pageView.m_dpi));
    }
}
