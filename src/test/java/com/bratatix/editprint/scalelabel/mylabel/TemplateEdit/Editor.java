/*
 * Helpers for the editor tests. They build the launch intent from a blank page serialized to JSON
 * inside a TemplateItem, and start EditTemplateActivity through Robolectric. They reach the page
 * view as the first child of layoutLabel and work the most recent AlertDialog. The helpers that
 * click run idle() afterwards, so posted main-looper work has finished before the test looks at
 * state. text() and pick() only set a view and leave the idling to the next press or click.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSLabelView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

// Shared steps of the editor tests: open the editor as CreateTemplateFragment does, read its page, press dialog buttons
final class Editor {

    // A blank 48 x 30 mm, 203 dpi local template, packed the way CreateTemplateFragment packs it
    static Intent intent(Context context) {
        // The page view is never shown. It only carries the size and dpi into
        // serializePageViewToJsonString, which gives the form content the activity opens.
        DSPageView pageView = new DSPageView(context);
        pageView.m_pageData = new EPLPageData();
        pageView.m_pageLayout = new EPLPageLayout(48.0, 30.0);
        // At 203 dpi, 48 x 30 mm is about 384 x 240 dots (8 dots per mm).
        pageView.m_dpi = 203;
        pageView.m_mmw = 48.0;
        pageView.m_mmh = 30.0;
        // The device folder name is derived from the same 203 dpi as the page.
        TemplatePath path = new TemplatePath("LocalTemplates", "AllUser", TemplatePath.getTemplateDeviceFromDpi(203), "Default", "T1");
        TemplateItem item = new TemplateItem(0, path, new TemplateForm(EPLUtils.serializePageViewToJsonString(pageView)));
        return new Intent(context, EditTemplateActivity.class).putExtra(EditTemplateActivity.Extra_TemplateItem, item);
    }

    static EditTemplateActivity open() {
        // setup() drives the activity to resumed, so its views, including layoutLabel, exist when
        // this returns.
        return Robolectric.buildActivity(EditTemplateActivity.class, intent(RuntimeEnvironment.getApplication())).setup().get();
    }

    static DSPageView page(EditTemplateActivity activity) {
        ViewGroup layoutLabel = activity.findViewById(R.id.layoutLabel);
        // Assumes the label view is the first child of layoutLabel. A different first child throws
        // ClassCastException.
        return ((DSLabelView) layoutLabel.getChildAt(0)).getPageView();
    }

    static List<DSItemView> items(EditTemplateActivity activity) {
        return DSUtils.getPageViewAllChildItemViews(page(activity));
    }

    static List<DSItemView> selected(EditTemplateActivity activity) {
        return DSUtils.getPageViewSelectedChildItemViews(page(activity));
    }

    // The page as the EPL commands the app stores (form.txt's dataBase64, decrypted)
    static String epl(EditTemplateActivity activity) throws Exception {
        return eplOf(EPLUtils.serializePageViewToJsonString(page(activity)));
    }

    static String eplOf(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        // The stored form keeps its EPL as Base64 text in dataBase64. The method needed to decrypt
        // it is given by dataEncryption.
        byte[] data = Base64.decode(o.getString("dataBase64"), Base64.DEFAULT);
        // new String uses the platform default charset for the decrypted bytes.
        return new String(DSUtils.DSEncryptUtils.Decrypt(data, o.getInt("dataEncryption")));
    }

    static void click(EditTemplateActivity activity, int id) {
        // performClick runs the listener at once. idle() then runs anything it posted, such as
        // showing a dialog, before the next step reads dialog().
        activity.findViewById(id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        // Robolectric records the last AlertDialog shown. Steps that follow a click act on
        // whichever dialog that click opened last.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    // Types into or picks in a view of the latest dialog
    static void text(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static void pick(int id, int position) {
        ((Spinner) dialog().findViewById(id)).setSelection(position);
    }

    static void press(AlertDialog dialog, int which) {
        // which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        // getButton gives null for a button the dialog does not have.
        dialog.getButton(which).performClick();
        idle();
    }

    static void ok() {
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static void idle() {
        // Runs every task already due on the main looper. Delayed tasks are not run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
