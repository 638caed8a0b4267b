/*
 * A page canvas that places label item views on a physical page measured in millimetres,
 * converting to pixels through m_dpi and m_scale. Item views added through addChildItemView get
 * the page's listeners, so their selection, update and touch events reach the page's own listeners
 * and its touch handlers. A press on an item selects it and dragging moves every selected item. A
 * tap on empty page area clears the selection. When exactly one item is selected and not locked,
 * the right and bottom stretch buttons are placed on it and resize it. Dashed guide lines trace
 * the bounds of the selection.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bratatix.editprint.common.dslabel.DSUtils.DSMathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DSPageView extends FrameLayout{

    /**
     * Values for m_selectionMode, read by the item touch handler. Single mode clears the other
     * selections when an unselected item is pressed. Multi mode adds the pressed item, and a tap
     * without movement on an already selected item deselects it.
     */
    static public final int DSSelectionModeSingleSelection = 0;
    static public final int DSSelectionModeMultiSelection = 1;

    private static final String TAG = "DSPageView";


    public DSPageData m_pageData = null;
    public DSPageLayout m_pageLayout = null;



    /**
     * The pixel offset is used unchanged as the page's left and top margins in updateLayout, while
     * m_mmw and m_mmh are physical sizes that go through the dpi and scale conversion.
     */
    public double m_pxx = 0.0f; //in Pixel
    public double m_pxy = 0.0f; //in Pixel
    public double m_mmw = 0.0f; //in Millimeter
    public double m_mmh = 0.0f; //in Millimeter
    public double m_dpi = 0.0f; //in Dot Per Inch
    /**
     * Multiplies m_dpi in every millimetre-to-pixel conversion and divides in the reverse one;
     * while it stays 0, updateLayout gives the page a size of zero.
     */
    public double m_scale = 0.0f;

    public int m_selectionMode = DSSelectionModeSingleSelection;



    /**
     * When false, onDraw draws nothing, so the guides are hidden even with a selection.
     */
    public boolean m_drawGuides = true;

    public DSPageView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        if(m_drawGuides)
        {
            //Guides follow the bounding rect of all selected ItemViews.
            List<DSItemView> itemViews = DSUtils.getPageViewSelectedChildItemViews(this);
            if(!itemViews.isEmpty())
            {
                DSMathUtils.QRectF bounds = DSUtils.getItemViewsBoundingRect(itemViews);
                // Bounds are in millimetres; each edge becomes pixels as mm / 25.4 * dpi * scale,
                // e.g. 25.4 mm at 300 dpi and scale 0.5 gives 150 px.
                this.drawGuides(canvas,(float)((bounds.left() / 25.4) * m_dpi * m_scale), (float)((bounds.top() / 25.4) * m_dpi * m_scale), (float)((bounds.right() / 25.4) * m_dpi * m_scale), (float)((bounds.bottom() / 25.4) * m_dpi * m_scale));
            }
        }
    }


    /**
     * Draws two vertical and two horizontal lines spanning the whole view at the given pixel
     * edges, dashed 10 px on and 5 px off with a 1 px stroke.
     */
    private void drawGuides(Canvas canvas, float x1, float y1, float x2, float y2)
    {
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(new DashPathEffect(new float[] {10, 5}, 1));

        // Each line starts with its own moveTo, so the four lines stay separate but are painted in
        // a single drawPath call.
        Path path = new Path();
        path.moveTo(x1, 0);
        path.lineTo(x1, this.getHeight());
        path.moveTo(x2, 0);
        path.lineTo(x2, this.getHeight());
        path.moveTo(0, y1);
        path.lineTo(this.getWidth(), y1);
        path.moveTo(0, y2);
        path.lineTo(this.getWidth(), y2);

        canvas.drawPath(path, paint);
    }




    /**
     * Sizes and positions the page inside its parent FrameLayout. For example, m_mmw 100 at 203
     * dpi and scale 1 gives 100 / 25.4 * 203 = 799.2, truncated to 799 px wide.
     */
    public void updateLayout()
    {
        double pxx = this.m_pxx;
        double pxy = this.m_pxy;
        double pxw = (this.m_mmw / 25.4) * this.m_dpi * this.m_scale;
        double pxh = (this.m_mmh / 25.4) * this.m_dpi * this.m_scale;

        // A fresh LayoutParams replaces the current one, so only this size and these two margins
        // are kept.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)pxw, (int)pxh);
        layoutParams.leftMargin = (int)pxx;
        layoutParams.topMargin = (int)pxy;
        this.setLayoutParams(layoutParams);
    }



    /**
     * Pushes the page's dpi and scale into every child item view and has each one re-render; call
     * it after changing m_dpi or m_scale, because the children keep their own copies of both.
     */
    public void updateChilds()
    {
        List<DSItemView> itemViews = DSUtils.getPageViewAllChildItemViews(this);
        Iterator<DSItemView>itemViewsIter = itemViews.iterator();
        while (itemViewsIter.hasNext()) {
            DSItemView itemView = itemViewsIter.next();
            itemView.m_dpi = this.m_dpi;
            itemView.m_scale = this.m_scale;
            itemView.renderContent();
            itemView.updateView();
        }
    }



    /**
     * Adapter that turns a change on any child item view into the page-level selection event,
     * which also moves the stretch buttons.
     */
    private DSItemView.DSItemViewSelectionChangedListener m_itemViewSelectionChangedListener = new DSItemView.DSItemViewSelectionChangedListener() {
        @Override
        public void selectionChanged(DSItemView itemView) {
            DSPageView.this.triggerSelectionChangedEvent();
        }
    };

    private DSItemView.DSItemViewUpdateEventListener m_itemViewUpdateEventListener = new DSItemView.DSItemViewUpdateEventListener() {
        @Override
        public void onUpdatedEvent(DSItemView itemView) {
            DSPageView.this.triggerItemViewUpdatedEvent(itemView);
        }
    };


    /**
     * Runs for touches that reach an item view.
     */
    private DSItemView.DSItemViewTouchEventListener m_itemViewTouchEventListener = new DSItemView.DSItemViewTouchEventListener() {
        @Override
        public void onTouchEvent(DSItemView itemView, MotionEvent event) {
            DSPageView.this.triggerItemViewTouchEvent(itemView, event);
            // External listeners are notified first; the shared item handler then performs
            // selection and dragging.
            m_itemViewTouchEventHandler.handleTouchEvent(itemView, event);
        }
    };


    /**
     * Wires the page's three listeners into the item view before adding it as a child, so its
     * events are handled from the start; null is ignored.
     */
    public void addChildItemView(DSItemView itemView)
    {
        if(itemView != null) {
            itemView.registerSelectionChangedListener(m_itemViewSelectionChangedListener);
            itemView.registerUpdateEventListener(m_itemViewUpdateEventListener);
            itemView.registerTouchEventListener(m_itemViewTouchEventListener);
            this.addView(itemView);

            // An item that arrives already selected changes the page selection, so listeners and
            // the stretch buttons are updated at once.
            if (itemView.isSelected()) {
                triggerSelectionChangedEvent();
            }
        }
    }

    /**
     * Detaches the listeners and removes the view; null is ignored.
     */
    public void removeChildItemView(DSItemView itemView)
    {
        if(itemView != null) {

            itemView.unregisterSelectionChangedListener(m_itemViewSelectionChangedListener);
            itemView.unregisterUpdateEventListener(m_itemViewUpdateEventListener);
            itemView.unregisterTouchEventListener(m_itemViewTouchEventListener);
            this.removeView(itemView);

            // The selection event fires after removal, so the selected-children lookup no longer
            // sees this view when the stretch buttons are updated.
            if (itemView.isSelected()) {
                triggerSelectionChangedEvent();
            }
        }
    }

    /**
     * Item view the stretch buttons were last attached to; it can be null or a locked item, and
     * the stretch handlers read it on each press.
     */
    private DSItemView m_stretchButtonsAttachedItemView = null;
    private View m_buttonStretchRight = null;
    private View m_buttonStretchBottom = null;
    /**
     * One handler per button, so the press position and original copy of one button's gesture
     * never mix with the other's.
     */
    private DSStretchButtonTouchEventHandler m_handlerStretchRight = new DSStretchButtonTouchEventHandler();
    private DSStretchButtonTouchEventHandler m_handlerStretchBottom = new DSStretchButtonTouchEventHandler();
    private View.OnTouchListener m_stretchButtonsTouchEventListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v == m_buttonStretchRight){
                m_handlerStretchRight.handleTouchEvent(v, event);
            }else if(v == m_buttonStretchBottom){
                m_handlerStretchBottom.handleTouchEvent(v, event);
            }

            triggerStretchButtonTouchEvent(v, event);
            // Returning true consumes the event, so the button keeps receiving the MOVE and UP
            // events of the gesture.
            return true;
        }
    };

    /**
     * With an unlocked item, DSUtils positions the buttons on it and they are shown. With null or
     * a locked item both buttons are set to GONE.
     */
    private void attachStretchButtonsToChildItemView(DSItemView itemView)
    {
        if(itemView != null && !itemView.m_locked)
        {
            DSUtils.updateItemViewStretchButton(itemView, m_buttonStretchRight, m_buttonStretchBottom);
            if(m_buttonStretchRight != null) {
                itemView.getItemType();
                m_buttonStretchRight.setVisibility(View.VISIBLE);
            }
            if(m_buttonStretchBottom != null) {
                itemView.getItemType();
                m_buttonStretchBottom.setVisibility(View.VISIBLE);
            }
        }else{
            if(m_buttonStretchRight != null) {
                m_buttonStretchRight.setVisibility(View.GONE);
            }
            if(m_buttonStretchBottom != null) {
                m_buttonStretchBottom.setVisibility(View.GONE);
            }
        }

        // Stored even when the item is locked or null; the stretch handler then resizes only while
        // the buttons are visible and touchable.
        m_stretchButtonsAttachedItemView = itemView;
    }

    /**
     * Swaps each button only when it differs from the current one. The old view is removed from
     * the page and loses the touch listener; the new view is added as a child and gets it. Passing
     * null just removes the current button.
     */
    public void setStretchButtons(View buttonStretchRight, View buttonStretchBottom){
        if(m_buttonStretchRight != buttonStretchRight){
            if(m_buttonStretchRight != null){
                this.removeView(m_buttonStretchRight);
                m_buttonStretchRight.setOnTouchListener(null);
                m_buttonStretchRight = null;
            }

            if(buttonStretchRight != null){
                this.addView(buttonStretchRight);
                buttonStretchRight.setOnTouchListener(m_stretchButtonsTouchEventListener);
                m_buttonStretchRight = buttonStretchRight;
            }
        }
        if(m_buttonStretchBottom != buttonStretchBottom){
            if(m_buttonStretchBottom != null){
                this.removeView(m_buttonStretchBottom);
                m_buttonStretchBottom.setOnTouchListener(null);
                m_buttonStretchBottom = null;
            }

            if(buttonStretchBottom != null){
                this.addView(buttonStretchBottom);
                buttonStretchBottom.setOnTouchListener(m_stretchButtonsTouchEventListener);
                m_buttonStretchBottom = buttonStretchBottom;
            }
        }
    }


    /**
     * Removes both buttons from the page and drops their touch listener; each one is skipped when
     * not set.
     */
    public void clearStretchButtons(){
        if(m_buttonStretchRight != null){
            this.removeView(m_buttonStretchRight);
            m_buttonStretchRight.setOnTouchListener(null);
            m_buttonStretchRight = null;
        }
        if(m_buttonStretchBottom != null){
            this.removeView(m_buttonStretchBottom);
            m_buttonStretchBottom.setOnTouchListener(null);
            m_buttonStretchBottom = null;
        }
    }





    //////////////////////////////////////////
    //////////////////////////////////////////
    //selection changed event
    //////////////////////////////////////////
    //////////////////////////////////////////
    private List<DSPageViewSelectionChangedListener> m_selectionChangedListeners = new ArrayList<DSPageViewSelectionChangedListener>();
    public interface DSPageViewSelectionChangedListener {
        public void selectionChanged(DSPageView pageView);
    }

    /**
     * Null and already registered listeners are ignored, so each listener is called at most once
     * per event.
     */
    public void registerSelectionChangedListener(DSPageViewSelectionChangedListener listener)
    {
        if(listener != null)
        {
            if(!m_selectionChangedListeners.contains(listener)) {
                m_selectionChangedListeners.add(listener);
            }
        }
    }

    /**
     * Null or unknown listeners are ignored.
     */
    public void unregisterSelectionChangedListener(DSPageViewSelectionChangedListener listener)
    {
        if(listener != null)
        {
            if(m_selectionChangedListeners.contains(listener)) {
                m_selectionChangedListeners.remove(listener);
            }
        }
    }


    /**
     * External listeners run first; only after them does the page reposition or hide the stretch
     * buttons.
     */
    public void triggerSelectionChangedEvent()
    {
        {
            Iterator<DSPageViewSelectionChangedListener>iter = m_selectionChangedListeners.iterator();
            while(iter.hasNext())
            {
                DSPageViewSelectionChangedListener listener = iter.next();
                if(listener != null)
                {
                    listener.selectionChanged(this);
                }
            }
        }
        { //private use
            handleSelectionChangedEvent();
        }
    }

    /**
     * The stretch buttons attach only when exactly one item is selected; zero or several selected
     * items hide them.
     */
    private void handleSelectionChangedEvent()
    {
        List<DSItemView> selectedChilds = DSUtils.getPageViewSelectedChildItemViews(this);
        if(selectedChilds.size() == 1)
        {
            this.attachStretchButtonsToChildItemView(selectedChilds.get(0));
        }else{
            this.attachStretchButtonsToChildItemView(null);
        }
    }




    //////////////////////////////////////////
    //////////////////////////////////////////
    //update event
    //////////////////////////////////////////
    //////////////////////////////////////////
    private List<DSPageViewUpdateEventListener> m_updateEventListeners = new ArrayList<DSPageViewUpdateEventListener>();
    /**
     * Called with the page and the child whose update event fired.
     */
    public interface DSPageViewUpdateEventListener {
        public void onUpdatedEvent(DSPageView pageView, DSItemView updatedItemView);
    }

    public void registerUpdateEventListener(DSPageViewUpdateEventListener listener)
    {
        if(listener != null)
        {
            if(!m_updateEventListeners.contains(listener)) {
                m_updateEventListeners.add(listener);
            }
        }
    }

    public void unregisterUpdateEventListener(DSPageViewUpdateEventListener listener)
    {
        if(listener != null)
        {
            if(m_updateEventListeners.contains(listener)) {
                m_updateEventListeners.remove(listener);
            }
        }
    }

    public void triggerItemViewUpdatedEvent(DSItemView updatedItemView)
    {
        {
            Iterator<DSPageViewUpdateEventListener>iter = m_updateEventListeners.iterator();
            while(iter.hasNext())
            {
                DSPageViewUpdateEventListener listener = iter.next();
                if(listener != null)
                {
                    listener.onUpdatedEvent(this, updatedItemView);
                }
            }
        }
        { //private use
            this.handleItemViewUpdatedEvent(updatedItemView);
        }
    }

    /**
     * Re-places the stretch buttons after a resize or move of the only selected item, so they
     * follow it; updates to other items leave them untouched.
     */
    public void handleItemViewUpdatedEvent(DSItemView updatedItemView)
    {
        List<DSItemView> selectedChilds = DSUtils.getPageViewSelectedChildItemViews(this);
        if(selectedChilds.size() == 1 && selectedChilds.get(0) == updatedItemView)
        {
            this.attachStretchButtonsToChildItemView(updatedItemView);
        }
    }



    //////////////////////////////////////////
    //////////////////////////////////////////
    //touch event
    //////////////////////////////////////////
    //////////////////////////////////////////
    private List<DSPageViewTouchEventListener> m_touchEventListeners = new ArrayList<DSPageViewTouchEventListener>();
    /**
     * Reports touches on the empty page, on an item, or on a stretch button.
     */
    public interface DSPageViewTouchEventListener {
        public void onPageViewTouchEvent(DSPageView pageView, MotionEvent event);
        public void onItemViewTouchEvent(DSItemView itemView, MotionEvent event);
        public void onStretchButtonTouchEvent(View stretchButton, MotionEvent event);
    }

    public void registerTouchEventListener(DSPageViewTouchEventListener listener)
    {
        if(listener != null)
        {
            if(!m_touchEventListeners.contains(listener)) {
                m_touchEventListeners.add(listener);
            }
        }
    }

    public void unregisterTouchEventListener(DSPageViewTouchEventListener listener)
    {
        if(listener != null)
        {
            if(m_touchEventListeners.contains(listener)) {
                m_touchEventListeners.remove(listener);
            }
        }
    }

    /**
     * Only notifies listeners; the page's own tap handling runs afterwards in onTouchEvent.
     */
    public void triggerPageViewTouchEvent(MotionEvent event)
    {
        {
            Iterator<DSPageViewTouchEventListener>iter = m_touchEventListeners.iterator();
            while(iter.hasNext())
            {
                DSPageViewTouchEventListener listener = iter.next();
                if(listener != null)
                {
                    listener.onPageViewTouchEvent(this, event);
                }
            }
        }
    }

    /**
     * Notifies listeners only; the item handler is called separately by the item touch listener.
     */
    public void triggerItemViewTouchEvent(DSItemView itemView, MotionEvent event)
    {
        {
            Iterator<DSPageViewTouchEventListener>iter = m_touchEventListeners.iterator();
            while(iter.hasNext())
            {
                DSPageViewTouchEventListener listener = iter.next();
                if(listener != null)
                {
                    listener.onItemViewTouchEvent(itemView, event);
                }
            }
        }
    }

    /**
     * Notifies listeners after the button's own handler has run.
     */
    public void triggerStretchButtonTouchEvent(View stretchButton, MotionEvent event)
    {
        {
            Iterator<DSPageViewTouchEventListener>iter = m_touchEventListeners.iterator();
            while(iter.hasNext())
            {
                DSPageViewTouchEventListener listener = iter.next();
                if(listener != null)
                {
                    listener.onStretchButtonTouchEvent(stretchButton, event);
                }
            }
        }
    }


    /**
     * Tracks one gesture at a time for whichever item view received the press: selection on press,
     * moving on drag, and multi-mode deselection on release.
     */
    private class DSItemViewTouchEventHandler{


        private DSItemView lastItemView = null;
        private int moveDetermineThreshold = 3;
        private float actionDownPosX = 0;
        private float actionDownPosY = 0;
        private float lastPosX = 0;
        private float lastPosY = 0;
        private boolean isMoved = false;
        private boolean isSelectedBeforActionDown = false;

        public void handleTouchEvent(DSItemView itemView, MotionEvent event){
            // Events other than a press are dropped unless they come from the item that received
            // the press, so a gesture stays tied to its item.
            if(itemView != lastItemView && event.getAction() != MotionEvent.ACTION_DOWN){
                return ;
            }
            lastItemView = itemView;

            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // The selection state before the press is kept so that release can tell a tap
                    // on an already selected item apart from the first tap.
                    isSelectedBeforActionDown = itemView.isSelected();
                    isMoved = false;
                    if(DSPageView.this.m_selectionMode == DSPageView.DSSelectionModeSingleSelection){
                        if(!isSelectedBeforActionDown){
                            List<DSItemView> selectedChildItemViews = DSUtils.getPageViewSelectedChildItemViews(DSPageView.this);
                            DSUtils.setItemViewsSelected(selectedChildItemViews, false);
                            itemView.setSelected(true);
                        }
                    }else if(DSPageView.this.m_selectionMode == DSPageView.DSSelectionModeMultiSelection){
                        if(!isSelectedBeforActionDown){
                            itemView.setSelected(true);
                        }
                    }


                    // Raw screen coordinates are used, so deltas stay valid while the item view
                    // moves under the finger.
                    actionDownPosX = event.getRawX();
                    actionDownPosY = event.getRawY();
                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                }
                break;

                case MotionEvent.ACTION_MOVE:
                {
                    List<DSItemView> selectedChildItemViews = DSUtils.getPageViewSelectedChildItemViews(DSPageView.this);
                    // Step since the last event, in millimetres: pixels / scale / dpi * 25.4, e.g.
                    // 150 px at scale 0.5 and 300 dpi is 25.4 mm.
                    double dx = ((event.getRawX() - lastPosX) / DSPageView.this.m_scale / DSPageView.this.m_dpi * 25.4);
                    double dy = ((event.getRawY() - lastPosY) / DSPageView.this.m_scale / DSPageView.this.m_dpi * 25.4);
                    // All selected items move together, not only the touched one.
                    DSUtils.movePageViewChildItemViewsIgnoreLockedInPageRange(DSPageView.this, selectedChildItemViews, dx, dy);

                    // Movement counts once the finger is 3 raw pixels or more from the press point
                    // on either axis, measured from the press and not the last event.
                    if(Math.abs(event.getRawX() - actionDownPosX) >= moveDetermineThreshold
                            || Math.abs(event.getRawY() - actionDownPosY) >= moveDetermineThreshold)
                    {
                        isMoved = true;
                    }

                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                }
                break;

                case MotionEvent.ACTION_UP:
                {
                    if(DSPageView.this.m_selectionMode == DSPageView.DSSelectionModeSingleSelection){
                        //do nothing
                    }else if(DSPageView.this.m_selectionMode == DSPageView.DSSelectionModeMultiSelection){
                        // In multi mode a tap without movement on an item that was already
                        // selected toggles it off; a drag keeps it selected.
                        if(!isMoved && isSelectedBeforActionDown){
                            itemView.setSelected(false);
                        }
                    }
                    isMoved = false;
                }
                break;
            }
        }
    }




    /**
     * Resizes the attached item from a stretch button drag, using the total displacement since the
     * press.
     */
    private class DSStretchButtonTouchEventHandler{
        private View lastView = null;
        private float actionDownPosX = 0;
        private float actionDownPosY = 0;
        private float lastPosX = 0;
        private float lastPosY = 0;
        private DSItemView m_attachedItemViewOriginalCopy = null;
        public void handleTouchEvent(View view, MotionEvent event){
            if(view != lastView && event.getAction() != MotionEvent.ACTION_DOWN){
                return ;
            }
            lastView = view;

            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    actionDownPosX = event.getRawX();
                    actionDownPosY = event.getRawY();

                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();



                    if(DSPageView.this.m_stretchButtonsAttachedItemView != null){
                        // A copy of the item at press time serves as the base for every move, so
                        // the resize is computed from the original size rather than added step by
                        // step.
                        m_attachedItemViewOriginalCopy = DSPageView.this.m_stretchButtonsAttachedItemView.duplicate();
                    }else{
                        m_attachedItemViewOriginalCopy = null;
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE:
                {

                    if(DSPageView.this.m_stretchButtonsAttachedItemView != null && m_attachedItemViewOriginalCopy != null)
                    {
                        DSMathUtils.QPointF actionDownPos = new DSMathUtils.QPointF(actionDownPosX, actionDownPosY);
                        DSMathUtils.QPointF currentPos = new DSMathUtils.QPointF(event.getRawX(), event.getRawY());
                        // The drag point is rotated about the press point by the item's negative
                        // rotation, converted from degrees to radians, so the displacement is
                        // measured along the item's own axes.
                        DSMathUtils.QPointF unrotatedPos = DSMathUtils.moveAngle(actionDownPos, currentPos, (-m_attachedItemViewOriginalCopy.m_rotation * Math.PI / 180));

                        // Total unrotated displacement since the press, converted to millimetres.
                        double dx = ((unrotatedPos.x - actionDownPosX) / DSPageView.this.m_scale / DSPageView.this.m_dpi * 25.4);
                        double dy = ((unrotatedPos.y - actionDownPosY) / DSPageView.this.m_scale / DSPageView.this.m_dpi * 25.4);


                        if(view == m_buttonStretchRight){
                            // The right button uses only the horizontal component, the bottom
                            // button only the vertical one.
                            DSUtils.onItemViewRightStretchButtonTotalMoved(DSPageView.this.m_stretchButtonsAttachedItemView, m_attachedItemViewOriginalCopy, dx);
                        }else if(view == m_buttonStretchBottom){
                            DSUtils.onItemViewBottomStretchButtonTotalMoved(DSPageView.this.m_stretchButtonsAttachedItemView, m_attachedItemViewOriginalCopy, dy);
                        }
                    }

                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                }
                break;

                case MotionEvent.ACTION_UP:
                {
                }
                break;
            }
        }
    }



    //High-priority Touch handler.
    private DSItemViewTouchEventHandler m_itemViewTouchEventHandler = new DSItemViewTouchEventHandler();


    /**
     * Handles gestures on empty page area: a tap clears the selection, while a drag has no effect
     * on items.
     */
    private class DSPageViewTouchEventHandler{
        private int moveDetermineThreshold = 3;
        private float actionDownPosX = 0;
        private float actionDownPosY = 0;
        private float lastPosX = 0;
        private float lastPosY = 0;
        private boolean isMoved = false;

        public void handleTouchEvent(MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    isMoved = false;
                    actionDownPosX = event.getRawX();
                    actionDownPosY = event.getRawY();

                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                }
                break;

                case MotionEvent.ACTION_MOVE:
                {
                    if(Math.abs(event.getRawX() - actionDownPosX) >= moveDetermineThreshold
                            || Math.abs(event.getRawY() - actionDownPosY) >= moveDetermineThreshold)
                    {
                        isMoved = true;
                    }

                    lastPosX = event.getRawX();
                    lastPosY = event.getRawY();
                }
                break;

                case MotionEvent.ACTION_UP:
                {
                    // Only a release without 3 or more pixels of movement deselects every item.
                    if(!isMoved){
                        List<DSItemView> selectedChildItemViews = DSUtils.getPageViewSelectedChildItemViews(DSPageView.this);
                        DSUtils.setItemViewsSelected(selectedChildItemViews, false);
                    }
                    isMoved = false;
                }
                break;
            }
        }
    }

    //Low-priority Touch handler.
    private DSPageViewTouchEventHandler m_pageViewTouchEventHandler = new DSPageViewTouchEventHandler();


    //onTouchEvent is only called when there are no childViews to handle the MotionEvent.
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Listeners are notified before the selection is cleared. Returning true consumes
        // ACTION_DOWN, so MOVE and UP of the gesture are delivered here as well.
        triggerPageViewTouchEvent(event);
        {
            m_pageViewTouchEventHandler.handleTouchEvent(event);
        }
        return true;
    }




}
