/*
 * Checks the Templates screen of NavigationActivity, using templates copied from the bundled
 * shared forms into the local store before the activity starts. Helpers reach each tab's fragment
 * through the nav host's primary navigation fragment. They force its RecyclerView to lay out at a
 * fixed size so its rows exist as children, and read each row as "title info". Radio groups are
 * read by button text and clicked by text. The tests cover listing, category and resolution
 * filters, a search that ignores case and surrounding spaces, opening a template in the editor,
 * deleting a local template, and sharing its form.txt through a content URI.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.common.dslabel.DSLabelView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// J2-J6: the Templates screen lists, filters, searches, opens, deletes and shares templates
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseTemplatesTest {
    /**
     * Set by start(). The page and tab helpers read it, so they work only after start() has run.
     */
    private NavigationActivity activity;

    // Copies a shared (assets) template to the local store through TemplateManager, as a saved template
    private static TemplatePath saveLocal(String dpi, String category, String name, String shared) {
        // Every source is read from the 203 dpi shared folder, whatever dpi it is saved under. For
        // example, saveLocal("300.0", "Alpha", "Big", "Logistics/ShippingLabel") saves the 100x60
        // shipping form as LocalTemplates/AllUser/dpi-300.0/Alpha/Big.
        String form = TemplateManager.readTemplateFormContentFromPath(1,
                new TemplatePath("SharedTemplates/AllUser/dpi-203.0/" + shared), RuntimeEnvironment.getApplication());
        TemplatePath path = new TemplatePath("LocalTemplates", "AllUser", "dpi-" + dpi, category, name);
        // A failed save fails the test here, before the activity is started.
        assertTrue(TemplateManager.saveTemplateFormContentToPath(0, path, form));
        return path;
    }

    private void start() {
        // visible() attaches the window so views can be measured and clicked. The idle that
        // follows runs the pending fragment transactions that create the tab pages.
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
    }

    private View page(Class<? extends Fragment> cls) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the Templates screen. Its child fragments are the
        // pages of the pager.
        Fragment templates = host.getChildFragmentManager().getPrimaryNavigationFragment();
        for (Fragment f : templates.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // The page fragment exists only once its tab has been created, so this throws, naming the
        // class, if it is asked for too early.
        throw new AssertionError(cls.getSimpleName());
    }

    private void showTab(int index) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(View page) {
        // The local page holds recyclerViewLocalTemplates and the shared page holds
        // recyclerViewSharedTemplates. The helper picks whichever this page has.
        RecyclerView rv = page.findViewById(page.findViewById(R.id.recyclerViewLocalTemplates) != null
                ? R.id.recyclerViewLocalTemplates : R.id.recyclerViewSharedTemplates);
        // A RecyclerView adds row views only after measure and layout. A fixed 720 x 4000 pixel
        // box is tall enough for every row these tests create.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv;
    }

    // Title and size shown by each row of the page's list
    private static List<String> rows(View page) {
        RecyclerView rv = list(page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // For example, the PriceTag form gives "PriceTag 60x40".
            rows.add(((TextView) row.findViewById(R.id.textViewTemplateTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewTemplateInfo)).getText());
        }
        return rows;
    }

    private static List<String> radios(View page, int groupId) {
        RadioGroup group = page.findViewById(groupId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void clickRadio(View page, int groupId, String text) {
        RadioGroup group = page.findViewById(groupId);
        // A text not among the buttons gives indexOf -1, so getChildAt returns null and the click
        // fails with NullPointerException.
        group.getChildAt(radios(page, groupId).indexOf(text)).performClick();
    }

    private static View rowButton(View page, int row, int buttonId) {
        return list(page).getChildAt(row).findViewById(buttonId);
    }

    @Test
    public void browseLocalAndSharedTemplates() {
        saveLocal("203.0", "Default", "PriceTag", "Food/PriceTag");
        // Apples is saved with the ShippingLabel form, so its row reads "Apples 100x60" under the
        // Food category.
        saveLocal("203.0", "Food", "Apples", "Logistics/ShippingLabel");
        start();

        View local = page(LocalTemplatesFragment.class);
        // With every local template at 203 dpi, the resolution choice is expected to stay hidden.
        assertEquals(View.GONE, local.findViewById(R.id.radioGroupTemplateResolutions).getVisibility());
        assertEquals(Arrays.asList("All", "Default", "Food"), radios(local, R.id.radioGroupTemplateCategorys));
        assertEquals(Arrays.asList("PriceTag 60x40", "Apples 100x60"), rows(local));

        showTab(1);
        View shared = page(SharedTemplatesFragment.class);
        assertEquals(Arrays.asList("All", "Food", "Logistics"), radios(shared, R.id.radioGroupTemplateCategorys));
        assertEquals(Arrays.asList("PriceTag 60x40", "ShippingLabel 100x60"), rows(shared));
        // Shared rows keep a delete button, but it is hidden.
        assertEquals(View.GONE, rowButton(shared, 0, R.id.buttonDeleteTemplate).getVisibility());
        clickRadio(shared, R.id.radioGroupTemplateCategorys, "Logistics");
        assertEquals(Arrays.asList("ShippingLabel 100x60"), rows(shared));
    }

    // In Chinese the Shared tab lists the templates of AllUser_zh
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void sharedTabInChinese() {
        start();
        showTab(1);
        assertEquals(Arrays.asList("PriceTag 60x40", "ShippingLabel 100x60"), rows(page(SharedTemplatesFragment.class)));
    }

    // Category order (All, Received, Default, the rest), category and resolution filters of the Local tab
    @Test
    public void categoryAndResolutionFilters() {
        saveLocal("203.0", "Alpha", "A1", "Food/PriceTag");
        saveLocal("203.0", "Default", "D1", "Food/PriceTag");
        saveLocal("203.0", "Received", "R1", "Food/PriceTag");
        saveLocal("300.0", "Alpha", "Big", "Logistics/ShippingLabel");
        start();

        View local = page(LocalTemplatesFragment.class);
        assertEquals(Arrays.asList("All", "Received", "Default", "Alpha"), radios(local, R.id.radioGroupTemplateCategorys));
        // The "All" category at 203 dpi lists A1, D1 and R1, but not Big, which is saved at 300
        // dpi.
        assertEquals(3, rows(local).size());
        clickRadio(local, R.id.radioGroupTemplateCategorys, "Alpha");
        assertEquals(Arrays.asList("A1 60x40"), rows(local));

        // 300 dpi keeps the chosen category when it exists there
        clickRadio(local, R.id.radioGroupTemplateResolutions, "300dpi");
        // Only Alpha exists at 300 dpi, so that is the only category listed besides All.
        assertEquals(Arrays.asList("All", "Alpha"), radios(local, R.id.radioGroupTemplateCategorys));
        assertEquals(Arrays.asList("Big 100x60"), rows(local));
        clickRadio(local, R.id.radioGroupTemplateResolutions, "203dpi");
        // Going back to 203 dpi keeps Alpha selected, so only A1 is shown.
        assertEquals(Arrays.asList("A1 60x40"), rows(local));
    }

    @Test
    public void searchFiltersTheCurrentTab() {
        saveLocal("203.0", "Default", "PriceTag", "Food/PriceTag");
        saveLocal("203.0", "Default", "Apples", "Food/PriceTag");
        start();
        // a trip to Settings and Back makes the Templates view anew
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        // Back from Settings returns to the Templates destination and builds its fragments again.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        View local = page(LocalTemplatesFragment.class);
        EditText search = activity.findViewById(R.id.editTextSearchContent);

        activity.findViewById(R.id.buttonShowSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutTitleSearchView).getVisibility());
        // " pRICE " has to match PriceTag but not Apples, so the search must trim the text and
        // ignore case.
        search.setText(" pRICE ");
        activity.findViewById(R.id.buttonSearch).performClick();
        assertEquals(Arrays.asList("PriceTag 60x40"), rows(local));

        showTab(1);
        View shared = page(SharedTemplatesFragment.class);
        // The same search field works on whichever tab is current. "label" matches only
        // ShippingLabel among the shared templates.
        search.setText("label");
        activity.findViewById(R.id.buttonSearch).performClick();
        assertEquals(Arrays.asList("ShippingLabel 100x60"), rows(shared));

        activity.findViewById(R.id.buttonReturn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutTitleNormalView).getVisibility());
        // Leaving search mode must clear the filter, so both shared rows come back.
        assertEquals(2, rows(shared).size());
    }

    @Test
    public void tapOpensTemplateInEditor() {
        start();
        showTab(1);
        // Row 1 of the shared list is ShippingLabel, as the title check below confirms.
        list(page(SharedTemplatesFragment.class)).getChildAt(1).findViewById(R.id.layoutTemplateItem).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTemplateActivity.class.getName(), intent.getComponent().getClassName());
        TemplateItem item = (TemplateItem) intent.getSerializableExtra("Extra_TemplateItem");
        assertEquals("ShippingLabel", item.m_templatePath.m_templateName);

        EditTemplateActivity editor = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        ViewGroup layoutLabel = editor.findViewById(R.id.layoutLabel);
        DSPageView pageView = ((DSLabelView) layoutLabel.getChildAt(0)).getPageView();
        // The ShippingLabel form is 100 mm wide. The check allows 0.01 mm for floating-point
        // error.
        assertEquals(100.0, pageView.m_mmw, 0.01);
        assertEquals(2, DSUtils.getPageViewAllChildItemViews(pageView).size());
    }

    @Test
    public void deleteLocalTemplate() {
        TemplatePath gone = saveLocal("203.0", "Default", "Apples", "Food/PriceTag");
        saveLocal("203.0", "Default", "PriceTag", "Food/PriceTag");
        start();
        View local = page(LocalTemplatesFragment.class);

        // Apples was saved first and is expected in row 0, so this deletes Apples and leaves
        // PriceTag.
        rowButton(local, 0, R.id.buttonDeleteTemplate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The delete must remove the template's folder on disk, not only its row.
        assertFalse(new File(TemplateManager.getTemplateNameDirectory(0, gone)).exists());
        assertEquals(Arrays.asList("PriceTag 60x40"), rows(local));
    }

    @Test
    public void shareSendsFormFile() {
        TemplatePath path = saveLocal("203.0", "Default", "PriceTag", "Food/PriceTag");
        start();
        rowButton(page(LocalTemplatesFragment.class), 0, R.id.buttonShareTemplate).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The form is offered as a content URI. The provider behind it is then queried for the
        // file's name and size.
        assertEquals("content", uri.getScheme());
        File form = new File(TemplateManager.getTemplateNameDirectory(0, path), "form.txt");
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("form.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size the provider reports must equal the length of form.txt on disk.
            assertEquals(form.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
