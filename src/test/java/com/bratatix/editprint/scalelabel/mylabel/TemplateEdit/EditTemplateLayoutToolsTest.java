/*
 * Checks the editor's layout toolbar: selection, aligning, distributing, centring, nudging,
 * copying, deleting, stacking order, locking, line angle, text size, zoom, page rotation and
 * undo/redo. Items are rectangles added with a given left, top and width and a 4 mm height on the
 * default 48 × 30 mm page, so every expected position can be worked out in millimetres. Each
 * toolbar click changes the selected items in place. The undo test compares the page's whole EPL
 * text before and after each step and checks the numbered state files the editor writes to its
 * staging directory.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

// J20 layout tools, and the undo/redo staging they rest on
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditTemplateLayoutToolsTest {

    @Test
    public void selectAlignDistributeAndArrange() {
        EditTemplateActivity a = Editor.open();
        DSItemView r1 = rect(a, "2", "2", "10");
        DSItemView r2 = rect(a, "10", "10", "6");
        DSItemView r3 = rect(a, "20", "22", "8");

        Editor.click(a, R.id.llSelectAll);
        assertEquals(3, Editor.selected(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llDistribute).getVisibility());
        Editor.click(a, R.id.llAlignLeft);
        // Align left moves every selected item to the leftmost x, r1's 2 mm.
        assertEquals(2.0, r2.m_mmx, 1e-9);
        assertEquals(2.0, r3.m_mmx, 1e-9);
        Editor.click(a, R.id.llAlignRight);                 // right edges on the widest one's
        assertEquals(12.0, r2.m_mmx + r2.m_mmw, 1e-9);
        assertEquals(12.0, r3.m_mmx + r3.m_mmw, 1e-9);
        Editor.click(a, R.id.llDistributeVerticalSpacing);   // tops 2, 10, 22, heights 4: gaps of 6
        // The span from 2 to 26 holds 12 mm of rectangles, leaving 12 mm for two gaps of 6, so
        // r2's top lands at 2 + 4 + 6 = 12.
        assertEquals(12.0, r2.m_mmy, 1e-9);

        Editor.click(a, R.id.layoutLabel);                   // a tap beside the items clears the selection
        assertEquals(0, Editor.selected(a).size());
        // INVISIBLE hides the properties bar but keeps its space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llPropertiesBar).getVisibility());

        DSUtils.selectOnlyOneItemViewInPageView(Editor.page(a), r1);
        Editor.click(a, R.id.llLayoutHorizontalCenter);
        Editor.click(a, R.id.llLayoutVerticalCenter);
        // Each move tool nudges by 0.5 mm, as the centred values plus or minus 0.5 below show.
        Editor.click(a, R.id.llMoveRight);
        Editor.click(a, R.id.llMoveUp);
        assertEquals(19.5, r1.m_mmx, 1e-9);                 // (48 - 10) / 2 + 0.5
        assertEquals(12.5, r1.m_mmy, 1e-9);                 // (30 - 4) / 2 - 0.5

        Editor.click(a, R.id.llCopy);
        DSItemView copy = Editor.selected(a).get(0);
        assertEquals(4, Editor.items(a).size());
        // The copy sits 3 mm right of r1 and becomes the only selection, so Delete removes just
        // the copy.
        assertEquals(22.5, copy.m_mmx, 1e-9);
        Editor.click(a, R.id.llDelete);
        assertFalse(Editor.items(a).contains(copy));

        DSUtils.selectOnlyOneItemViewInPageView(Editor.page(a), r3);
        Editor.click(a, R.id.llMoveToBottom);
        // Move to bottom puts r3 first in the item list, and move to top puts it last.
        assertSame(r3, Editor.items(a).get(0));
        Editor.click(a, R.id.llMoveToTop);
        assertSame(r3, Editor.items(a).get(2));
        Editor.click(a, R.id.llLock);
        assertTrue(r3.m_locked);
        Editor.click(a, R.id.llUnlock);
        assertFalse(r3.m_locked);

        Editor.click(a, R.id.llMultiSelection);
        // Selection mode 1 is multi and 0 is single, and the tool's selected state follows it.
        assertEquals(1, Editor.page(a).m_selectionMode);
        assertTrue(a.findViewById(R.id.llMultiSelection).isSelected());
        Editor.click(a, R.id.llSingleSelection);
        assertEquals(0, Editor.page(a).m_selectionMode);
        assertFalse(a.findViewById(R.id.llMultiSelection).isSelected());
    }

    @Test
    public void rotateZoomLineDegreeAndTextSize() throws Exception {
        EditTemplateActivity a = Editor.open();
        Editor.click(a, R.id.llLine);
        Editor.ok();
        Editor.click(a, R.id.llLineDegree90);
        // At 90 degrees the line keeps its start at 8,8 and its end moves from 168,8 to 8,168.
        assertTrue(Editor.epl(a).contains("LS8,8,2,8,168\r\n"));  // 20 mm down from the same start

        Editor.click(a, R.id.llText);
        Editor.text(R.id.editTextTextData, "Apple");
        Editor.ok();
        DSItemText text = (DSItemText) Editor.selected(a).get(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.svFontControl).getVisibility());
        Editor.click(a, R.id.llTextSizePlus);
        // One size step is 2: the default 24 plus one step is 26, minus two steps is 22.
        assertEquals(26, text.m_fontSize);
        Editor.click(a, R.id.llTextSizeMinus);
        Editor.click(a, R.id.llTextSizeMinus);
        assertEquals(22, text.m_fontSize);

        DSPageView page = Editor.page(a);
        double scale = page.m_scale;
        Editor.click(a, R.id.llZoomIn);
        assertEquals(scale * 1.2, page.m_scale, 1e-9);
        Editor.click(a, R.id.llZoomOut);
        // Zoom in multiplies the scale by 1.2 and zoom out by 0.8, so the pair leaves 0.96 of the
        // start, not the start.
        assertEquals(scale * 1.2 * 0.8, page.m_scale, 1e-9);

        double x = text.m_mmx, y = text.m_mmy;
        Editor.click(a, R.id.llRotate);
        // Rotation swaps the page to 30 × 48: the item's new x is the new width minus its old y,
        // its new y is its old x, and its rotation becomes 90.
        assertEquals(30.0, page.m_mmw, 0);
        assertEquals(48.0, page.m_mmh, 0);
        assertEquals(30.0 - y, text.m_mmx, 1e-9);
        assertEquals(x, text.m_mmy, 1e-9);
        assertEquals(90.0, text.m_rotation, 0);
    }

    @Test
    public void undoRedoWalkTheStagedStates() throws Exception {
        EditTemplateActivity a = Editor.open();
        String blank = Editor.epl(a);
        DSItemView r = rect(a, "2", "2", "10");
        String added = Editor.epl(a);
        Editor.click(a, R.id.llMoveRight);
        String moved = Editor.epl(a);
        Editor.click(a, R.id.llLock);                        // locking stages nothing
        File staging = new File(TemplateManager.getTemplatesUndoRedoStagingDirectory());
        // States are numbered from 0; 0.txt for the blank page and 2.txt for the move exist, and
        // no 3.txt shows the lock staged nothing.
        assertTrue(new File(staging, "0.txt").isFile());
        assertTrue(new File(staging, "2.txt").isFile());
        assertFalse(new File(staging, "3.txt").exists());

        Editor.click(a, R.id.llUndo);
        assertEquals(added, Editor.epl(a));
        Editor.click(a, R.id.llUndo);
        assertEquals(blank, Editor.epl(a));
        assertEquals(0, Editor.items(a).size());
        Editor.click(a, R.id.llUndo);                        // nothing left to undo
        assertEquals(blank, Editor.epl(a));
        Editor.click(a, R.id.llRedo);
        Editor.click(a, R.id.llRedo);
        assertEquals(moved, Editor.epl(a));
        Editor.click(a, R.id.llRedo);                        // nothing left to redo
        assertEquals(moved, Editor.epl(a));
        List<DSItemView> items = Editor.items(a);
        assertEquals(1, items.size());
        assertEquals(2.5, items.get(0).m_mmx, 0.01);           // restored from EPL dots

        // undo, a new change, redo: the new change stays
        Editor.click(a, R.id.llUndo);
        // A change made after an undo drops the redo history, so the following redo has nothing to
        // apply.
        rect(a, "20", "2", "5");
        String changed = Editor.epl(a);
        Editor.click(a, R.id.llRedo);
        assertEquals(changed, Editor.epl(a));
    }

    /**
     * Adds a rectangle with the given left, top and width in millimetres and a fixed 4 mm height,
     * and returns it from the selection where the editor leaves each new item.
     */
    private static DSItemView rect(EditTemplateActivity a, String left, String top, String width) {
        Editor.click(a, R.id.llRect);
        Editor.text(R.id.editTextRectLeft, left);
        Editor.text(R.id.editTextRectTop, top);
        Editor.text(R.id.editTextRectWidth, width);
        Editor.text(R.id.editTextRectHeight, "4");
        Editor.ok();
        return Editor.selected(a).get(0);
    }
}
