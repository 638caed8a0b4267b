/*
 * Gathers the editing operations of a label layout: selecting, moving, aligning, distributing,
 * rotating, copying and resizing item views on a page view, plus line geometry, preview rendering,
 * file and byte helpers, density conversion and a file-backed undo/redo stack. Geometry is in
 * millimetres with y growing downward. The align, distribute, page-layout and in-range move
 * operations first reduce each item to the axis-aligned bounding rect of its rotated box through
 * DSMathUtils.caculateBoundingRectByPosSizeAngle, work out offsets on those rects, then write
 * m_mmx/m_mmy and call updateView. The stretch handlers change an item's size fields, call
 * renderContent to rebuild its content and then updateView, while DSUndoRedoManager stores states
 * through DSFileUtils and reads and restores them through its listener.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Positions and sizes (m_mmx, m_mmy, m_mmw, m_mmh) are millimetres, and pixel values come from mm
 * / 25.4 * dpi. m_rotation is in degrees and is multiplied by π/180 before it reaches DSMathUtils,
 * which turns a box about its top-left corner, clockwise on screen for positive angles because y
 * points down.
 */
public class DSUtils
{
	private static final String TAG = "DSUtils";

	/**
	 * Walks the children in index order, the same order that bringChildToFront changes, and skips
	 * any child that is not a DSItemView. A new list is returned on each call, so callers can
	 * change it without touching the page.
	 */
	public static List<DSItemView> getPageViewAllChildItemViews(DSPageView pageView)
	{
		List<DSItemView> itemViews = new ArrayList<DSItemView>();

		for (int i = 0; i < pageView.getChildCount(); i++)
		{
			View childView = pageView.getChildAt(i);
			if (childView instanceof DSItemView)
			{
				DSItemView childItemView = (DSItemView) childView;
				itemViews.add(childItemView);
			}
		}

		return itemViews;
	}

	/**
	 * Same walk as getPageViewAllChildItemViews, but keeps only children whose isSelected() is
	 * true; the list is empty when nothing is selected.
	 */
	public static List<DSItemView> getPageViewSelectedChildItemViews(DSPageView pageView)
	{
		List<DSItemView> itemViews = new ArrayList<DSItemView>();

		for (int i = 0; i < pageView.getChildCount(); i++)
		{
			View childView = pageView.getChildAt(i);
			if (childView instanceof DSItemView)
			{
				DSItemView childItemView = (DSItemView) childView;
				if (childItemView.isSelected())
				{
					itemViews.add(childItemView);
				}
			}
		}

		return itemViews;
	}

	/**
	 * Calls setSelected only on views whose state differs, so views already in the requested state
	 * get no call at all.
	 */
	public static void setItemViewsSelected(List<DSItemView> itemViews, boolean bSelected)
	{
		for (DSItemView itemView : itemViews)
		{
			if (itemView.isSelected() != bSelected)
			{
				itemView.setSelected(bSelected);
			}
		}
	}

	/**
	 * Clears every selected child before selecting the given view, so no other child stays
	 * selected afterwards; if the given view was already selected it is deselected and then
	 * reselected.
	 */
	public static void selectOnlyOneItemViewInPageView(DSPageView pageView, DSItemView only_one_itemView)
	{
		List<DSItemView> selected_childItemViews = getPageViewSelectedChildItemViews(pageView);
		setItemViewsSelected(selected_childItemViews, false);
		only_one_itemView.setSelected(true);
	}

	/**
	 * Shifts every view in the list by the same millimetre offset, locked or not; updateView is
	 * what makes the new m_mmx/m_mmy show on screen.
	 */
	public static void moveItemViews(List<DSItemView> itemViews, double dx_mm, double dy_mm)
	{
		for (DSItemView itemView : itemViews)
		{
			itemView.m_mmx = itemView.m_mmx + dx_mm;
			itemView.m_mmy = itemView.m_mmy + dy_mm;
			itemView.updateView();
		}
	}

	/**
	 * Same shift as moveItemViews, but views with m_locked set keep their position.
	 */
	public static void moveItemViewsIgnoreLocked(List<DSItemView> itemViews, double dx_mm, double dy_mm)
	{
		for (DSItemView itemView : itemViews)
		{
			if(itemView.m_locked == false)
			{
				itemView.m_mmx = itemView.m_mmx + dx_mm;
				itemView.m_mmy = itemView.m_mmy + dy_mm;
				itemView.updateView();
			}
		}
	}

	/**
	 * Moves the unlocked views by an offset that is first clamped so the group's combined bounding
	 * rect stays between one device pixel from the page's left/top edge and one pixel short of its
	 * right/bottom edge. Each axis is clamped on its own, and the single clamped offset is shared
	 * by all views, so their relative layout is kept.
	 */
	public static void movePageViewChildItemViewsIgnoreLockedInPageRange(DSPageView pageView, List<DSItemView> itemViews, double dx_mm, double dy_mm)
	{
		// The bounding rect covers locked views too, so a locked view can limit how far the others
		// move even though it stays put. An empty list yields a zero rect at the origin and
		// nothing moves.
		DSMathUtils.QRectF rc = getItemViewsBoundingRect(itemViews);

		// One printer pixel in millimetres: at 203 dpi, 25.4 / 203 ≈ 0.125 mm, so with a 50 mm
		// wide page range_right is about 49.875 mm.
		double one_pixel_mm = (1.0 / pageView.m_dpi) * 25.4;
		double range_right = pageView.m_mmw - one_pixel_mm;
		double range_bottom = pageView.m_mmh - one_pixel_mm;

		// A group at least as wide as the usable range cannot fit, so it is snapped to x = 0 and
		// the requested dx is discarded.
		if (rc.width() >= range_right)
		{
			dx_mm = -rc.left();
		}
		else
		{
			// Example: group left 10, right 30, dx −15 at 203 dpi: 10 − 15 is below 0.125, so dx
			// becomes −10 + 0.125 = −9.875 and the group's left edge lands on 0.125 mm.
			if (rc.left() + dx_mm < one_pixel_mm)
			{
				dx_mm = -rc.left() + one_pixel_mm;
			}
			else if (rc.right() + dx_mm > range_right)
			{
				dx_mm = range_right - rc.right();
			}
		}

		// The vertical offset follows the same three cases using top, bottom and range_bottom.
		if (rc.height() >= range_bottom)
		{
			dy_mm = -rc.top();
		}
		else
		{
			if (rc.top() + dy_mm < one_pixel_mm)
			{
				dy_mm = -rc.top() + one_pixel_mm;
			}
			else if (rc.bottom() + dy_mm > range_bottom)
			{
				dy_mm = range_bottom - rc.bottom();
			}
		}

		for (DSItemView itemView : itemViews)
		{
			if (itemView.m_locked == false)
			{
				itemView.m_mmx = itemView.m_mmx + dx_mm;
				itemView.m_mmy = itemView.m_mmy + dy_mm;
				itemView.updateView();
			}
		}
	}

	/**
	 * Turns the whole page a quarter turn clockwise: page width and height swap, then each item's
	 * anchor is mapped with new x = new page width − old y and new y = old x. Child order and
	 * selection are not touched.
	 */
	public static void clockwiseRotatePageView(DSPageView pageView)
	{
		//swap page width and height
		double temp = pageView.m_mmw;
		pageView.m_mmw = pageView.m_mmh;
		pageView.m_mmh = temp;
		// updateLayout runs before the items move, and the loop below reads pageView.m_mmw after
		// the swap, which equals the old page height.
		pageView.updateLayout();

		//rotate child item positions
		List<DSItemView> all_childItemViews = getPageViewAllChildItemViews(pageView);
		for (DSItemView childItemView : all_childItemViews)
		{
			// The old values are copied first because the rect/box branch overwrites m_mmw, m_mmh
			// and m_mmx before it has finished using the old ones.
			double item_pos_and_size_x = childItemView.m_mmx;
			double item_pos_and_size_y = childItemView.m_mmy;
			double item_pos_and_size_w = childItemView.m_mmw;
			double item_pos_and_size_h = childItemView.m_mmh;

			int item_type = childItemView.getItemType();
			//item types 4 and 6 swap their size instead of changing their rotation
			if (item_type == DSItemType.DSItemTypeRect || item_type == DSItemType.DSItemTypeBox)
			{
				childItemView.m_mmw = item_pos_and_size_h;
				childItemView.m_mmh = item_pos_and_size_w;

				// The rect keeps its rotation and its size is swapped instead, so its new top-left
				// comes from the old bottom-left corner. Example: page 40×30, rect at (5,10) sized
				// 20×8: new page width 30, new size 8×20, new x = 30 − 10 − 8 = 12, new y = 5.
				childItemView.m_mmx = pageView.m_mmw - item_pos_and_size_y - item_pos_and_size_h;
				childItemView.m_mmy = item_pos_and_size_x;

				childItemView.renderContent();
				childItemView.updateView();
			}
			else
			{
				// Other items turn about their own anchor: the anchor point is mapped as above and
				// 90° is added to the rotation, so the box swings into place with its size
				// unchanged. Example: page 40×30, anchor (5,10) becomes (20,5).
				childItemView.m_mmx = pageView.m_mmw - item_pos_and_size_y; //page w after rotate is the page h before rotate
				childItemView.m_mmy = item_pos_and_size_x;
				// The sum is rounded to a whole degree and reduced modulo 360, so 270 becomes 0;
				// Java's % keeps the sign, so a rotation of −100 becomes −10.
				childItemView.m_rotation = (int) Math.round(childItemView.m_rotation + 90.0) % 360;
				childItemView.updateView();
			}
		}
	}

