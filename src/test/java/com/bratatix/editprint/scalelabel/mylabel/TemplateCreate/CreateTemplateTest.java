/*
 * Checks the Create screen of the navigation activity: it refuses bad names and sizes, and
 * otherwise starts the editor on a blank page with the chosen size, resolution and print settings.
 * startCreate builds a fresh activity on the create tab, set and select fill its fields, and
 * create() clicks the button and returns the started intent or null. A refusal shows either an
 * alert, read by dialogMessage, or text inside the screen, found by the recursive shows. The first
 * test also checks that a later visit remembers the last settings and proposes the next free name.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateCreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratatix.editprint.common.dslabel.DSLabelView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.UIExtend.ComboBox;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

// J11: the Create screen makes a blank page and opens it in the editor; name rules and size bounds
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CreateTemplateTest {
    /**
     * Replaced by each startCreate, so the helpers always act on the latest screen.
     */
    private NavigationActivity activity;

    private void startCreate() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_create_template);
        ShadowLooper.idleMainLooper();
    }

    private void set(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    // Clicks Create; returns the started intent (null when refused)
    private Intent create() {
        // Reset so that a dialog from an earlier click is not taken as this click's refusal.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.buttonCreateTemplate).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own click.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Null when the click showed no dialog.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth-first, returning true at the first TextView whose text
        // contains the given text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void createOpensEditorOnBlankPage() {
        // The shared PriceTag form is saved locally as Food/Label1 under the 300 dpi folder. The
        // screen still proposes Label1 at first, and proposes Label2 only on the later visit, when
        // 300 dpi is the remembered choice.
        String form = TemplateManager.readTemplateFormContentFromPath(1,
                new TemplatePath("SharedTemplates/AllUser/dpi-203.0/Food/PriceTag"), RuntimeEnvironment.getApplication());
        TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("LocalTemplates/AllUser/dpi-300.0/Food/Label1"), form);
        startCreate();
        ((ComboBox) activity.findViewById(R.id.comboBoxTemplateCategory)).setText("Food");
        assertEquals("Label1", ((EditText) activity.findViewById(R.id.editTextTemplateName)).getText().toString());
        set(R.id.editTextTemplateName, "Jam");
        set(R.id.editTextTemplateWidth, "50");
        set(R.id.editTextTemplateHeight, "25");
        // Position 1 of the resolution spinner is 300, as the page dpi and the later spinner check
        // show.
        select(R.id.spinnerTemplateDPI, 1);
        // Speed position 3 becomes 3 inches per second and density position 5 becomes 4 in the
        // page data, as asserted below.
        select(R.id.spinnerPagePrintSpeed, 3);
        select(R.id.spinnerPagePrintDensity, 5);
        select(R.id.spinnerPageUpsideDownPrint, 1);

        Intent intent = create();
        assertEquals(EditTemplateActivity.class.getName(), intent.getComponent().getClassName());
        // The editor receives a serialized TemplateItem; storage 0 and a LocalTemplates path place
        // the new page as the local template Jam, under the chosen category and resolution.
        TemplateItem item = (TemplateItem) intent.getSerializableExtra("Extra_TemplateItem");
        assertEquals(0, item.m_templateStorage);
        assertEquals("LocalTemplates/AllUser/dpi-300.0/Food/Jam", item.m_templatePath.getTemplateNamePath());

        EditTemplateActivity editor = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        // The editor's label layout holds the DSLabelView as its first child.
        DSPageView page = ((DSLabelView) ((ViewGroup) editor.findViewById(R.id.layoutLabel)).getChildAt(0)).getPageView();
        assertEquals(50.0, page.m_mmw, 0.01);
        assertEquals(25.0, page.m_mmh, 0.01);
        assertEquals(300.0, page.m_dpi, 0.01);
        assertEquals(0, DSUtils.getPageViewAllChildItemViews(page).size());
        EPLPageData data = (EPLPageData) page.m_pageData;
        assertEquals(3, data.m_printSpeed_inchPerSecond);
        assertEquals(4, data.m_printDensity);
        assertTrue(data.m_upsideDownPrint);

        // the next visit of the Create screen offers the same settings and the next free name
        startCreate();
        assertEquals("Food", ((ComboBox) activity.findViewById(R.id.comboBoxTemplateCategory)).getText());
        // Label1 and Jam are both taken in the 300 dpi Food folder by now, and the proposal moves
        // on to Label2.
        assertEquals("Label2", ((EditText) activity.findViewById(R.id.editTextTemplateName)).getText().toString());
        assertEquals("50", ((EditText) activity.findViewById(R.id.editTextTemplateWidth)).getText().toString());
        assertEquals("300", ((Spinner) activity.findViewById(R.id.spinnerTemplateDPI)).getSelectedItem());

        // "Default" speed and density stay Default (0, -1) in the editor, which leaves S and D out of the form
        select(R.id.spinnerPagePrintSpeed, 0);
        select(R.id.spinnerPagePrintDensity, 0);
        // This create uses the proposed Label2, so it succeeds and opens a second editor.
        editor = Robolectric.buildActivity(EditTemplateActivity.class, create()).setup().get();
        data = (EPLPageData) ((DSLabelView) ((ViewGroup) editor.findViewById(R.id.layoutLabel)).getChildAt(0)).getPageView().m_pageData;
        assertEquals(0, data.m_printSpeed_inchPerSecond);
        assertEquals(-1, data.m_printDensity);
    }

    // Category + name: 1-100 chars, none of \/:*?"<>|; width and height in [1,1000]
    @Test
    public void nameRulesAndSizeBounds() {
        startCreate();
        // 93 copies of 'n'; the extra x makes this name one character longer than the name
        // accepted at the end.
        String n93 = new String(new char[93]).replace('\0', 'n');
        set(R.id.editTextTemplateName, n93 + "x");
        assertNull(create());
        // The length refusal ends with the allowed range 1-100.
        assertTrue(dialogMessage().endsWith("1-100"));

        for (char c : "\\/:*?\"<>|".toCharArray()) {
            set(R.id.editTextTemplateName, "a" + c + "b");
            // Each of the nine forbidden characters is tried on its own, inside an otherwise valid
            // name.
            assertNull(create());
            assertTrue(dialogMessage().startsWith("Template name must not contain"));
        }
        ((ComboBox) activity.findViewById(R.id.comboBoxTemplateCategory)).setText("Fo:od");
        set(R.id.editTextTemplateName, "Jam");
        // The forbidden characters are refused in the category too; only the presence of a message
        // is checked.
        assertNull(create());
        assertNotNull(dialogMessage());

        ((ComboBox) activity.findViewById(R.id.comboBoxTemplateCategory)).setText("Default");
        set(R.id.editTextTemplateName, "  ");
        assertNull(create());
        // A blank name is refused without any dialog.
        assertNull(dialogMessage());

        set(R.id.editTextTemplateName, "Jam");
        set(R.id.editTextTemplateWidth, "0");
        assertNull(create());
        // A width of 0 is below the range, and the refusal appears as text inside the screen, not
        // as a dialog.
        assertTrue(shows(activity.findViewById(android.R.id.content), "[1,1000]"));
        set(R.id.editTextTemplateWidth, "1");
        set(R.id.editTextTemplateHeight, "1001");
        assertNull(create());
        set(R.id.editTextTemplateHeight, "2x");
        // A value that is not a number is refused with its own invalid-input text in the screen.
        assertNull(create());
        assertTrue(shows(activity.findViewById(android.R.id.content), "输入数据不合法"));

        set(R.id.editTextTemplateName, n93);
        set(R.id.editTextTemplateHeight, "1000");
        // With the category Default, 7 characters plus 93 gives exactly 100, the upper bound, and
        // a height of 1000 is also the highest allowed, so the template is created.
        assertNotNull(create());
    }
}
