/*
 * Exercises the field editor, which splits a text item's content into constant and variable
 * fields, and the dialogs that define the page's variables and counters. Each test adds a text
 * item, opens a dialog from the toolbar, changes rows through the helpers and confirms. It then
 * checks the item's stored field string, the text it shows and the EPL the page emits. The helpers
 * idle the main looper after each click so posted dialog work finishes before the next lookup; row
 * reads the list's child views, which exist only after layout. Refused edits are checked by their
 * toast and by the field string staying unchanged.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.epllabel.EPLStringData;
import com.bratatix.editprint.scalelabel.mylabel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

// J17 edit a field's content; J18 manage variables and counters
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditTemplateFieldsTest {

    @Test
    public void fieldListEditsTheSelectedText() throws Exception {
        EditTemplateActivity a = Editor.open();
        DSItemText item = addText(a, "Apple");

        Editor.click(a, R.id.llEditField);
        AlertDialog fields = Editor.dialog();
        // After TD and a new constant are added, the list holds three rows: the Apple constant,
        // TD, and the new constant at position 2.
        pickVariable(fields, "TD");
        clickIn(fields, R.id.buttonAddConstantDataField);
        EditText kg = (EditText) row(fields, 2, R.id.editTextFieldContent);
        kg.setText(" kg");
        // at a phone's width the text box has room and every row button shows inside the list
        View list = fields.findViewById(R.id.listViewDataFields), delete = row(fields, 2, R.id.buttonDeleteDataField);
        int[] listAt = new int[2], deleteAt = new int[2];
        list.getLocationInWindow(listAt);
        delete.getLocationInWindow(deleteAt);
        assertTrue(kg.getWidth() > list.getWidth() / 2);
        // The delete button must be laid out with nonzero width, and its right edge must not pass
        // the list's right edge, both measured in window coordinates.
        assertTrue(delete.getWidth() > 0 && deleteAt[0] + delete.getWidth() <= listAt[0] + list.getWidth());
        Editor.press(fields, AlertDialog.BUTTON_POSITIVE);
        // Constants are stored in double quotes and variables bare, in row order.
        assertEquals("\"Apple\"TD\" kg\"", ((EPLStringData) item.m_itemData).m_str);
        // The shown text replaces TD with today's date in yyyy-MM-dd form, so the test formats the
        // current date the same way.
        assertEquals("Apple" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " kg", item.m_data);
        // no longer one constant: the inline text box is hidden
        assertEquals(View.GONE, a.findViewById(R.id.etText).getVisibility());

        // a variable field that is no variable: toast, item unchanged
        Editor.click(a, R.id.llEditField);
        ((EditText) row(Editor.dialog(), 1, R.id.editTextFieldContent)).setText("TX");
        // Row 1 is TD; renaming it to the unknown TX is refused on OK.
        Editor.ok();
        assertEquals("Invalid variable: TX", ShadowToast.getTextOfLatestToast());
        assertEquals("\"Apple\"TD\" kg\"", ((EPLStringData) item.m_itemData).m_str);

        // no fields left: toast, item unchanged
        Editor.click(a, R.id.llEditField);
        fields = Editor.dialog();
        // Each delete removes row 0, so three deletes empty the three-row list.
        for (int i = 0; i < 3; i++) {
            row(fields, 0, R.id.buttonDeleteDataField).performClick();
        }
        Editor.ok();
        assertEquals("The field list is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("\"Apple\"TD\" kg\"", ((EPLStringData) item.m_itemData).m_str);
    }

    @Test
    public void variablesAndCountersFillTheirFields() throws Exception {
        EditTemplateActivity a = Editor.open();
        DSItemText item = addText(a, "Apple");

        Editor.click(a, R.id.llVariables);
        AlertDialog variables = Editor.dialog();
        clickIn(variables, R.id.buttonAddVariable);
        clickIn(variables, R.id.buttonAddVariable);
        clickIn(variables, R.id.buttonDelVariable);       // removes V1
        // The remaining first row is V0: prompt Weight, value 12, at most 5 characters,
        // right-justified and filled with 0, so it prints as 00012.
        edit(variables, R.id.listViewVariables);
        Editor.text(R.id.etVariablePrompt, "Weight");
        Editor.text(R.id.etVariableValue, "12");
        Editor.text(R.id.etFieldMaximumLength, "5");
        Editor.pick(R.id.spinnerFieldJustification, 3);   // right
        Editor.text(R.id.etFieldFillChar, "0");
        Editor.ok();
        Editor.press(variables, AlertDialog.BUTTON_POSITIVE);

        Editor.click(a, R.id.llCounters);
        AlertDialog counters = Editor.dialog();
        clickIn(counters, R.id.buttonAddCounter);
        // The new counter C0 starts at 7, steps by -2, and holds 3 characters left-justified with
        // * as fill, so it prints as 7**.
        edit(counters, R.id.listViewCounters);
        Editor.text(R.id.etCounterPrompt, "Count");
        Editor.text(R.id.etCounterValue, "7");
        Editor.text(R.id.etCounterIncrement, "-2");
        Editor.text(R.id.etFieldMaximumLength, "3");
        Editor.pick(R.id.spinnerFieldJustification, 1);   // left
        Editor.text(R.id.etFieldFillChar, "*");
        Editor.ok();
        Editor.press(counters, AlertDialog.BUTTON_POSITIVE);

        Editor.click(a, R.id.llEditField);
        AlertDialog fields = Editor.dialog();
        pickVariable(fields, "V0");
        pickVariable(fields, "C0");
        Editor.press(fields, AlertDialog.BUTTON_POSITIVE);
        // Apple, then V0 as 00012, then C0 as 7**.
        assertEquals("Apple000127**", item.m_data);
        String epl = Editor.epl(a);
        // The EPL opens with the variable and counter declarations before the TD line, and the
        // text command lists the constant followed by the two bare names.
        assertTrue(epl, epl.startsWith("V00,05,R0,\"Weight\",\"12\"\r\nC00,03,L*,-2,\"Count\",\"7\"\r\nTD"));
        // No V01 declaration confirms that the delete left only V0.
        assertFalse(epl, epl.contains("V01"));
        assertTrue(epl, epl.contains("N,\"Apple\"V0C0\r\n"));

        // adding a variable that is not defined adds its empty value, 0
        Editor.click(a, R.id.llEditField);
        fields = Editor.dialog();
        ((EditText) row(fields, 1, R.id.editTextFieldContent)).setText("V0+V3C0");
        Editor.press(fields, AlertDialog.BUTTON_POSITIVE);
        // V0 + V3 is 12 + 0 = 12, shown without V0's padding, and C0 follows as 7**.
        assertEquals("Apple127**", item.m_data);
    }

    /**
     * Adds a text item through its dialog and returns it from the selection, where the editor
     * leaves each new item.
     */
    private static DSItemText addText(EditTemplateActivity a, String text) {
        Editor.click(a, R.id.llText);
        Editor.text(R.id.editTextTextData, text);
        Editor.ok();
        return (DSItemText) Editor.selected(a).get(0);
    }

    private static void clickIn(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Editor.idle();
    }

    // Taps the first row of a variable or counter list: its edit dialog opens
    private static void edit(AlertDialog dialog, int list) {
        ListView listView = dialog.findViewById(list);
        // With a null view, performItemClick reaches the list's item click listener for position 0
        // without needing a rendered row.
        listView.performItemClick(null, 0, 0);
        Editor.idle();
    }

    // "Add variable field" opens a list of the page's variables, counters and date/time fields; taps the named one
    private static void pickVariable(AlertDialog fields, String name) {
        clickIn(fields, R.id.buttonAddVariableDataField);
        // The picker's custom area holds the list as its first child. Rows are
        // EPLVariableFieldItem objects matched by m_name, and no match fails the test with the
        // name.
        ListView list = (ListView) ((ViewGroup) Editor.dialog().findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((EPLVariableFieldItem) list.getAdapter().getItem(i)).m_name)) {
                list.performItemClick(null, i, i);
                Editor.idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    private static View row(AlertDialog fields, int position, int id) {
        Editor.idle();
        ListView list = fields.findViewById(R.id.listViewDataFields);
        // The position is used directly as a child index, which holds only while the list shows
        // from its first row.
        return list.getChildAt(position).findViewById(id);
    }
}