	/**
	 * Moves each view so its rotated bounding rect lines up with the reference view's bounding
	 * rect on the requested edges or centres. The reference itself, when it is in the list, gets a
	 * zero shift, and locked views are moved as well.
	 */
	public static void alignItemViewsToReferenceItemView(List<DSItemView> itemViews, DSItemView reference_itemView, int alignment)
	{
		// Degrees become radians here because caculateBoundingRectByPosSizeAngle works in radians.
		DSMathUtils.QRectF reference_boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(reference_itemView.m_mmx, reference_itemView.m_mmy, reference_itemView.m_mmw, reference_itemView.m_mmh, reference_itemView.m_rotation * (Math.PI / 180));

		for (DSItemView itemView : itemViews)
		{
			double x = itemView.m_mmx;
			double y = itemView.m_mmy;
			DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(x, y, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
			double delta_x = 0.0;
			double delta_y = 0.0;

			// Only the horizontal bits of alignment are tested here; a value with none of the
			// three horizontal flags leaves delta_x at 0, so one call can align on one axis, the
			// other, or both.
			switch (alignment & DSAlignment.AlignHorizontal_Mask)
			{
				case DSAlignment.AlignLeft:
				{
					delta_x = reference_boundingRect.left() - boundingRect.left();
				}
				break;
				case DSAlignment.AlignHCenter:
				{
					// Example: reference left 10 width 40, item left 5 width 10: delta_x = 10 +
					// (40 − 10) / 2 − 5 = 20, so the item's rect spans 25..35 and both centres sit
					// at 30.
					delta_x = reference_boundingRect.left() + (reference_boundingRect.width() - boundingRect.width()) / 2 - boundingRect.left(); //item_new_center_x - item_orig_center_x
				}
				break;
				case DSAlignment.AlignRight:
				{
					// Example: reference left 10 width 40, item left 5 width 10: delta_x = 10 + 40
					// − 10 − 5 = 35, putting the item's right edge at 50 like the reference's.
					delta_x = reference_boundingRect.left() + reference_boundingRect.width() - boundingRect.width() - boundingRect.left();
				}
				break;
			}

			switch (alignment & DSAlignment.AlignVertical_Mask)
			{
				case DSAlignment.AlignTop:
				{
					delta_y = reference_boundingRect.top() - boundingRect.top();
				}
				break;
				case DSAlignment.AlignVCenter:
				{
					delta_y = reference_boundingRect.top() + (reference_boundingRect.height() - boundingRect.height()) / 2 - boundingRect.top();
				}
				break;
				case DSAlignment.AlignBottom:
				{
					delta_y = reference_boundingRect.top()+reference_boundingRect.height() - boundingRect.height() - boundingRect.top();
				}
				break;
			}
			// The shift found on bounding rects is added to the anchor; translating a rotated box
			// moves its bounding rect by the same amount, so the rect ends exactly where computed.
			itemView.m_mmx = x + delta_x;
			itemView.m_mmy = y + delta_y;
			itemView.updateView();
		}
	}

	/**
	 * Aligns a group to one of its own members: for each axis a reference is picked from the group
	 * (leftmost, widest or rightmost; topmost, tallest or bottommost), then
	 * alignItemViewsToReferenceItemView moves the others on that axis only.
	 */
	public static void alignItemViewsAuto(List<DSItemView> itemViews, int alignment)
	{
		// With fewer than two views there is nothing to align against, so the call does nothing.
		if (itemViews.size() < 2)
		{
			return;
		}
		// The search starts at the first view and the comparisons below are strict, so on ties the
		// earliest view in the list stays the reference.
		DSItemView reference_itemView = itemViews.get(0);
		DSMathUtils.QRectF reference_boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(reference_itemView.m_mmx, reference_itemView.m_mmy, reference_itemView.m_mmw, reference_itemView.m_mmh, reference_itemView.m_rotation * (Math.PI / 180));

		switch (alignment & DSAlignment.AlignHorizontal_Mask)
		{
			case DSAlignment.AlignLeft:
			{
				for (DSItemView itemView : itemViews)
				{
					DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
					if (boundingRect.left() < reference_boundingRect.left())
					{
						reference_boundingRect = boundingRect; //one select item is reference item
						reference_itemView = itemView;
					}
				}
				alignItemViewsToReferenceItemView(itemViews, reference_itemView, DSAlignment.AlignLeft);
			}
			break;
			case DSAlignment.AlignHCenter:
			{
				for (DSItemView itemView : itemViews)
				{
					DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
					// Centring uses the widest rect, so after centring no view sticks out beyond
					// the reference's span.
					if (boundingRect.width() > reference_boundingRect.width())
					{
						reference_boundingRect = boundingRect; //one select item is reference item
						reference_itemView = itemView;
					}
				}
				alignItemViewsToReferenceItemView(itemViews, reference_itemView, DSAlignment.AlignHCenter);
			}
			break;
			case DSAlignment.AlignRight:
			{
				for (DSItemView itemView : itemViews)
				{
					DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
					if (boundingRect.right() > reference_boundingRect.right())
					{
						reference_boundingRect = boundingRect; //one select item is reference item
						reference_itemView = itemView;
					}
				}
				alignItemViewsToReferenceItemView(itemViews, reference_itemView, DSAlignment.AlignRight);
			}
			break;
		}

		// The vertical pass runs after the horizontal one has moved the views, and its search
		// starts from whichever view and rect the horizontal pass left as reference.
		switch (alignment & DSAlignment.AlignVertical_Mask)
		{
			case DSAlignment.AlignTop:
			{
				for (DSItemView itemView : itemViews)
				{
					DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
					if (boundingRect.top() < reference_boundingRect.top())
					{
						reference_boundingRect = boundingRect; //one select item is reference item
						reference_itemView = itemView;
					}
				}
				alignItemViewsToReferenceItemView(itemViews, reference_itemView, DSAlignment.AlignTop);
			}
			break;
			case DSAlignment.AlignVCenter:
			{
				for (DSItemView itemView : itemViews)
				{
					DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
					if (boundingRect.height() > reference_boundingRect.height())
					{
						reference_boundingRect = boundingRect; //one select item is reference item
						reference_itemView = itemView;
					}
				}
				alignItemViewsToReferenceItemView(itemViews, reference_itemView, DSAlignment.AlignVCenter);
			}
			break;
			case DSAlignment.AlignBottom:
			{
				for (DSItemView itemView : itemViews)
				{
					DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
					if (boundingRect.bottom() > reference_boundingRect.bottom())
					{
						reference_boundingRect = boundingRect; //one select item is reference item
						reference_itemView = itemView;
					}
				}
				alignItemViewsToReferenceItemView(itemViews, reference_itemView, DSAlignment.AlignBottom);
			}
			break;
		}
	}

	/**
	 * Unions the rotated bounding rects of all views; an empty list returns a zero-size rect at
	 * (0,0).
	 */
	public static DSMathUtils.QRectF getItemViewsBoundingRect(List<DSItemView> itemViews)
	{
		//caculate all elems bounding rect.
		DSMathUtils.QRectF boundingRect = new DSMathUtils.QRectF();
		boolean bFirst = true;
		for (DSItemView itemView : itemViews)
		{
			DSMathUtils.QRectF each_boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));

			// The first rect is taken as is; it is a fresh object from
			// caculateBoundingRectByPosSizeAngle, so widening it below changes no item.
			if (bFirst == true)
			{
				bFirst = false;
				boundingRect = each_boundingRect;
			}
			else
			{
				// setLeft and setTop move one edge while keeping the opposite one, so the rect
				// only grows. Example: rects spanning 0..10 and −5..3 give left −5 and right 10.
				if (each_boundingRect.left() < boundingRect.left())
				{
					boundingRect.setLeft(each_boundingRect.left());
				}
				if (each_boundingRect.right() > boundingRect.right())
				{
					boundingRect.setRight(each_boundingRect.right());
				}
				if (each_boundingRect.top() < boundingRect.top())
				{
					boundingRect.setTop(each_boundingRect.top());
				}
				if (each_boundingRect.bottom() > boundingRect.bottom())
				{
					boundingRect.setBottom(each_boundingRect.bottom());
				}
			}
		}
		return boundingRect;
	}
	/**
	 * One-view form: wraps the view in a list, so the result is that view's own rotated bounding
	 * rect.
	 */
	public static DSMathUtils.QRectF getItemViewsBoundingRect(DSItemView itemView)
	{
		List<DSItemView> itemViews = new ArrayList<DSItemView>();
		itemViews.add(itemView);
		return getItemViewsBoundingRect(itemViews);
	}
	/**
	 * Moves the views as one group so their combined bounding rect sits at the page's left, centre
	 * or right and top, centre or bottom, keeping the spacing between them. An axis with no flag
	 * set is left unchanged.
	 */
	public static void layoutPageViewChildItemViews(DSPageView pageView, List<DSItemView> itemViews, int alignment)
	{
		double delta_x = 0.0;
		double delta_y = 0.0;

		double reference_pageView_w = pageView.m_mmw;
		double reference_pageView_h = pageView.m_mmh;

		DSMathUtils.QRectF boundingRect = getItemViewsBoundingRect(itemViews);

		switch (alignment & DSAlignment.AlignHorizontal_Mask)
		{
			case DSAlignment.AlignLeft:
			{
				delta_x = 0.0 - boundingRect.left();
			}
			break;
			case DSAlignment.AlignHCenter:
			{
				// Example: page 60 mm wide, group left 12 width 20: delta_x = (60 − 20) / 2 − 12 =
				// 8, so the group ends up spanning 20..40.
				delta_x = (reference_pageView_w - boundingRect.width()) / 2 - boundingRect.left();
			}
			break;
			case DSAlignment.AlignRight:
			{
				delta_x = reference_pageView_w - boundingRect.width() - boundingRect.left();
			}
			break;
		}

		switch (alignment & DSAlignment.AlignVertical_Mask)
		{
			case DSAlignment.AlignTop:
			{
				delta_y = 0.0 - boundingRect.top();
			}
			break;
			case DSAlignment.AlignVCenter:
			{
				delta_y = (reference_pageView_h - boundingRect.height()) / 2 - boundingRect.top();
			}
			break;
			case DSAlignment.AlignBottom:
			{
				delta_y = reference_pageView_h - boundingRect.height() - boundingRect.top();
			}
			break;
		}

		// moveItemViews is used, so locked views move with the rest and no page-edge clamp is
		// applied.
		moveItemViews(itemViews, delta_x, delta_y);
	}

	/**
	 * Spreads views evenly along one or both axes: the views are sorted by the chosen key, the
	 * total spread is split into equal steps, and each view between the ends is shifted onto its
	 * step. The first and last views in sorted order stay where they are.
	 */
	public static void distributeItemViewsAuto(List<DSItemView> itemViews, int alignment)
	{
		// Even spacing needs at least one view between two fixed ends, so lists of fewer than
		// three are left untouched.
		if (itemViews.size() < 3)
		{
			return;
		}
		// Sorting works on a copy, so the caller's list keeps its order.
		List<DSItemView> sort_itemViews = new ArrayList<DSItemView>();
		sort_itemViews.addAll(itemViews);

		// The horizontal and vertical masks are tested separately, so one call can distribute on
		// both axes in turn.
		if ((alignment & DSDistribute.DistributeHorizontal_Mask) != 0)
		{
			//sort itemViews sort array
			for (int i = 0; i < sort_itemViews.size() - 1; i++)
			{
				// A bubble sort; each comparison recomputes both rotated bounding rects from the
				// views' current positions, so the sort needs no key table but costs O(n²) rect
				// computations.
				for (int j = 0; j < sort_itemViews.size() - 1 - i; j++)
				{
					DSItemView o1 = sort_itemViews.get(j);
					DSItemView o2 = sort_itemViews.get(j + 1);
					DSMathUtils.QRectF boundingRect1 = DSMathUtils.caculateBoundingRectByPosSizeAngle(o1.m_mmx, o1.m_mmy, o1.m_mmw, o1.m_mmh, o1.m_rotation * (Math.PI / 180));
					DSMathUtils.QRectF boundingRect2 = DSMathUtils.caculateBoundingRectByPosSizeAngle(o2.m_mmx, o2.m_mmy, o2.m_mmw, o2.m_mmh, o2.m_rotation * (Math.PI / 180));

					boolean bChange = false;
					switch (alignment & DSDistribute.DistributeHorizontal_Mask)
					{
						case DSDistribute.DistributeLeft: //left edges
						{
							if (boundingRect1.left() > boundingRect2.left())
							{
								bChange = true;
							}
						}
						break;
						case DSDistribute.DistributeHCenter: //centers
						{
							if (boundingRect1.left() + boundingRect1.width() / 2 > boundingRect2.left() + boundingRect2.width() / 2)
							{
								bChange = true;
							}
						}
						break;
						case DSDistribute.DistributeRight: //right edges
						{
							if (boundingRect1.right() > boundingRect2.right())
							{
								bChange = true;
							}
						}
						break;
						case DSDistribute.DistributeHJustify: //gaps between items
						{
							// For gap spacing, the first bubble pass compares right edges,
							// carrying the view whose rect reaches furthest right into the last
							// slot; later passes compare left edges and never touch that slot, so
							// the other views end ordered by left edge before it.
							if (i == 0)
							{
								if (boundingRect1.right() > boundingRect2.right())
								{
									bChange = true;
								}
							}
							else if (boundingRect1.left() > boundingRect2.left())
							{
								bChange = true;
							}
						}
						break;
					}
					if (bChange == true)
					{
						sort_itemViews.set(j, o2);
						sort_itemViews.set(j + 1, o1);
					}
				}
			}

			// Rects are computed once after sorting and kept here; the move loop writes shifted
			// rects back so later steps measure from the new positions.
			List<DSMathUtils.QRectF> sort_boundingRects = new ArrayList<DSMathUtils.QRectF>();
			for (DSItemView itemView : sort_itemViews)
			{
				DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
				sort_boundingRects.add(boundingRect);
			}
			double total_space = 0.0;
			// For edges and centres the sum telescopes to last key minus first key; for gap
			// spacing it is the sum of the gaps between neighbours, which goes negative where
			// views overlap.
			for (int i = 0; i < sort_boundingRects.size() - 1; i++)
			{
				DSMathUtils.QRectF boundingRect1 = sort_boundingRects.get(i);
				DSMathUtils.QRectF boundingRect2 = sort_boundingRects.get(i + 1);
				switch (alignment & DSDistribute.DistributeHorizontal_Mask)
				{
					case DSDistribute.DistributeLeft: //left edges
					{
						total_space += boundingRect2.left() - boundingRect1.left();
					}
					break;
					case DSDistribute.DistributeHCenter: //centers
					{
						total_space += (boundingRect2.left() + boundingRect2.width() / 2) - (boundingRect1.left() + boundingRect1.width() / 2);
					}
					break;
					case DSDistribute.DistributeRight: //right edges
					{
						total_space += boundingRect2.right() - boundingRect1.right();
					}
					break;
					case DSDistribute.DistributeHJustify: //gaps between items
					{
						total_space += boundingRect2.left() - boundingRect1.right();
					}
					break;
				}
			}
			// Example with left edges: lefts 0, 10, 40 give total 40 and unit_space 40 / 2 = 20.
			double unit_space = total_space / (sort_boundingRects.size() - 1);

			// The loop stops before size − 2, so only views 1 .. n − 2 move, and each step
			// measures from the previous view's already shifted rect. Example with lefts 0, 10,
			// 40: view 1 moves by 20 − (10 − 0) = 10 and lands at 20.
			for (int i = 0; i < sort_boundingRects.size() - 2; i++)
			{
				DSMathUtils.QRectF boundingRect1 = sort_boundingRects.get(i);
				DSMathUtils.QRectF boundingRect2 = sort_boundingRects.get(i + 1);

				double distribute_space = 0.0;
				switch (alignment & DSDistribute.DistributeHorizontal_Mask)
				{
					case DSDistribute.DistributeLeft: //left edges
					{
						distribute_space = unit_space - ((boundingRect2.left()) - (boundingRect1.left()));
					}
					break;
					case DSDistribute.DistributeHCenter: //centers
					{
						distribute_space = unit_space - (((boundingRect2.left() + boundingRect2.width() / 2)) - ((boundingRect1.left() + boundingRect1.width() / 2)));
					}
					break;
					case DSDistribute.DistributeRight: //right edges
					{
						distribute_space = unit_space - (((boundingRect2.right())) - ((boundingRect1.right())));
					}
					break;
					case DSDistribute.DistributeHJustify: //gaps between items
					{
						// Example with gaps: rects 0..10, 12..20 and 50..60 give gaps 2 + 30 = 32
						// and unit 16; the middle view moves by 16 − (12 − 10) = 14 to 26..34,
						// leaving a gap of 16 on each side.
						distribute_space = unit_space - ((boundingRect2.left()) - (boundingRect1.right()));
					}
					break;
				}
				// Translating a rotated box moves its bounding rect by the same amount as its
				// anchor, so the cached rect and m_mmx are shifted together.
				boundingRect2.moveTo(boundingRect2.x + distribute_space, boundingRect2.y);
				sort_boundingRects.set(i + 1, boundingRect2);
				DSItemView itemView2 = sort_itemViews.get(i + 1);
				itemView2.m_mmx += distribute_space;
				itemView2.updateView();
			}
		}

		// The vertical pass sorts the same copy again starting from whatever order the horizontal
		// pass left, and its keys come from fresh rects; horizontal moves do not change the
		// vertical keys.
		if ((alignment & DSDistribute.DistributeVertical_Mask) != 0)
		{
			//sort itemViews sort array
			for (int i = 0; i < sort_itemViews.size() - 1; i++)
			{
				for (int j = 0; j < sort_itemViews.size() - 1 - i; j++)
				{
					DSItemView o1 = sort_itemViews.get(j);
					DSItemView o2 = sort_itemViews.get(j + 1);
					DSMathUtils.QRectF boundingRect1 = DSMathUtils.caculateBoundingRectByPosSizeAngle(o1.m_mmx, o1.m_mmy, o1.m_mmw, o1.m_mmh, o1.m_rotation * (Math.PI / 180));
					DSMathUtils.QRectF boundingRect2 = DSMathUtils.caculateBoundingRectByPosSizeAngle(o2.m_mmx, o2.m_mmy, o2.m_mmw, o2.m_mmh, o2.m_rotation * (Math.PI / 180));

					boolean bChange = false;
					switch (alignment & DSDistribute.DistributeVertical_Mask)
					{
						case DSDistribute.DistributeTop: //top edges
						{
							if (boundingRect1.top() > boundingRect2.top())
							{
								bChange = true;
							}
						}
						break;
						case DSDistribute.DistributeVCenter: //centers
						{
							double boundingRect1_center_y = boundingRect1.top() + boundingRect1.height() / 2;
							double boundingRect2_center_y = boundingRect2.top() + boundingRect2.height() / 2;
							if (boundingRect1_center_y > boundingRect2_center_y)
							{
								bChange = true;
							}
						}
						break;
						case DSDistribute.DistributeBottom: //bottom edges
						{
							if (boundingRect1.bottom() > boundingRect2.bottom())
							{
								bChange = true;
							}
						}
						break;
						case DSDistribute.DistributeVJustify: //gaps between items
						{
							if (i == 0)
							{
								if (boundingRect1.bottom() > boundingRect2.bottom())
								{
									bChange = true;
								}
							}
							else if (boundingRect1.top() > boundingRect2.top())
							{
								bChange = true;
							}
						}
						break;
					}
					if (bChange == true)
					{
						//swap objects position
						sort_itemViews.set(j, o2);
						sort_itemViews.set(j + 1, o1);
					}
				}
			}
		
			List<DSMathUtils.QRectF> sort_boundingRects = new ArrayList<DSMathUtils.QRectF>();
			for (DSItemView itemView : sort_itemViews)
			{
				DSMathUtils.QRectF boundingRect = DSMathUtils.caculateBoundingRectByPosSizeAngle(itemView.m_mmx, itemView.m_mmy, itemView.m_mmw, itemView.m_mmh, itemView.m_rotation * (Math.PI / 180));
				sort_boundingRects.add(boundingRect);
			}
			double total_space = 0.0;
			for (int i = 0; i < sort_boundingRects.size() - 1; i++)
			{
				DSMathUtils.QRectF boundingRect1 = sort_boundingRects.get(i);
				DSMathUtils.QRectF boundingRect2 = sort_boundingRects.get(i + 1);
				switch (alignment & DSDistribute.DistributeVertical_Mask)
				{
					case DSDistribute.DistributeTop: //top edges
					{
						total_space += boundingRect2.top() - boundingRect1.top();
					}
					break;
					case DSDistribute.DistributeVCenter: //centers
					{
						total_space += (boundingRect2.top() + boundingRect2.height() / 2) - (boundingRect1.top() + boundingRect1.height() / 2);
					}
					break;
					case DSDistribute.DistributeBottom: //bottom edges
					{
						total_space += boundingRect2.bottom() - boundingRect1.bottom();
					}
					break;
					case DSDistribute.DistributeVJustify: //gaps between items
					{
						total_space += boundingRect2.top() - boundingRect1.bottom();
					}
					break;
				}
			}

			// Example with bottom edges: bottoms 5, 12, 30 give total 25 and unit 12.5, so the
			// middle view moves by 12.5 − 7 = 5.5 to a bottom of 17.5.
			double unit_space = total_space / (sort_boundingRects.size() - 1);
			for (int i = 0; i < sort_boundingRects.size() - 2; i++)
			{
				DSMathUtils.QRectF boundingRect1 = sort_boundingRects.get(i);
				DSMathUtils.QRectF boundingRect2 = sort_boundingRects.get(i + 1);

				double distribute_space = 0.0;
				switch (alignment & DSDistribute.DistributeVertical_Mask)
				{
					case DSDistribute.DistributeTop: //top edges
					{
						distribute_space = unit_space - ((boundingRect2.top()) - (boundingRect1.top()));
					}
					break;
					case DSDistribute.DistributeVCenter: //centers
					{
						distribute_space = unit_space - (((boundingRect2.top() + boundingRect2.height() / 2)) - ((boundingRect1.top() + boundingRect1.height() / 2)));
					}
					break;
					case DSDistribute.DistributeBottom: //bottom edges
					{
						distribute_space = unit_space - (((boundingRect2.bottom())) - ((boundingRect1.bottom())));
					}
					break;
					case DSDistribute.DistributeVJustify: //gaps between items
					{
						distribute_space = unit_space - ((boundingRect2.top()) - (boundingRect1.bottom()));
					}
					break;
				}
				boundingRect2.moveTo(boundingRect2.x, boundingRect2.y + distribute_space);
				sort_boundingRects.set(i + 1, boundingRect2);
				DSItemView itemView2 = sort_itemViews.get(i + 1);
				itemView2.m_mmy += distribute_space;
				itemView2.updateView();
			}
		}
	}

	/**
	 * Null in gives null out; otherwise the item's own duplicate() decides what is copied.
	 */
	public static DSItemData duplicateItemData(DSItemData src_itemData)
	{
		if (src_itemData == null)
		{
			return null;
		}
		return src_itemData.duplicate();
	}

	public static DSItemView duplicateItemView(DSItemView src_itemView)
	{
		if (src_itemView == null)
		{
			return null;
		}
		return src_itemView.duplicate();
	}

	/**
	 * The result has one entry per source view in the same order, with null where a source was
	 * null.
	 */
	public static List<DSItemView> duplicateItemViews(List<DSItemView> src_itemViews)
	{
		List<DSItemView> target_itemViews = new ArrayList<DSItemView>();
		for (DSItemView src_itemView : src_itemViews)
		{
			DSItemView target_itemView = duplicateItemView(src_itemView);
			target_itemViews.add(target_itemView);
		}
		return target_itemViews;
	}

	/**
	 * Copies the view, renders its content and refreshes it before adding it to the page. A null
	 * source returns null and leaves the page unchanged.
	 */
	public static DSItemView pasteItemViewToPageView(DSPageView target_pageView, DSItemView itemView)
	{
		DSItemView target_itemView = duplicateItemView(itemView);
		if (target_itemView != null)
		{
			target_itemView.renderContent();
			target_itemView.updateView();
			target_pageView.addChildItemView(target_itemView);
		}
		return target_itemView;
	}

	/**
	 * Pastes in list order, so later copies are added after earlier ones; the returned list
	 * matches the input by index and holds null where a source was null.
	 */
	public static List<DSItemView> pasteItemViewsToPageView(DSPageView target_pageView, List<DSItemView> itemViews)
	{
		List<DSItemView> target_itemViews = new ArrayList<DSItemView>();
		for (DSItemView itemView : itemViews)
		{
			DSItemView target_itemView = pasteItemViewToPageView(target_pageView, itemView);
			target_itemViews.add(target_itemView);
		}
		return target_itemViews;
	}

	public static void removePageViewChildItemView(DSPageView pageView, DSItemView childItemView)
	{
		pageView.removeChildItemView(childItemView);
	}

	public static void removePageViewChildItemViews(DSPageView pageView, List<DSItemView> childItemViews)
	{
		for (DSItemView childItemView : childItemViews)
		{
			removePageViewChildItemView(pageView, childItemView);
		}
	}

	/**
	 * Writes and refreshes only the views whose lock flag changes; updateView lets each changed
	 * view redraw with its new lock state.
	 */
	public static void setItemViewsLocked(List<DSItemView> itemViews, boolean bLocked)
	{
		for (DSItemView itemView : itemViews)
		{
			if (itemView.m_locked != bLocked)
			{
				itemView.m_locked = bLocked;
				itemView.updateView();
			}
		}
	}

	/**
	 * bringChildToFront is applied in list order, so the last view in the list ends on top and the
	 * moved views stack in list order rather than in their previous child order.
	 */
	public static void moveItemViewsToPageViewTop(DSPageView pageView, List<DSItemView> itemViews)
	{
		for(int i = 0; i < itemViews.size(); i ++)
		{
			DSItemView itemView =itemViews.get(i);
			pageView.bringChildToFront(itemView);
		}
		
		// Before KitKat, bringChildToFront does not relayout and redraw the parent by itself, so
		// both are requested here.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)  
		{
			pageView.requestLayout();
			pageView.invalidate();
		}
	}

	/**
	 * Sends the listed views below the others by bringing every other item view to the front in
	 * its current order; the listed views keep their relative order beneath, and the others keep
	 * theirs above.
	 */
	public static void moveItemViewsToPageViewBottom(DSPageView pageView, List<DSItemView> itemViews)
	{
		List<DSItemView> all_itemViews = getPageViewAllChildItemViews(pageView);
		for(int i = 0; i < all_itemViews.size(); i ++)
		{
			DSItemView itemView = all_itemViews.get(i);
			if(itemViews.contains(itemView) == false)
			{
				pageView.bringChildToFront(itemView);//move to top
			}
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			pageView.requestLayout();
			pageView.invalidate();
		}
	}

	/**
	 * Stores a line as a rotated box: width is the start-to-end length, height the thickness,
	 * rotation the direction from start to end, and the anchor is the box's top-left corner, half
	 * a thickness to one side of the start point so that the box is centred on the line.
	 */
	public static void setLine_StartPos_EndPos_Thickness(DSItemLine itemLine, double start_x, double start_y, double end_x, double end_y, double line_thickness)
	{
		double length = Math.sqrt(Math.pow(end_x - start_x, 2) + Math.pow(end_y - start_y, 2));
		double start_to_end_degree = DSMathUtils.degreeOf2Point(new DSMathUtils.QPointF(start_x, start_y), new DSMathUtils.QPointF(end_x, end_y));
		// Example: start (10,20), end (30,20), thickness 2: degree 0, length 20, anchor (10,19),
		// so the box spans y 19..21. For a line running straight down the degree is 90 and the
		// anchor is (11,20).
		double x = start_x + (line_thickness / 2) * Math.sin(start_to_end_degree * Math.PI / 180);
		double y = start_y - (line_thickness / 2) * Math.cos(start_to_end_degree * Math.PI / 180);

		itemLine.m_mmx = x;
		itemLine.m_mmy = y;
		itemLine.m_mmw = length;
		itemLine.m_mmh = line_thickness;
		itemLine.m_rotation = start_to_end_degree;
	}

	/**
	 * Same placement as the DSItemLine overload, but the offset uses the thickness plus padding on
	 * both sides, and length and thickness go to m_mmLineLength and m_mmLineThickness instead of
	 * m_mmw and m_mmh.
	 */
	public static void setLine_StartPos_EndPos_Thickness(DSItemLineV1 itemLine, double start_x, double start_y, double end_x, double end_y, double line_thickness)
	{
		double length = Math.sqrt(Math.pow(end_x - start_x, 2) + Math.pow(end_y - start_y, 2));
		double start_to_end_degree = DSMathUtils.degreeOf2Point(new DSMathUtils.QPointF(start_x, start_y), new DSMathUtils.QPointF(end_x, end_y));
		// Example: thickness 2, padding 1, degree 0: offset (2 + 2) / 2 = 2, so the anchor sits 2
		// mm above the start point.
		double x = start_x + (line_thickness + itemLine.m_mmLinePadding * 2) / 2 * Math.sin(Math.PI * start_to_end_degree / 180);
		double y = start_y - (line_thickness + itemLine.m_mmLinePadding * 2) / 2 * Math.cos(Math.PI * start_to_end_degree / 180);

		itemLine.m_mmx = x;
		itemLine.m_mmy = y;
		itemLine.m_mmLineLength = length;
		itemLine.m_mmLineThickness = line_thickness;
		itemLine.m_rotation = start_to_end_degree;
	}

	/**
	 * Builds the end point from a length and an angle, then calls the start/end setter, so the
	 * stored rotation is the given degree as returned by degreeOf2Point, in −180..180, or 0 when
	 * length is 0.
	 */
	public static void setLine_StartPos_Length_Thickness_Degree(DSItemLine itemLine, double start_x, double start_y, double length, double thickness, double degree)
	{
		// With y pointing down, 90° gives an end point below the start, matching degreeOf2Point.
		double end_x = start_x + length * Math.cos(Math.PI * degree / 180);
		double end_y = start_y + length * Math.sin(Math.PI * degree / 180);
		setLine_StartPos_EndPos_Thickness(itemLine, start_x, start_y, end_x, end_y, thickness);
	}

	public static void setLine_StartPos_Length_Thickness_Degree(DSItemLineV1 itemLine, double start_x, double start_y, double length, double thickness, double degree)
	{
		double end_x = start_x + length * Math.cos(Math.PI * degree / 180);
		double end_y = start_y + length * Math.sin(Math.PI * degree / 180);
		setLine_StartPos_EndPos_Thickness(itemLine, start_x, start_y, end_x, end_y, thickness);
	}

	/**
	 * Mirror of the start-based form: the start is found by stepping back the length along the
	 * angle, then the line is set from start to end.
	 */
	public static void setLine_EndPos_Length_Thickness_Degree(DSItemLine itemLine, double end_x, double end_y, double length, double thickness, double degree)
	{
		double start_x = end_x - length * Math.cos(Math.PI * degree / 180);
		double start_y = end_y - length * Math.sin(Math.PI * degree / 180);
		setLine_StartPos_EndPos_Thickness(itemLine, start_x, start_y, end_x, end_y, thickness);
	}

	public static void setLine_EndPos_Length_Thickness_Degree(DSItemLineV1 itemLine, double end_x, double end_y, double length, double thickness, double degree)
	{
		double start_x = end_x - length * Math.cos(Math.PI * degree / 180);
		double start_y = end_y - length * Math.sin(Math.PI * degree / 180);
		setLine_StartPos_EndPos_Thickness(itemLine, start_x, start_y, end_x, end_y, thickness);
	}

	/**
	 * Inverse of setLine_StartPos_EndPos_Thickness for DSItemLine: steps back from the anchor
	 * across half the thickness to recover the start, then goes the length along the rotation for
	 * the end. Results are written into the two given points, which must not be null.
	 */
	public static void getLine_StartPos_EndPos(DSItemLine itemLine, DSMathUtils.QPointF line_start, DSMathUtils.QPointF line_end)
	{
		// Example: anchor (10,19), height 2, rotation 0, width 20 give start (10,20) and end
		// (30,20), the points the setter example began with.
		double old_start_x = itemLine.m_mmx - (itemLine.m_mmh / 2) * Math.sin(Math.PI * itemLine.m_rotation / 180);
		double old_start_y = itemLine.m_mmy + (itemLine.m_mmh / 2) * Math.cos(Math.PI * itemLine.m_rotation / 180);

		double old_end_x = old_start_x + itemLine.m_mmw * Math.cos(Math.PI * itemLine.m_rotation / 180);
		double old_end_y = old_start_y + itemLine.m_mmw * Math.sin(Math.PI * itemLine.m_rotation / 180);

		line_start.x = old_start_x;
		line_start.y = old_start_y;
		line_end.x = old_end_x;
		line_end.y = old_end_y;
	}

	/**
	 * Applies the same inversion as the DSItemLine overload to this item's m_mmx, m_mmy, m_mmw,
	 * m_mmh and m_rotation.
	 */
	public static void getLine_StartPos_EndPos(DSItemLineV1 itemLine, DSMathUtils.QPointF line_start, DSMathUtils.QPointF line_end)
	{
		double old_start_x = itemLine.m_mmx - (itemLine.m_mmh / 2) * Math.sin(Math.PI * itemLine.m_rotation / 180);
		double old_start_y = itemLine.m_mmy + (itemLine.m_mmh / 2) * Math.cos(Math.PI * itemLine.m_rotation / 180);

		double old_end_x = old_start_x + itemLine.m_mmw * Math.cos(Math.PI * itemLine.m_rotation / 180);
		double old_end_y = old_start_y + itemLine.m_mmw * Math.sin(Math.PI * itemLine.m_rotation / 180);

		line_start.x = old_start_x;
		line_start.y = old_start_y;
		line_end.x = old_end_x;
		line_end.y = old_end_y;
	}
	/**
	 * The older line type keeps its length in the box width and its thickness in the box height,
	 * while the V1 type has dedicated fields.
	 */
	public static double getLine_Length(DSItemLine itemLine)
	{
		return itemLine.m_mmw;
	}
	public static double getLine_Length(DSItemLineV1 itemLine)
	{
		return itemLine.m_mmLineLength;
	}
	public static double getLine_Thickness(DSItemLine itemLine)
	{
		return itemLine.m_mmh;
	}
	public static double getLine_Thickness(DSItemLineV1 itemLine)
	{
		return itemLine.m_mmLineThickness;
	}

	/**
	 * Renders the page into a new ARGB bitmap at zoom times the page's dpi, filled white, with
	 * each item drawing itself at its own offset and rotation. Any Throwable, including running
	 * out of memory, is caught: a failed allocation returns null, while a failure during drawing
	 * returns the partly drawn bitmap.
	 */
	public static Bitmap getPageViewPreviewBitmap(DSPageView pageView, double zoom)
	{
		Bitmap bitmap = null;
		try
		{
			// Example: a 50 × 30 mm page at 203 dpi and zoom 1 gives 50 / 25.4 × 203 ≈ 399.6 → 400
			// px by 30 / 25.4 × 203 ≈ 239.8 → 240 px. A size that rounds to 0 makes createBitmap
			// throw, so null comes back.
			bitmap = Bitmap.createBitmap((int) Math.round((pageView.m_mmw / 25.4) * pageView.m_dpi * zoom), (int) Math.round((pageView.m_mmh / 25.4) * pageView.m_dpi * zoom), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0xFFFFFFFF);

			List<DSItemView> childItemViews = getPageViewAllChildItemViews(pageView);
			for (DSItemView itemView : childItemViews)
			{
				// Offsets use each item's own m_dpi rather than the page's; they match the page
				// size only when both hold the same value.
				double delta_x = (itemView.m_mmx / 25.4) * itemView.m_dpi * zoom;
				double delta_y = (itemView.m_mmy / 25.4) * itemView.m_dpi * zoom;
				itemView.drawContent(canvas, delta_x, delta_y, itemView.m_rotation, zoom);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Picks the largest zoom at which the page fits inside zoom_to_w × zoom_to_h while keeping its
	 * aspect ratio. Example: page 400 × 300 px, target 200 × 200: zoom_x 0.5, zoom_y ≈ 0.667, so
	 * zoom 0.5 and a 200 × 150 bitmap.
	 */
	public static Bitmap getPageViewPreviewBitmap(DSPageView pageView, int zoom_to_w, int zoom_to_h)
	{
		Bitmap bitmap = null;
		try
		{
			//View bitmap w,h
			long pageW = Math.round((pageView.m_mmw / 25.4) * pageView.m_dpi);
			double zoom_x = zoom_to_w / (double) pageW;
			long pageH = Math.round((pageView.m_mmh / 25.4) * pageView.m_dpi);
			double zoom_y = zoom_to_h / (double) pageH;
			double zoom = Math.min(zoom_x, zoom_y);
			bitmap = getPageViewPreviewBitmap(pageView, zoom);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Places the two resize handles at the midpoints of the item's right and bottom edges, turned
	 * with the item: each midpoint is rotated about the anchor, converted to pixels with dpi and
	 * m_scale, and offset by half the handle's size so the handle is centred on it.
	 */
	public static void updateItemViewStretchButton(DSItemView itemView, View rightBtn, View bottomBtn)
	{
		// View.setRotation exists from Honeycomb on, so on older versions the handles are left as
		// they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			//update button rotation and position
			//right button sits at the middle of the right edge
			DSMathUtils.QPointF new_point1 = DSMathUtils.moveAngle(new DSMathUtils.QPointF(itemView.m_mmx, itemView.m_mmy), new DSMathUtils.QPointF(itemView.m_mmx + itemView.m_mmw, itemView.m_mmy + itemView.m_mmh / 2), itemView.m_rotation * Math.PI / 180);

			//bottom button sits at the middle of the bottom edge
			DSMathUtils.QPointF new_point2 = DSMathUtils.moveAngle(new DSMathUtils.QPointF(itemView.m_mmx, itemView.m_mmy), new DSMathUtils.QPointF(itemView.m_mmx + itemView.m_mmw / 2, itemView.m_mmy + itemView.m_mmh), itemView.m_rotation * Math.PI / 180);

			if (rightBtn != null)
			{
				rightBtn.setRotation((float) itemView.m_rotation);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightBtn.getLayoutParams();
				// The handle's layout params must be FrameLayout.LayoutParams with width and
				// height in pixels. Example: point x 30 mm, 203 dpi, scale 1, handle 40 px wide:
				// 30 / 25.4 × 203 ≈ 239.8, minus 20 gives 219.8, so leftMargin is 220.
				lp.leftMargin = (int) Math.round((new_point1.x / 25.4) * itemView.m_dpi * itemView.m_scale - lp.width / 2.0);
				lp.topMargin = (int) Math.round((new_point1.y / 25.4) * itemView.m_dpi * itemView.m_scale - lp.height / 2.0);
				rightBtn.setLayoutParams(lp);
				// bringToFront keeps the handle drawn above its sibling views.
				rightBtn.bringToFront();
			}
			if (bottomBtn != null)
			{
				bottomBtn.setRotation((float) itemView.m_rotation);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBtn.getLayoutParams();
				lp.leftMargin = (int) Math.round((new_point2.x / 25.4) * itemView.m_dpi * itemView.m_scale - lp.width / 2.0);
				lp.topMargin = (int) Math.round((new_point2.y / 25.4) * itemView.m_dpi * itemView.m_scale - lp.height / 2.0);
				bottomBtn.setLayoutParams(lp);
				bottomBtn.bringToFront();
			}
		}
	}

	/**
	 * Turns a width drag on a text item into a font size from the fixed table: the target width is
	 * the reference width plus dx, and sizes next to the current one are tried on a duplicate
	 * until its rendered width crosses the target. The real item changes only when the chosen size
	 * differs, and only for grip 0 or 2.
	 */
	private static void autoChangeItemTextFontSizeOnWidthStretched(DSPageView pageView, DSItemText itemText, DSItemText reference_itemText, double dx, int grip)
	{
		if (pageView == null || itemText  == null || reference_itemText  == null)
		{
			return;
		}
		String[] checkFontSizeArray = DSItemTextUtils.fontSizeStringArray;
		int user_selected_font_index = DSItemTextUtils.indexOfFontSizeInFontSizeStringArray(itemText.m_fontSize, checkFontSizeArray);
		if (user_selected_font_index == -1)
		{
			user_selected_font_index = 3; //fall back to index 3 ("24")
		}

		// Candidate sizes are measured on the duplicate, so trying them does not disturb the item
		// on screen.
		DSItemText temp_item = (DSItemText) itemText.duplicate();
		int font_size = itemText.m_fontSize;
		
		// The target comes from the reference width, but the grow-or-shrink choice compares it
		// with the item's current width.
		double fix_w = reference_itemText.m_mmw + dx;
		if (fix_w > itemText.m_mmw)
		{
			// Growing: the first larger size that renders wider than the target is rejected and
			// the size before it kept; if none is wider, the largest table entry is used. Example
			// from 24 with widths 40, 45, 52 mm for 26, 28, 30 and a 50 mm target: 28. At the last
			// table entry the loop does not run and the size stays.
			for (int index = user_selected_font_index + 1; index < checkFontSizeArray.length; index++)
			{
				temp_item.m_fontSize = Integer.parseInt(checkFontSizeArray[index]);
				temp_item.renderContent();
				if (fix_w < temp_item.m_mmw)
				{
					int fix_check_font_index = index - 1;
					font_size = Integer.parseInt(checkFontSizeArray[fix_check_font_index]);
					break;
				}
				else
				{
					if (index == checkFontSizeArray.length - 1)
					{
						font_size = Integer.parseInt(checkFontSizeArray[index]);
						break;
					}
				}
			}
		}
		else
		{
			// Shrinking: takes the first smaller size whose rendering fits the target, or the
			// smallest table entry if none fits. At index 0 the loop does not run and the size
			// stays.
			for (int index = user_selected_font_index - 1; index >= 0; index--)
			{
				temp_item.m_fontSize = Integer.parseInt(checkFontSizeArray[index]);
				temp_item.renderContent();
				if (temp_item.m_mmw <= fix_w || index == 0)
				{
					font_size = Integer.parseInt(checkFontSizeArray[index]);
					break;
				}
			}
		}

		if (itemText.m_fontSize != font_size)
		{
			if (grip == 0)
			{
				itemText.m_fontSize = font_size;
				itemText.renderContent();
					
				itemText.updateView();
			}
			else if (grip == 2)
			{
				temp_item.m_fontSize = font_size;
				temp_item.renderContent();
				// The width change is taken off the anchor along the reference's rotation axis, so
				// the item grows or shrinks on its anchor side while the far edge stays where the
				// reference had it. Example at 0°: reference x 10, width 30, new width 36: x
				// becomes 4 and the right edge stays at 40.
				double delta_w = temp_item.m_mmw - reference_itemText.m_mmw;
				double angle = reference_itemText.m_rotation * Math.PI / 180;
				double item_x = reference_itemText.m_mmx - Math.cos(angle) * delta_w;
				double item_y = reference_itemText.m_mmy - Math.sin(angle) * delta_w;
						
				itemText.m_fontSize = font_size;
				itemText.m_mmx = item_x;
				itemText.m_mmy = item_y;
				itemText.renderContent();
				itemText.updateView();
			}
		}
	}

	/**
	 * Height counterpart of the width routine: the target is the reference height plus dy, the
	 * same table search picks the size by rendered height, and grip 0 or 6 applies it.
	 */
	private static void autoChangeItemTextFontSizeOnHeightStretched(DSPageView pageView, DSItemText itemText, DSItemText reference_itemText, double dy, int grip)
	{
		if (pageView == null || itemText  == null || reference_itemText  == null)
			return;
		String[] checkFontSizeArray = DSItemTextUtils.fontSizeStringArray;
		int user_selected_font_index = DSItemTextUtils.indexOfFontSizeInFontSizeStringArray(itemText.m_fontSize, checkFontSizeArray);
		if (user_selected_font_index == -1)
		{
			user_selected_font_index = 3; //fall back to index 3 ("24")
		}

		DSItemText temp_item = (DSItemText) itemText.duplicate();
		int font_size = itemText.m_fontSize;
		
		double fix_h = reference_itemText.m_mmh + dy;
		if (fix_h > itemText.m_mmh)
		{
			for (int index = user_selected_font_index + 1; index < checkFontSizeArray.length; index++)
			{
				temp_item.m_fontSize = Integer.parseInt(checkFontSizeArray[index]);
				temp_item.renderContent();
				if (fix_h < temp_item.m_mmh)
				{
					int fix_check_font_index = index - 1;
					font_size = Integer.parseInt(checkFontSizeArray[fix_check_font_index]);
					break;
				}
				else
				{
					if (index == checkFontSizeArray.length - 1)
					{
						font_size = Integer.parseInt(checkFontSizeArray[index]);
						break;
					}
				}
			}
		}
		else
		{
			for (int index = user_selected_font_index - 1; index >= 0; index--)
			{
				temp_item.m_fontSize = Integer.parseInt(checkFontSizeArray[index]);
				temp_item.renderContent();
				if (temp_item.m_mmh <= fix_h || index == 0)
				{
					font_size = Integer.parseInt(checkFontSizeArray[index]);
					break;
				}
			}
		}

		if (itemText.m_fontSize != font_size)
		{
			// The height change is taken off the anchor along the item's upward axis (sin, −cos),
			// so the bottom edge stays put. Example at 0°: reference y 20, height 10, new height
			// 14: y becomes 16 and the bottom stays at 30.
			if (grip == 6)
			{
				temp_item.m_fontSize = font_size;
				temp_item.renderContent();
				double delta_h = temp_item.m_mmh - reference_itemText.m_mmh;
				double angle = reference_itemText.m_rotation * Math.PI / 180;
				double item_x = reference_itemText.m_mmx + Math.sin(angle) * delta_h;
				double item_y = reference_itemText.m_mmy - Math.cos(angle) * delta_h;
						
				itemText.m_fontSize = font_size;
				itemText.m_mmx = item_x;
				itemText.m_mmy = item_y;
				itemText.renderContent();
				itemText.updateView();
			}
			else if (grip == 0)
			{
				itemText.m_fontSize = font_size;
				itemText.renderContent();
		
				itemText.updateView();
			}
		}
	}

	/**
	 * Fits a barcode to a width drag by changing its unit width, kept within 1..6, with candidates
	 * rendered on a duplicate; grip 0 or 2 applies the result.
	 */
	private static void autoChangeItemBarcodeUnitWidthOnWidthStretched(DSPageView pageView, DSItemBarcode itemBarcode, DSItemBarcode reference_itemBarcode, double dx, int grip)
	{
		if (pageView == null || itemBarcode  == null || reference_itemBarcode  == null)
		{
			return;
		}

		DSItemBarcode temp_item1 = (DSItemBarcode) itemBarcode.duplicate();

		int barcode_unit_width = itemBarcode.m_barcodeUnitWidth;

		double fix_w = reference_itemBarcode.m_mmw + dx;
		if (fix_w > itemBarcode.m_mmw)
		{
			// Growing follows the text rule: keep the unit width before the first one that renders
			// wider than the target, or 6 if none does.
			for (int test_barcode_unit_width = barcode_unit_width + 1; test_barcode_unit_width <= 6; test_barcode_unit_width++)
			{
				temp_item1.m_barcodeUnitWidth = test_barcode_unit_width;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.renderContent();
				if (fix_w < temp_item1.m_mmw)
				{
					barcode_unit_width = test_barcode_unit_width - 1;
					break;
				}
				else
				{
					if (test_barcode_unit_width==6)
					{
						barcode_unit_width = test_barcode_unit_width;
						break;
					}
				}
			}
		}
		else
		{
			// Shrinking takes the first smaller unit width that still renders wider than the
			// target, so a call steps down one unit only when the target is below the next smaller
			// width. Example from 3 with widths 60, 40, 20 mm for 3, 2, 1: a 50 mm target keeps 3,
			// a 30 mm target gives 2.
			for (int test_barcode_unit_width = barcode_unit_width - 1; test_barcode_unit_width >= 1; test_barcode_unit_width--)
			{
				temp_item1.m_barcodeUnitWidth = test_barcode_unit_width;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.renderContent();
				if (fix_w < temp_item1.m_mmw)
				{
					barcode_unit_width = test_barcode_unit_width; //condition match!
					break;
				}
			}
		}

		if (itemBarcode.m_barcodeUnitWidth != barcode_unit_width)
		{
			if (grip == 0)
			{
				itemBarcode.m_barcodeUnitWidth = barcode_unit_width;
				itemBarcode.m_mmw = 0; //set to zero for flush caculate width value
				itemBarcode.renderContent();

				itemBarcode.updateView();
			}
			else if (grip == 2)
			{
				temp_item1.m_barcodeUnitWidth = barcode_unit_width;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.renderContent();
				// As in the text grip 2 case, the width gained or lost is taken off the anchor
				// along the rotation, and the measured width is copied onto the item before it
				// renders.
				double delta_w = temp_item1.m_mmw - reference_itemBarcode.m_mmw;

				double angle = reference_itemBarcode.m_rotation * Math.PI / 180;
				double item_x = reference_itemBarcode.m_mmx - Math.cos(angle) * delta_w;
				double item_y = reference_itemBarcode.m_mmy - Math.sin(angle) * delta_w;
				itemBarcode.m_barcodeUnitWidth = barcode_unit_width;
				itemBarcode.m_mmw = temp_item1.m_mmw;
				itemBarcode.m_mmx = item_x;
				itemBarcode.m_mmy = item_y;
				itemBarcode.renderContent();

				itemBarcode.updateView();
			}
		}
	}

	/**
	 * Sets the bar height straight from the drag with a 3 mm floor, without any search. Example:
	 * reference bar 10 mm, dy −9 gives 1, which is raised to 3. grip 0 or 6 applies it.
	 */
	private static void autoChangeItemBarcodeHeightOnHeightStretched(DSPageView pageView, DSItemBarcode itemBarcode, DSItemBarcode reference_itemBarcode, double dy, int grip)
	{
		if (pageView == null || itemBarcode  == null || reference_itemBarcode  == null)
		{
			return;
		}
			
		double barcode_height = reference_itemBarcode.m_mmBarcodeHeight + dy;
		if(barcode_height < 3)
		{
			barcode_height = 3;
		}
		
		if (grip == 0)
		{
			itemBarcode.m_mmBarcodeHeight =barcode_height;
			itemBarcode.m_mmh = 0; //set to zero for flush caculate height value
			itemBarcode.renderContent();

			itemBarcode.updateView();
		}
		else if (grip == 6)
		{
			// delta_h is the change in bar height, and grip 6 shifts the anchor by it along the
			// upward axis as in the text height case.
			double delta_h = barcode_height - reference_itemBarcode.m_mmBarcodeHeight;
			double angle = reference_itemBarcode.m_rotation * Math.PI / 180;
			double item_x = reference_itemBarcode.m_mmx + Math.sin(angle) * delta_h;
			double item_y = reference_itemBarcode.m_mmy - Math.cos(angle) * delta_h;
			itemBarcode.m_mmBarcodeHeight = barcode_height;
			itemBarcode.m_mmh = 0; //set to zero for flush caculate height value
			itemBarcode.m_mmx = item_x;
			itemBarcode.m_mmy = item_y;
			itemBarcode.renderContent();

			itemBarcode.updateView();
		}
	}

	/**
	 * Qrcode counterpart of the barcode width search, with unit width kept within 1..8. grip 0, 2
	 * and 6 apply the result; grip 2 shifts the anchor along the rotation axis and grip 6 along
	 * the upward axis, both by the width change.
	 */
	private static void autoChangeItemQrcodeUnitWidthOnWidthStretched(DSPageView pageView, DSItemQrcode itemQrcode, DSItemQrcode reference_itemQrcode, double dx, int grip)
	{
		if (pageView == null || itemQrcode  == null || reference_itemQrcode  == null)
		{
			return;
		}

		DSItemQrcode temp_item1 = (DSItemQrcode) itemQrcode.duplicate();

		int unit_width = itemQrcode.m_unitWidth;

		double fix_w = reference_itemQrcode.m_mmw + dx;
		if (fix_w > itemQrcode.m_mmw)
		{
			// Same rules as the barcode search: keep the unit before the first one that is too
			// wide, or 8 if none is; shrinking steps down one unit only when the target is below
			// the next smaller width.
			for (int index = unit_width + 1; index <= 8; index++)
			{
				temp_item1.m_unitWidth = index;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.m_mmh = 0; //set to zero for flush caculate height value
				temp_item1.renderContent();
				if (fix_w < temp_item1.m_mmw)
				{
					unit_width = index - 1;
					break;
				}
				else
				{
					if (index == 8)
					{
						unit_width = index;
						break;
					}
				}
			}
		}
		else
		{
			for (int index = unit_width - 1; index >= 1; index--)
			{
				temp_item1.m_unitWidth = index;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.m_mmh = 0; //set to zero for flush caculate height value
				temp_item1.renderContent();
				if (fix_w < temp_item1.m_mmw)
				{
					unit_width = index; //condition match!
					break;
				}
			}
		}
		
		if (itemQrcode.m_unitWidth != unit_width)
		{
			if (grip == 0)
			{
				itemQrcode.m_unitWidth = unit_width;
				itemQrcode.m_mmw = 0; //set to zero for flush caculate width value
				itemQrcode.m_mmh = 0; //set to zero for flush caculate height value
				itemQrcode.renderContent();

				itemQrcode.updateView();
			}
			else if (grip == 2)
			{
				temp_item1.m_unitWidth = unit_width;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.m_mmh = 0; //set to zero for flush caculate height value
				temp_item1.renderContent();
				double delta_w = temp_item1.m_mmw - reference_itemQrcode.m_mmw;

				double angle = reference_itemQrcode.m_rotation * Math.PI / 180;
				double item_x = reference_itemQrcode.m_mmx - Math.cos(angle) * delta_w;
				double item_y = reference_itemQrcode.m_mmy - Math.sin(angle) * delta_w;
				itemQrcode.m_unitWidth = unit_width;
				itemQrcode.m_mmw = 0; //set to zero for flush caculate width value
				itemQrcode.m_mmh = 0; //set to zero for flush caculate height value
				itemQrcode.m_mmx = item_x;
				itemQrcode.m_mmy = item_y;
				itemQrcode.renderContent();

				itemQrcode.updateView();
			}
			else if (grip == 6)
			{
				temp_item1.m_unitWidth = unit_width;
				temp_item1.m_mmw = 0; //set to zero for flush caculate width value
				temp_item1.m_mmh = 0; //set to zero for flush caculate height value
				temp_item1.renderContent();
				double delta_w = temp_item1.m_mmw - reference_itemQrcode.m_mmw;

				double angle = reference_itemQrcode.m_rotation * Math.PI / 180;
				double item_x = reference_itemQrcode.m_mmx + Math.sin(angle) * delta_w;
				double item_y = reference_itemQrcode.m_mmy - Math.cos(angle) * delta_w;
				itemQrcode.m_unitWidth = unit_width;
				itemQrcode.m_mmw = 0; //set to zero for flush caculate width value
				itemQrcode.m_mmh = 0; //set to zero for flush caculate height value
				itemQrcode.m_mmx = item_x;
				itemQrcode.m_mmy = item_y;
				itemQrcode.renderContent();

				itemQrcode.updateView();
			}
		}
	}
	
	/**
	 * Resizes an item from its right handle. dx is added to the reference item's width, so the new
	 * size comes from the reference rather than from the item's current size, and each item type
	 * turns that width into its own size fields. The item's parent must be a DSPageView, as it is
	 * cast without a check.
	 */
	public static void onItemViewRightStretchButtonTotalMoved(DSItemView itemView, DSItemView reference_itemView, double dx)
	{
		DSPageView pageView = (DSPageView) itemView.getParent();

		double prev_itemView_w = reference_itemView.m_mmw;
		
		// The current size is kept so the TextV1 case can return to it when the new size would
		// leave the page.
		double item_w = itemView.m_mmw;
		double item_h = itemView.m_mmh;
		int item_type = itemView.getItemType();
		switch (item_type)
		{
			case DSItemType.DSItemTypeText:
			{
				DSItemText itemText = (DSItemText) itemView;
				DSItemText reference_itemText = (DSItemText) reference_itemView;
				autoChangeItemTextFontSizeOnWidthStretched(pageView, itemText, reference_itemText, dx, 0);
			}
			break;
			case DSItemType.DSItemTypeTextV1:
			{
				DSItemTextV1 itemText = (DSItemTextV1) itemView;

				// TextV1: the width follows the drag with a 1 mm floor, then the rendered size
				// sets the height and raises the width to at least the rendered width.
				itemView.m_mmw = prev_itemView_w + dx;
				if (itemView.m_mmw < 1.0)
				{
					itemView.m_mmw = 1.0;
				}
				itemView.renderContent();

				DSMathUtils.QSizeF size = itemText.renderSize();
				if (itemView.m_mmh != size.h)
				{
					itemView.m_mmh = size.h;
				}
				if (itemView.m_mmw < size.w)
				{
					itemView.m_mmw = size.w;
				}
				{
					//restore the previous size if the item leaves the page
					DSMathUtils.QRectF boundingRect = DSUtils.getItemViewsBoundingRect(itemView);
					// If the item's rotated bounding rect now leaves the page on any side, the
					// size it had before this call is restored and re-rendered.
					if (boundingRect.left() < 0
							|| boundingRect.top() < 0
							|| boundingRect.right() > pageView.m_mmw
							|| boundingRect.bottom() > pageView.m_mmh)
					{
						itemView.m_mmw = item_w;
						itemView.m_mmh = item_h;
						itemView.renderContent();
					}
				}
				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeBarcode:
			{
				DSItemBarcode barcodeItem = (DSItemBarcode) itemView;
				DSItemBarcode reference_barcodeItem = (DSItemBarcode) reference_itemView;
				autoChangeItemBarcodeUnitWidthOnWidthStretched(pageView, barcodeItem, reference_barcodeItem, dx, 0);
			}
			break;
			case DSItemType.DSItemTypeBarcodeV1:
			{
				DSItemBarcodeV1 barcodeItem = (DSItemBarcodeV1) itemView;
				// BarcodeV1: the unit width moves at most one step per call, up if the next unit's
				// width fits the target, otherwise down if the current one no longer fits; widths
				// come back in pixels and are converted to mm. Example: unit 2, target 40 mm, unit
				// 3 renders 38 mm, so unit 3. The box width is set to the target either way.
				if (barcodeItem.m_barcodeUnitWidth < 6)
				{
					double new_w = barcodeItem.getBarcodeWidth(barcodeItem.m_barcodeUnitWidth + 1);
					double new_w_mm =  (new_w / barcodeItem.m_dpi) * 25.4;
					if (new_w_mm <= prev_itemView_w + dx)
					{
						barcodeItem.m_barcodeUnitWidth += 1;
					}
				}
				if (barcodeItem.m_barcodeUnitWidth > 1)
				{
					double new_w = barcodeItem.getBarcodeWidth(barcodeItem.m_barcodeUnitWidth);
					double new_w_mm =  (new_w / barcodeItem.m_dpi) * 25.4;
					if (new_w_mm > prev_itemView_w + dx)
					{
						barcodeItem.m_barcodeUnitWidth -= 1;
					}
				}
				itemView.m_mmw = prev_itemView_w + dx;
				itemView.renderContent();

				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeQrcode:
			{
				DSItemQrcode qrcodeItem = (DSItemQrcode) itemView;
				DSItemQrcode reference_qrcodeItem = (DSItemQrcode) reference_itemView;
				autoChangeItemQrcodeUnitWidthOnWidthStretched(pageView, qrcodeItem, reference_qrcodeItem, dx, 0);
			}
			break;
			case DSItemType.DSItemTypeQrcodeV1:
			{
				// QrcodeV1: the item reports the largest unit width that fits the new box, which
				// is clamped to 1..8, and the box width takes the dragged value.
				DSItemQrcodeV1 qrcodeItem = (DSItemQrcodeV1) itemView;
				int new_unit_width;
				double new_w = prev_itemView_w + dx;
				double new_h = itemView.m_mmh;
				new_unit_width = qrcodeItem.getMaximumUnitWidth(new_w, new_h);
				if (new_unit_width < 1)
				{
					new_unit_width = 1;
				}
				else
				{
					if (new_unit_width > 8)
					{
						new_unit_width = 8;
					}
				}
				qrcodeItem.m_unitWidth = new_unit_width;
				qrcodeItem.m_mmw = new_w;
				itemView.renderContent();

				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeLineV1:
			{
				DSItemLineV1 lineItem = (DSItemLineV1) itemView;
				double new_w = prev_itemView_w + dx;
				// LineV1: the drag sets the line length with a 4 mm floor; m_mmw is not written
				// here.
				if (new_w < 4.0)
				{
					new_w = 4.0;
				}
				lineItem.m_mmLineLength = new_w;
				itemView.renderContent();
				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeBitmap:
			{
				DSItemBitmap bitmapItem = (DSItemBitmap) itemView;
				itemView.m_mmw = prev_itemView_w + dx;
				if (itemView.m_mmw < 1.0)
				{
					itemView.m_mmw = 1.0;
				}
				// Bitmap: height follows width by the pixel aspect ratio, e.g. a 200 × 100 px
				// image dragged to 30 mm wide becomes 15 mm high; with no bitmap or a zero pixel
				// size the height is left as is.
				if (bitmapItem.m_bitmap != null && bitmapItem.m_bitmap.getWidth() > 0 && bitmapItem.m_bitmap.getHeight() > 0)
				{
					itemView.m_mmh = ((double) bitmapItem.m_bitmap.getHeight()) / ((double) bitmapItem.m_bitmap.getWidth()) * itemView.m_mmw;
				}
				itemView.renderContent();
				itemView.updateView();
			}
			break;
			default:
			{
				// Any type without its own case takes the dragged width with a 1 mm floor.
				itemView.m_mmw = prev_itemView_w + dx;
				if (itemView.m_mmw < 1.0)
				{
					itemView.m_mmw = 1.0;
				}
				itemView.renderContent();
				itemView.updateView();
			}
			break;
		}
	}

	/**
	 * Resizes an item from its bottom handle, with dy added to the reference height; as with the
	 * right handle, the parent must be a DSPageView. TextV1 has no case here, so it takes the
	 * default branch.
	 */
	public static void onItemViewBottomStretchButtonTotalMoved(DSItemView itemView, DSItemView reference_itemView, double dy)
	{
		DSPageView pageView = (DSPageView) itemView.getParent();
		double prev_itemView_h = reference_itemView.m_mmh;
		
		double item_w = itemView.m_mmw;
		double item_h = itemView.m_mmh;
		int item_type = itemView.getItemType();
		switch (item_type)
		{
			case DSItemType.DSItemTypeText:
			{
				DSItemText itemText = (DSItemText) itemView;
				DSItemText reference_itemText = (DSItemText) reference_itemView;
				autoChangeItemTextFontSizeOnHeightStretched(pageView, itemText, reference_itemText, dy, 0);
			}
			break;
			case DSItemType.DSItemTypeBarcode:
			{
				DSItemBarcode barcodeItem = (DSItemBarcode) itemView;
				DSItemBarcode reference_barcodeItem = (DSItemBarcode) reference_itemView;
				autoChangeItemBarcodeHeightOnHeightStretched(pageView, barcodeItem, reference_barcodeItem, dy, 0);
			}
			break;
			case DSItemType.DSItemTypeBarcodeV1:
			{
				DSItemBarcodeV1 barcodeItem = (DSItemBarcodeV1) itemView;
				{
					// BarcodeV1: the text below the bars keeps its height and only the bars take
					// the change, with a 1 mm floor. Example: reference height 15 mm, dy 2, text
					// 24 px at 203 dpi ≈ 3.0 mm: bars 14 mm, total 17 mm.
					double bottom_to_bar_h = barcodeItem.getBarcodeBottomTextHeight();
					double bottom_to_bar_h_mm = (bottom_to_bar_h / barcodeItem.m_dpi) * 25.4;
					barcodeItem.m_mmBarcodeHeight = prev_itemView_h + dy - bottom_to_bar_h_mm;
					if (barcodeItem.m_mmBarcodeHeight < 1)
					{
						barcodeItem.m_mmBarcodeHeight = 1;
					}
					barcodeItem.m_mmh = barcodeItem.m_mmBarcodeHeight + bottom_to_bar_h_mm;
				}
				itemView.renderContent();
				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeQrcode:
			{
				DSItemQrcode qrcodeItem = (DSItemQrcode) itemView;
				DSItemQrcode reference_qrcodeItem = (DSItemQrcode) reference_itemView;
				// Qrcode: the vertical drag is passed to the same unit-width search as the right
				// handle, where dy is added to the reference width.
				autoChangeItemQrcodeUnitWidthOnWidthStretched(pageView, qrcodeItem, reference_qrcodeItem, dy, 0);
			}
			break;
			case DSItemType.DSItemTypeQrcodeV1:
			{
				DSItemQrcodeV1 qrcodeItem = (DSItemQrcodeV1) itemView;
				int new_unit_width;
				double new_w = itemView.m_mmw;
				double new_h = prev_itemView_h + dy;
				new_unit_width = qrcodeItem.getMaximumUnitWidth(new_w, new_h);
				if (new_unit_width < 1)
				{
					new_unit_width = 1;
				}
				else
				{
					if (new_unit_width > 8)
					{
						new_unit_width = 8;
					}
				}
				qrcodeItem.m_unitWidth = new_unit_width;
				qrcodeItem.m_mmh = new_h;
				itemView.renderContent();
				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeLineV1:
			{
				DSItemLineV1 lineItem = (DSItemLineV1) itemView;
				// LineV1: the padding on both sides is taken off the dragged height, leaving the
				// stroke thickness.
				double new_thickness = prev_itemView_h + dy - lineItem.m_mmLinePadding * 2.0;

				//keep the line at least one pixel thick
				double new_thickness_pixels = (new_thickness / 25.4) * itemView.m_dpi;
				// Example: at 203 dpi anything thinner than 25.4 / 203 ≈ 0.125 mm is set to that
				// value.
				if (new_thickness_pixels < 1.0)
				{
					new_thickness = ((1.0 / itemView.m_dpi) * 25.4);
				}

				lineItem.m_mmLineThickness = new_thickness;
				itemView.renderContent();
				itemView.updateView();
			}
			break;
			case DSItemType.DSItemTypeBitmap:
			{
				DSItemBitmap bitmapItem = (DSItemBitmap) itemView;
				// Bitmap: width follows height by the pixel aspect ratio, the mirror of the
				// right-handle case.
				itemView.m_mmh = prev_itemView_h + dy;
				if (itemView.m_mmh < 1.0)
				{
					itemView.m_mmh = 1.0;
				}
				if (bitmapItem.m_bitmap != null && bitmapItem.m_bitmap.getWidth() > 0 && bitmapItem.m_bitmap.getHeight() > 0)
				{
					itemView.m_mmw = ((double) bitmapItem.m_bitmap.getWidth()) / ((double) bitmapItem.m_bitmap.getHeight()) * itemView.m_mmh;
				}
				itemView.renderContent();
				itemView.updateView();
			}
			break;
			default:
			{
				itemView.m_mmh = prev_itemView_h + dy;
				if (itemView.m_mmh < 1.0)
				{
					itemView.m_mmh = 1.0;
				}
				itemView.renderContent();
				itemView.updateView();
			}
			break;
		}
	}

	/**
	 * File helpers used by the undo/redo stack. SaveBytesToFile and ReadBytesFromFile catch any
	 * Throwable and report failure as false or null; the delete methods print each outcome and
	 * return false on failure.
	 */
	private static class DSFileUtils
	{
		public static boolean SaveBytesToFile(String filePathName, byte[] bytes)
		{
			boolean bRet = false;
			try
			{
				File file = new File(filePathName);
				// A path with no parent part makes getParent() return null and this constructor
				// throw, which the catch turns into false.
				File file_dir = new File(file.getParent());
				if (!file_dir.exists())
				{
					file_dir.mkdirs();
				}
				if(file.exists())
				{
					// Any existing file is deleted and recreated, so no bytes of an older, longer
					// file remain after the write.
					file.delete();//delete old file firstly
				}
				file.createNewFile();
				try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
				{
					raf.seek(0);
					raf.write(bytes);
				}
				bRet = true;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return bRet;
		}

		/**
		 * Returns null when the file is missing or reading throws; otherwise an array sized from
		 * the file length, filled by one read call.
		 */
		public static byte[] ReadBytesFromFile(String filePathName)
		{
			byte[] bytes = null;
			try
			{
				File file = new File(filePathName);
				if (file.exists())
				{
					bytes = new byte[Long.valueOf(file.length()).intValue()];
					try (FileInputStream fis = new FileInputStream(file))
					{
						fis.read(bytes);
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return bytes;
		}

		/**
		 * Dispatches on what the path names: a file goes to deleteFile, anything else that exists
		 * to deleteDirectory, and a missing path prints a message and returns false.
		 */
		public static boolean delete(String fileName)
		{
			File file = new File(fileName);   
			if (!file.exists())
			{
				System.out.println("删除文件失败:" + fileName + "不存在！");
				return false;
			}
			else
			{
				if (file.isFile())
				{
					return deleteFile(fileName);
				}
				else
				{
					return deleteDirectory(fileName);
				}
			}
		}

		/**
		 * Deletes one regular file and prints whether it worked; a missing path or a directory
		 * returns false.
		 */
		public static boolean deleteFile(String fileName)
		{
			File file = new File(fileName);
			// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除  
			if (file.exists() && file.isFile())
			{
				if (file.delete())
				{
					System.out.println("删除单个文件" + fileName + "成功！");
					return true;
				}
				else
				{
					System.out.println("删除单个文件" + fileName + "失败！");
					return false;
				}
			}
			else
			{
				System.out.println("删除单个文件失败：" + fileName + "不存在！");
				return false;
			}
		}

		/**
		 * Deletes a directory tree depth first: files through deleteFile, subdirectories by
		 * recursion, then the directory itself.
		 */
		public static boolean deleteDirectory(String dir)
		{
			//如果dir不以文件分隔符结尾，自动添加文件分隔符    
			if (!dir.endsWith(File.separator))
			{
				dir = dir + File.separator;
			}
			
			File dirFile = new File(dir);
			// 如果dir对应的文件不存在，或者不是一个目录，则退出    
			if ((!dirFile.exists()) || (!dirFile.isDirectory()))
			{
				System.out.println("删除目录失败：" + dir + "不存在！");
				return false;
			}
			boolean flag = true;
			// 删除文件夹中的所有文件包括子目录    
			File[] files = dirFile.listFiles();
			// The first failure stops the walk, leaving the remaining entries and the directory in
			// place, and false is returned. Entries that are neither files nor directories are
			// skipped.
			for (int i = 0; i < files.length; i++)
			{
				// 删除子文件    
				if (files[i].isFile())
				{
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag) break;
				}
				// 删除子目录    
				else if (files[i].isDirectory())
				{
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag) break;
				}
			}
			
			if (!flag)
			{
				System.out.println("删除目录失败！");
				return false;
			}
			// 删除当前目录    
			if (dirFile.delete())
			{
				System.out.println("删除目录" + dir + "成功！");
				return true;
			}
			else
			{
				return false;
			}
		} 
	}

	/**
	 * Text helpers shared by the font-size search in the stretch handlers.
	 */
	public static class DSItemTextUtils
	{
		/**
		 * The sizes are in ascending order, which the stretch search relies on: a higher index
		 * must render larger.
		 */
		public static String[] fontSizeStringArray = { "16", "20", "22", "24", "26", "28", "30", "32", "36", "40", "48", "56", "64", "72", "80", "88", "96" };

		/**
		 * Parses each entry and returns the first index equal to check_font, or −1 for a null
		 * array or a size not in it; a non-numeric entry makes parseInt throw.
		 */
		public static int indexOfFontSizeInFontSizeStringArray(int check_font, String[] check_fonts)
		{
			if (check_fonts != null)
			{
				for (int index = 0; index < check_fonts.length; index++)
				{
					if (Integer.parseInt(check_fonts[index]) == check_font)
					{
						return index;
					}
				}
			}
			return -1;
		}
	}

	/**
	 * Reversible byte transforms picked by a mode number; each returns a new array and leaves the
	 * input unchanged.
	 */
	public static class DSEncryptUtils
	{
		/**
		 * Mode values accepted by Encrypt and Decrypt; any other value gives null.
		 */
		public static final int Encryption_None = 0;
		public static final int Encryption_Not = 1;
		
		/**
		 * A null input throws inside the transform and the catch turns it into null, so callers
		 * must treat null as failure.
		 */
		public static byte[] Encrypt(byte[] plain_bytes, int Encryption)
		{
			try
			{
				switch (Encryption)
				{
					case Encryption_None:
					{
						byte[] encrypt_bytes = Encrypt_None(plain_bytes);
						return encrypt_bytes;
					}
					case Encryption_Not:
					{
						byte[] encrypt_bytes = Encrypt_Not(plain_bytes);
						return encrypt_bytes;
					}
					default:
					{
						return null;
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			return null;
		}

		public static byte[] Decrypt(byte[] encrypt_bytes, int Encryption)
		{
			try
			{
				switch (Encryption)
				{
					case Encryption_None:
					{
						byte[] plain_bytes = Decrypt_None(encrypt_bytes);
						return plain_bytes;
					}
					case Encryption_Not:
					{
						byte[] plain_bytes = Decrypt_Not(encrypt_bytes);
						return plain_bytes;
					}
					default:
					{
						return null;
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Flips every bit of each byte, e.g. 0x0F becomes 0xF0; doing it twice gives back the
		 * input, which is why Decrypt_Not applies the same operation.
		 */
		public static byte[] Encrypt_Not(byte[] plain_bytes)
		{
			int length = plain_bytes.length;
			byte[] encrypt_bytes = new byte[length];
			for (int i = 0; i < length; i++)
			{
				encrypt_bytes[i] = (byte) (~(plain_bytes[i])); //encrypt
			}
			return encrypt_bytes;
		}

		public static byte[] Decrypt_Not(byte[] encrypt_bytes)
		{
			int length = encrypt_bytes.length;
			byte[] plain_bytes = new byte[length];
			for (int i = 0; i < length; i++)
			{
				plain_bytes[i] = (byte) (~(encrypt_bytes[i])); //decrypt
			}
			return plain_bytes;
		}
		
		/**
		 * Copies the array, so the caller gets a separate buffer as with the other mode.
		 */
		public static byte[] Encrypt_None(byte[] plain_bytes)
		{
			//plain_bytes to encrypt_bytes
			byte[] encrypt_bytes = new byte[plain_bytes.length];
			System.arraycopy(plain_bytes, 0, encrypt_bytes, 0, plain_bytes.length);
			return encrypt_bytes;
		}

		public static byte[] Decrypt_None(byte[] encrypt_bytes)
		{
			//encrypt_bytes to plain_bytes
			byte[] plain_bytes = new byte[encrypt_bytes.length];
			System.arraycopy(encrypt_bytes, 0, plain_bytes, 0, encrypt_bytes.length);
			return plain_bytes;
		}
	}

	/**
	 * Conversions between density-independent units, scaled units and pixels using the context's
	 * display metrics.
	 */
	public static class DSDensityUtils
	{
		public static int dp2px(Context context, float dpValue)
		{
			// The cast truncates, e.g. 10 dp at density 2.75 gives 27.5 and then 27.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue, context.getResources().getDisplayMetrics());
		}
		public static int sp2px(Context context, float spValue)
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
		}
		/**
		 * The reverse conversions divide by density or scaledDensity and keep the fraction.
		 */
		public static float px2dp(Context context,float pxValue)
		{
			float scale = context.getResources().getDisplayMetrics().density;
			return (pxValue / scale);
		}
		public static float px2sp(Context context,float pxValue)
		{
			float scale = context.getResources().getDisplayMetrics().scaledDensity;
			return (pxValue / scale);
		}
	}

	/**
	 * A file-backed undo/redo stack: each staged state is a byte array written to its own numbered
	 * file in m_stageDirectory, the two lists hold file names, and the listener supplies and
	 * restores the state and hears of list changes. m_stageDirectory and m_listener must be set
	 * and Reset called before Stage, Undo or Redo.
	 */
	public static class DSUndoRedoManager
	{
		public String m_stageDirectory = null;
		/**
		 * The state saved at Reset time, restored when Undo empties the undo list.
		 */
		private String m_initialFile = null;
		/**
		 * The last undo entry holds the state currently shown, so Undo restores the entry below
		 * it.
		 */
		public List<String> m_undoFileList = new ArrayList<String>();
		public List<String> m_redoFileList = new ArrayList<String>();
		/**
		 * Next free number for a staged file; it only grows until Reset sets it back to 1.
		 */
		private int m_nextFileName;
		public DSUndoRedoListener m_listener = null;
		
		public interface DSUndoRedoListener
		{
			public byte[] onGetCurrentState();
			public void onCurrentStateChanged(byte[] curState);
			public void onUndoRedoListChanged();
		};
		
		/**
		 * Saves the current state as the initial file, restarts numbering and empties both lists;
		 * files staged earlier are not deleted and are overwritten when their numbers come round
		 * again.
		 */
		public void Reset()
		{
			m_initialFile = "0.txt";
			m_nextFileName = 1;

			byte[] curState = m_listener.onGetCurrentState();
			DSFileUtils.SaveBytesToFile(m_stageDirectory + "/" + m_initialFile, curState);
			m_undoFileList.clear();
			m_redoFileList.clear();
			m_listener.onUndoRedoListChanged();
		}
		
		/**
		 * Records the current state as a new undo step unless it repeats a neighbour: equal to the
		 * undo top means nothing changed, and equal to the redo top counts as redoing that step.
		 * Otherwise the state is saved to a new file, pushed and the redo list cleared.
		 */
		public void Stage()
		{
			byte[] undoState = null;
			if (m_undoFileList.size() > 0)
			{
				String undoFile = m_undoFileList.get(m_undoFileList.size() - 1);
				undoState = DSFileUtils.ReadBytesFromFile(m_stageDirectory + "/" + undoFile);
			}
			byte[] redoState = null;
			if (m_redoFileList.size() > 0)
			{
				String redoFile = m_redoFileList.get(m_redoFileList.size() - 1);
				redoState = DSFileUtils.ReadBytesFromFile(m_stageDirectory + "/" + redoFile);
			}
			
			// The initial file is not compared, so staging right after Reset with no change still
			// creates an undo step.
			byte[] curState = m_listener.onGetCurrentState();

			//for eliminate same state staged.
			if(Arrays.equals(curState,undoState) == true)
			{
				return; //same state staged.
			}

			//for eliminate same state staged.
			if(Arrays.equals(curState,redoState) == true)
			{
				//if same state staged. move redo list last file to undo list.
				String same_redoFile = m_redoFileList.get(m_redoFileList.size() - 1);
				// The matching redo file moves back to the undo list without loading, since the
				// state on screen already equals it.
				m_redoFileList.remove(m_redoFileList.size() - 1);
				m_undoFileList.add(same_redoFile);
				m_listener.onUndoRedoListChanged();
				return;
			}

			//save the new state as the next undo file.
			String thisFileName = m_nextFileName + ".txt";
			// The number is used up before the save, so a failed save leaves a gap in the
			// numbering while both lists stay as they were.
			m_nextFileName++;
			if (!DSFileUtils.SaveBytesToFile(m_stageDirectory + "/" + thisFileName, curState))
			{
				return;
			}
			m_undoFileList.add(thisFileName);
			// A new step makes the redo history unreachable, so the list is cleared; its files
			// stay on disk.
			m_redoFileList.clear();
			m_listener.onUndoRedoListChanged();
		}
		
		/**
		 * Moves the top undo file to the redo list and loads whatever now lies beneath it, or the
		 * initial file when the undo list has become empty; nothing happens when the undo list is
		 * already empty.
		 */
		public void Undo()
		{
			if (m_undoFileList.isEmpty() == false)
			{
				String undoFile = m_undoFileList.get(m_undoFileList.size() - 1);
				m_undoFileList.remove(m_undoFileList.size() - 1);
				
				m_redoFileList.add(undoFile);
				
				if (m_undoFileList.isEmpty() == false)
				{
					String LastUndoFile = m_undoFileList.get(m_undoFileList.size() - 1);
					byte[] stateBytes = DSFileUtils.ReadBytesFromFile(m_stageDirectory + "/" + LastUndoFile);
					m_listener.onCurrentStateChanged(stateBytes);
				}
				else
				{
					//当Undo列表为空时，恢复到第一个状态
					byte[] stateBytes = DSFileUtils.ReadBytesFromFile(m_stageDirectory + "/" + m_initialFile);
					m_listener.onCurrentStateChanged(stateBytes);
				}
				m_listener.onUndoRedoListChanged();
			}
		}
		
		/**
		 * Moves the top redo file back to the undo list and loads it, making it the current state
		 * again.
		 */
		public void Redo()
		{
			if (m_redoFileList.isEmpty() == false)
			{
				String redoFile = m_redoFileList.get(m_redoFileList.size() - 1);
				m_redoFileList.remove(m_redoFileList.size() - 1);
				
				m_undoFileList.add(redoFile);

				byte[] stateBytes = DSFileUtils.ReadBytesFromFile(m_stageDirectory + "/" + redoFile);
				m_listener.onCurrentStateChanged(stateBytes);
				m_listener.onUndoRedoListChanged();
			}
		}
	}

	/**
	 * Small geometry types and functions for the y-down millimetre space used above; angles are
	 * radians unless a method works in degrees.
	 */
	public static class DSMathUtils
	{
		/**
		 * Mutable point; the copy constructor copies the coordinates.
		 */
		static public class QPointF
		{
			public double x = 0.0;
			public double y = 0.0;

			public QPointF()
			{
			}

			public QPointF(double X, double Y)
			{
				x = X;
				y = Y;
			}

			public QPointF(QPointF point)
			{
				x = point.x;
				y = point.y;
			}
		}

		static public class QSizeF
		{
			public double w = 0.0;
			public double h = 0.0;

			public QSizeF()
			{
			}

			public QSizeF(double width, double height)
			{
				w = width;
				h = height;
			}

			public QSizeF(QSizeF size)
			{
				w = size.w;
				h = size.h;
			}
		}

		/**
		 * Mutable rectangle stored as top-left corner plus width and height; right and bottom are
		 * derived, so moving one edge has to adjust the size.
		 */
		static public class QRectF
		{
			public double x = 0.0;
			public double y = 0.0;
			public double w = 0.0;
			public double h = 0.0;

			public double width()
			{
				return w;
			}
			
			public double height()
			{
				return h;
			}
			
			public double left()
			{
				return x;
			}
			
			public double top()
			{
				return y;
			}
			
			public double right()
			{
				return left() + width();
			}
			
			public double bottom()
			{
				return top() + height();
			}
			
			/**
			 * Moves the left edge while keeping the right edge, e.g. x 0 w 10 with setLeft(−5)
			 * gives x −5 w 15; setTop does the same vertically.
			 */
			public void setLeft(double left)
			{ 
				double diff = left-this.left();
				this.x += diff; 
				this.w -= diff; 
			} 
			
			public void setTop(double top)
			{
				double diff = top-this.top();
				this.y += diff; 
				this.h -= diff; 
			} 
			
			/**
			 * Keeps the left edge and sets the width; setBottom does the same with the top.
			 */
			public void setRight(double right)
			{ 
				this.w = right-this.left(); 
			} 
			
			public void setBottom(double bottom)
			{ 
				this.h = bottom-this.top(); 
			} 
			
			/**
			 * The two axes do not interact, so setting top before left, or bottom before right,
			 * gives the same result as the other order.
			 */
			public void setTopLeft(QPointF p)
			{ 
				setTop(p.y); setLeft(p.x); 
			} 
			
			public void setBottomRight(QPointF p)
			{ 
				setBottom(p.y); setRight(p.x); 
			}
			
			/**
			 * Moves the rect without changing its size.
			 */
			public void moveTo(double X, double Y)
			{
				x = X;
				y = Y;
			}

			public void moveTo(QPointF pos)
			{
				moveTo(pos.x, pos.y);
			}

			public QRectF()
			{
			}

			public QRectF(double X, double Y, double w, double h)
			{
				this.x = X;
				this.y = Y;
				this.w = w;
				this.h = h;
			}

			public QRectF(QRectF rect)
			{
				this.x = rect.x;
				this.y = rect.y;
				this.w = rect.w;
				this.h = rect.h;
			}

		}

		/**
		 * Plain start/end segment holder.
		 */
		static public class QLineF
		{
			public double startx = 0.0;
			public double starty = 0.0;
			public double endx = 0.0;
			public double endy = 0.0;

			public QLineF()
			{
			}

			public QLineF(double start_x, double start_y, double end_x, double end_y)
			{
				this.startx = start_x;
				this.starty = start_y;
				this.endx = end_x;
				this.endy = end_y;
			}
		}

		/**
		 * Exact double comparison with no tolerance.
		 */
		public static boolean equalPoint(QPointF p1, QPointF p2)
		{
			return p1.x == p2.x && p1.y == p2.y;
		}

		public static double distanceOf2Point(QPointF p1, QPointF p2)
		{
			double DX = p2.x - p1.x;
			double DY = p2.y - p1.y;
			return Math.sqrt(Math.pow(DX, 2) + Math.pow(DY, 2));
		}

		/**
		 * Direction of p2 as seen from p1 in degrees, above −180 and up to 180, with y pointing
		 * down so 90 means straight down; equal points give 0. The quadrant cases give the same
		 * values as atan2(dy, dx) converted to degrees.
		 */
		public static double degreeOf2Point(QPointF p1, QPointF p2)
		{
			if (equalPoint(p1, p2) == true)
			{
				return 0.0;
			}

			if (p1.x == p2.x)
			{
				if (p2.y > p1.y)//p2 on the bottom of p1
				{
					return 90.0; //90 degree.
				}
				else //p2 on the top of p1
				{
					return -90.0;//-90 degree.
				}
			}

			// Example: p1 (0,0), p2 (−1,−1): k = 1, atan gives 45°, and p2 lies left of p1, so 45
			// − 180 = −135.
			double k = (p2.y - p1.y) / (p2.x - p1.x);

			double a_x = Math.atan(k > 0 ? k : -k);
			if (k > 0)
			{
				if (p2.x > p1.x)
				{
					return a_x * (180 / Math.PI);
				}
				else
				{
					return a_x * (180 / Math.PI) - 180;
				}
			}
			else
			{
				if (p2.x > p1.x)
				{
					return -a_x * (180 / Math.PI);
				}
				else
				{
					return 180 - a_x * (180 / Math.PI);
				}
			}
		}

		/**
		 * Returns the point at the same distance from the centre as old_point_pos, in the
		 * direction of old_rotate_pos from the centre; if either given point coincides with the
		 * centre, a copy of old_point_pos is returned.
		 */
		public static QPointF newRotatePointPos(QPointF old_center_pos, QPointF old_point_pos, QPointF old_rotate_pos)
		{
			if (equalPoint(old_center_pos, old_point_pos) == true)
			{
				return new QPointF(old_point_pos); //same as old_point_pos
			}

			if (equalPoint(old_rotate_pos, old_center_pos) == true)
			{
				return new QPointF(old_point_pos); //same as old_point_pos
			}

			double hypotenuse = distanceOf2Point(old_center_pos, old_point_pos);

			// A vertical direction is handled apart because the slope below would divide by zero.
			if (old_rotate_pos.x == old_center_pos.x)
			{
				if (old_rotate_pos.y > old_center_pos.y)//rotate_pos under center_pos
				{
					return new QPointF(old_center_pos.x, old_center_pos.y + hypotenuse);
				}
				else //rotate_pos above center_pos
				{
					return new QPointF(old_center_pos.x, old_center_pos.y - hypotenuse);
				}
			}

			// Example: centre (0,0), point (3,4), rotate toward (−2,0): distance 5, k is −0.0, so
			// the last branch gives (−5,0).
			double k = (old_rotate_pos.y - old_center_pos.y) / (old_rotate_pos.x - old_center_pos.x);

			double a_x = Math.atan(k > 0 ? k : -k);
			if (k > 0)
			{
				if (old_rotate_pos.x > old_center_pos.x)
				{
					return new QPointF(old_center_pos.x + hypotenuse * Math.cos(a_x), old_center_pos.y + hypotenuse * Math.sin(a_x));
				}
				else
				{
					return new QPointF(old_center_pos.x - hypotenuse * Math.cos(a_x), old_center_pos.y - hypotenuse * Math.sin(a_x));
				}
			}
			else
			{
				if (old_rotate_pos.x > old_center_pos.x)
				{
					return new QPointF(old_center_pos.x + hypotenuse * Math.cos(a_x), old_center_pos.y - hypotenuse * Math.sin(a_x));
				}
				else
				{
					return new QPointF(old_center_pos.x - hypotenuse * Math.cos(a_x), old_center_pos.y + hypotenuse * Math.sin(a_x));
				}
			}
		}

		// 计算point0,point1,point2构成夹角角度，返回一个弧度（正顺逆负）
		public static double angleMoved(QPointF pos0, QPointF pos1, QPointF pos2)
		{
			// The result is the plain difference of the two directions and is not wrapped, e.g.
			// going from 170° to −170° gives −340° in radians rather than 20°.
			double angle0 = DSMathUtils.degreeOf2Point(pos0, pos1);
			angle0 = angle0 * Math.PI / 180;
			double angle1 = DSMathUtils.degreeOf2Point(pos0, pos2);
			angle1 = angle1 * Math.PI / 180;
			return angle1 - angle0;
		}

		// 计算p0正向移动到p1，再次移动angle角度，应该到达的p2点位置
		public static QPointF moveAngle(QPointF p0, QPointF p1, double angle)
		{
			// Rotates p1 about p0 by angle radians, clockwise on screen for positive angles.
			// Example: p0 (0,0), p1 (10,0), angle π/2 gives about (0,10).
			double hypotenuse = DSMathUtils.distanceOf2Point(p0, p1); //old w , h
			angle += DSMathUtils.degreeOf2Point(p0, p1) * Math.PI / 180; //fix elem rotate value.
			double new_h = hypotenuse * Math.sin(angle);
			double new_w = hypotenuse * Math.cos(angle);

			return new QPointF(p0.x + new_w, p0.y + new_h);
		}

		/**
		 * Axis-aligned bounding rect of a w × h box at (x,y) turned by angle radians about its
		 * top-left corner, found from its four rotated corners.
		 */
		public static QRectF caculateBoundingRectByPosSizeAngle(double x, double y, double w, double h, double angle)
		{
			QRectF rect = new QRectF();

			QPointF lt = new QPointF(x, y); //left-top
			QPointF rt = new QPointF(x + w, y); //right-top
			QPointF lb = new QPointF(x, y + h);  //left-bottom
			QPointF rb = new QPointF(x + w, y + h); //right-bottom

			QPointF new_rt = DSMathUtils.moveAngle(new QPointF(x, y), rt, angle);
			QPointF new_lb = DSMathUtils.moveAngle(new QPointF(x, y), lb, angle);
			QPointF new_rb = DSMathUtils.moveAngle(new QPointF(x, y), rb, angle);

			// These two calls on a fresh rect leave a zero-size rect at lt, which the loop then
			// grows outward; setLeft and setTop keep the opposite edge, so growing one side never
			// moves the other.
			rect.setTopLeft(lt);
			rect.setBottomRight(lt);

			// Example: a 20 × 10 box at (0,0) turned by π/2 has corners (0,0), (0,20), (−10,0),
			// (−10,20), giving left −10, top 0, width 10, height 20.
			QPointF new_p[] = { lt, new_rt, new_lb, new_rb, };
			for (int index = 0; index < new_p.length; index++)
			{
				if (new_p[index].x < rect.left())
				{
					rect.setLeft(new_p[index].x);
				}
				if (new_p[index].x > rect.right())
				{
					rect.setRight(new_p[index].x);
				}
				if (new_p[index].y < rect.top())
				{
					rect.setTop(new_p[index].y);
				}
				if (new_p[index].y > rect.bottom())
				{
					rect.setBottom(new_p[index].y);
				}
			}

			return rect;
		}
	}
}
