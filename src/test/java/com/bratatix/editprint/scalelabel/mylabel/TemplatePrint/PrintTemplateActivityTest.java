/*
 * Exercises the app's print paths with the printer helpers from PrinterTestUtils. setUp and
 * tearDown wrap each test, storeOnPrinter places forms on the printer, saveLocal saves local
 * copies, and the text from output() is checked against the expected EPL. One test prints a stored
 * form with typed values, sets and copies. One asks for a form the printer does not hold. One
 * test-prints a blank page from the editor. One walks through every printer action with no printer
 * saved. Activities are reached as a user would reach them: buttons in NavigationActivity are
 * tapped and the intent Robolectric recorded is started.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

import static com.bratatix.editprint.scalelabel.mylabel.PrinterTestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterTestUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// J10 print a stored form, J22 test-print the editor's page; with no printer saved every printer job offers ConnectPrinterActivity
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PrintTemplateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PrinterTestUtils.setUp();
    }

    @After
    public void tearDown() {
        PrinterTestUtils.tearDown();
    }

    @Test
    public void storedFormPrintedWithTypedValues() throws Exception {
        storeOnPrinter(app, "Price");
        saveLocal(app, "Price", 203);
        NavigationActivity nav = start(NavigationActivity.class, null);
        // The tap only records the intent. The test starts PrintTemplateActivity itself from it.
        Intent intent = fromLocalTab(nav, R.id.buttonPrintTemplate);
        assertEquals(PrintTemplateActivity.class.getName(), intent.getComponent().getClassName());
        PrintTemplateActivity activity = start(PrintTemplateActivity.class, intent);

        ImageView preview = activity.findViewById(R.id.imageViewTemplatePreview);
        // The preview is filled in asynchronously, so the test waits for a drawable before taking
        // the first bitmap.
        waitFor(() -> preview.getDrawable() != null);
        Bitmap before = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        value(activity, 0).setText("Apple");
        // Typing into row 0 must redraw the preview. The new bitmap is compared with the one taken
        // before typing.
        assertFalse(before.sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));
        assertEquals("5", value(activity, 1).getText().toString());

        ((EditText) activity.findViewById(R.id.editTextSets)).setText("2");
        ((EditText) activity.findViewById(R.id.editTextCopies)).setText("3");
        // Clears earlier output so the endsWith check below sees only this job.
        clearOutput();
        activity.findViewById(R.id.buttonPrint).performClick();
        waitFor(() -> output().contains("P2,3"));
        // The job recalls the stored form with FR"Price". After ?, it sends the variable values
        // one per line in row order, "Apple" then "5". P2,3 asks for 2 sets of 3 copies each,
        // taken from editTextSets and editTextCopies.
        assertTrue(output(), output().endsWith("UN\r\nFR\"Price\"\r\n?\r\nApple\r\n5\r\nP2,3\r\n"));
        // Row 1 reads 7 some time after the job is sent, so the test waits for it rather than
        // checking at once.
        waitFor(() -> value(activity, 1).getText().toString().equals("7"));

        activity.findViewById(R.id.buttonConnectPrinter).performClick();
        // With a printer saved, the connect button still opens ConnectPrinterActivity.
        assertEquals(ConnectPrinterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formThePrinterDoesNotHoldGivesToast() throws Exception {
        storeOnPrinter(app, "Price");
        // "Other" was never stored on the printer, while "Price" was. The form content itself
        // comes from json(app, 203).
        Intent intent = new Intent(app, PrintTemplateActivity.class).putExtra(PrintTemplateActivity.Extra_TemplateName, "Other")
                .putExtra(PrintTemplateActivity.Extra_TemplateFormContent, json(app, 203));
        start(PrintTemplateActivity.class, intent).findViewById(R.id.buttonPrint).performClick();
        String hint = app.getString(R.string.print_utils_PrinterNotContainedTheTemplateHint);
        waitFor(() -> hint.equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, no recall of the missing form may reach the printer.
        assertFalse(output().contains("FR\"Other\""));
    }

    @Test
    public void editorPageTestPrinted() throws Exception {
        savePrinter(app);
        EditTemplateActivity editor = start(EditTemplateActivity.class, fromCreateTab(start(NavigationActivity.class, null)));
        editor.findViewById(R.id.llPrint).performClick();
        // The job runs while a dialog is showing, and the output is complete once that dialog
        // closes.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String out = output();
        // The blank editor page is 48 x 30 mm at 203 dpi, which is 8 dots per mm. That gives q384
        // (48 x 8) for the width and Q240 (30 x 8) for the length.
        assertTrue(out, out.contains("UN\r\nN\r\n") && out.contains("Q240,50\r\nq384\r\n") && out.endsWith("R0,0\r\nP1\r\n"));
    }

    @Test
    public void withNoPrinterSavedEachPrinterJobOffersConnectPrinter() throws Exception {
        saveLocal(app, "Label", 203);
        // An old form under PrinterTemplates gives the printer tab a row whose delete button can
        // be tried.
        TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("PrinterTemplates", "AllUser", "printer", "Default", "Old"), json(app, 203));
        NavigationActivity nav = start(NavigationActivity.class, null);
        fromLocalTab(nav, R.id.buttonDownloadTemplate);
        offersConnectPrinter(nav);

        ((ViewPager) nav.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> templateItem(nav, R.id.recyclerViewPrinterTemplates, 0) != null);
        templateItem(nav, R.id.recyclerViewPrinterTemplates, 0).findViewById(R.id.buttonDeleteTemplate).performClick();
        // Confirms the delete. With no printer saved, the connect prompt comes up instead.
        ok();
        offersConnectPrinter(nav);
        nav.findViewById(R.id.buttonRefresh).performClick();
        offersConnectPrinter(nav);

        ((ViewPager) nav.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Back on the local tab, the print screen itself is opened; only its print button needs a
        // printer.
        PrintTemplateActivity print = start(PrintTemplateActivity.class, fromLocalTab(nav, R.id.buttonPrintTemplate));
        print.findViewById(R.id.buttonPrint).performClick();
        offersConnectPrinter(print);

        EditTemplateActivity editor = start(EditTemplateActivity.class, fromCreateTab(nav));
        editor.findViewById(R.id.llPrint).performClick();
        offersConnectPrinter(editor);
    }

    private static Intent fromLocalTab(NavigationActivity nav, int button) throws Exception {
        // The local list fills asynchronously, so the test waits for row 0 before tapping it.
        waitFor(() -> templateItem(nav, R.id.recyclerViewLocalTemplates, 0) != null);
        templateItem(nav, R.id.recyclerViewLocalTemplates, 0).findViewById(button).performClick();
        return shadowOf(nav).getNextStartedActivity();
    }

    // a new blank page from the Create tab
    private static Intent fromCreateTab(NavigationActivity nav) {
        ((BottomNavigationView) nav.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_create_template);
        // Idling lets the Create tab's fragment be created, so buttonCreateTemplate can be found.
        ShadowLooper.idleMainLooper();
        nav.findViewById(R.id.buttonCreateTemplate).performClick();
        return shadowOf(nav).getNextStartedActivity();
    }

    private static EditText value(PrintTemplateActivity activity, int row) {
        ListView list = activity.findViewById(R.id.listViewKeyValuePairs);
        // getChildAt relies on the row being laid out already. A row that is not there yields null
        // and a NullPointerException.
        return list.getChildAt(row).findViewById(R.id.editTextValue);
    }

    /**
     * Checks the prompt's title and presses OK. The activity must then have started
     * ConnectPrinterActivity.
     */
    private static void offersConnectPrinter(Activity activity) {
        assertEquals(activity.getString(R.string.print_utils_NoPrinterIsCurrentlySelectedWhetherToSelectPrinter),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ok();
        assertEquals(ConnectPrinterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
