/*
 * Follows a template from the Create screen into the editor and out again, covering the
 * ask-before-leaving flow and saving to local storage. The editor is built from the intent the
 * navigation screen starts, so it begins as that screen would launch it. While nothing has
 * changed, leaving happens straight away. After a change, Return or Back ask whether to save, and
 * Save leads to the same save dialog as the toolbar button. The written form.txt is read back from
 * the app's files directory to check its byte-order mark, JSON fields and EPL content.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.UIExtend.ComboBox;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

// J21 save locally, and leave (the editor opened from J11's Create screen)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditTemplateSaveTest {

    @Test
    public void savesLocallyAndAsksBeforeDroppingChanges() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((BottomNavigationView) nav.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_create_template);
        Editor.idle();
        nav.findViewById(R.id.buttonCreateTemplate).performClick();
        // This one intent from the Create button is reused for two editor instances below.
        Intent intent = shadowOf(nav).getNextStartedActivity();

        // nothing changed: Back leaves at once
        EditTemplateActivity a = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        AlertDialog none = Editor.dialog();
        back(a);
        assertTrue(a.isFinishing());
        // The latest dialog being unchanged shows that Back opened no question.
        assertSame(none, Editor.dialog());

        a = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        Editor.click(a, R.id.llText);
        Editor.text(R.id.editTextTextData, "Apple");
        Editor.ok();
        Editor.click(a, R.id.llReturn);
        assertEquals("The template has changed. Save it?", shadowOf(Editor.dialog()).getTitle().toString());
        // OK on the question is the Save choice.
        Editor.ok();                                           // Save: the save dialog opens
        ComboBox category = Editor.dialog().findViewById(R.id.comboBoxTemplateCategory);
        // A new template defaults to category Default and name Label1.
        assertEquals("Default", category.getText());
        assertEquals("Label1", ((EditText) Editor.dialog().findViewById(R.id.editTextTemplateName)).getText().toString());
        Editor.text(R.id.editTextTemplateName, "a/b");       // refused with a message
        Editor.ok();
        // The refusal shows as a separate alert, read through the latest alert dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("must not contain"));

        // The toolbar's Save button opens the same save dialog directly.
        Editor.click(a, R.id.llSave);
        ((ComboBox) Editor.dialog().findViewById(R.id.comboBoxTemplateCategory)).setText("Food");
        Editor.text(R.id.editTextTemplateName, "Apple");
        Editor.ok();
        File root = new File(a.getFilesDir(), "ScaleLabel-203dpi/LocalTemplates/AllUser/dpi-203.0");
        // The refused a/b name left no folder behind.
        assertFalse(new File(root, "Default/a").exists());
        byte[] bytes = Files.readAllBytes(new File(root, "Food/Apple/form.txt").toPath());
        // The file begins with the UTF-8 byte-order mark, which must be skipped before the JSON is
        // parsed.
        assertArrayEquals(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Arrays.copyOf(bytes, 3));
        String json = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
        JSONObject o = new JSONObject(json);
        assertEquals("EPL", o.getString("dataFormat"));
        assertEquals(1, o.getInt("dataEncryption"));
        // Editor.eplOf pulls the EPL back out of the saved JSON, and it must match what the page
        // produces now.
        assertEquals(Editor.epl(a), Editor.eplOf(json));
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Template saved", snack.getText().toString());

        Editor.click(a, R.id.llReturn);                        // saved: no question
        assertTrue(a.isFinishing());

        // a changed template left with "Don't save": finished, nothing written
        a = Editor.open();
        Editor.click(a, R.id.llBox);
        Editor.ok();
        back(a);
        Editor.press(Editor.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(new File(root, "Default/T1").exists());
    }

    // What the framework calls for the Back key (Robolectric's key dispatch does not reach it)
    private static void back(EditTemplateActivity a) {
        // Calls onKeyDown directly with a Back down event; idling then runs any dialog the editor
        // posts.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Editor.idle();
    }
}
