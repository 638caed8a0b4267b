/*
 * Tests sending templates to the printer, listing the forms stored on it, and deleting them, all
 * through the navigation activity's template pages. Forms on the printer appear as files under
 * forms/ in the folder PrinterTestUtils.setUp creates, so a download or delete is checked by
 * whether form(name) exists and what it holds. Downloads go through the dialog opened from the
 * first item of a list, and download() waits for the close button before reading the result.
 * Listing tests first store forms with storeOnPrinter, then open page 2 of the pager and press
 * refresh.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates;

import static com.bratatix.editprint.scalelabel.mylabel.PrinterTestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.PrinterTestUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// J7 download a template to the printer (Local and Shared tabs), J8 list, J9 delete
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PrinterTemplatesTest {
    /**
     * Robolectric's application, used as the context for settings, templates and string lookups.
     */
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
    public void localTemplateDownloadedUnderItsCutName() throws Exception {
        // The dialog downloads to the saved printer, so a printer is saved before each dialog is
        // opened.
        savePrinter(app);
        saveLocal(app, "价格标签模板", 203);
        AlertDialog dialog = openDownloadDialog();
        // The proposed name is a shortened form of the template's name, and the file checked below
        // carries that shortened name.
        assertEquals("价格标签", ((EditText) dialog.findViewById(R.id.editTextTemplateName)).getText().toString());

        assertEquals(app.getString(R.string.PrinterTemplatesDownloadUtils_DownloadSuccess), download(dialog, "价格标签"));
        String form = new String(Files.readAllBytes(form("价格标签").toPath()), StandardCharsets.UTF_8);
        // The form must contain the variable line with prompt Name and value Tea, and the text
        // field that joins "Item " with V00 and C0, all built by PrinterTestUtils.page.
        assertTrue(form, form.contains("V00,120,N ,\"Name\",\"Tea\"") && form.contains(",N,\"Item \"V00C0"));
    }

    @Test
    public void sharedTemplateDownloaded() throws Exception {
        savePrinter(app);
        // Page 1 of the pager holds the shared list, and its first item is downloaded under the
        // name Shared.
        AlertDialog dialog = openDownloadDialog(1, R.id.recyclerViewSharedTemplates);
        assertEquals(app.getString(R.string.PrinterTemplatesDownloadUtils_DownloadSuccess), download(dialog, "Shared"));
        assertTrue(form("Shared").exists());
    }

    @Test
    public void downloadNameRulesAndResolution() throws Exception {
        savePrinter(app);
        saveLocal(app, "Label", 203);
        AlertDialog dialog = openDownloadDialog();

        // A blank name is refused with the invalid-name message, before anything is sent.
        assertEquals(app.getString(R.string.downloadtemplatedialog_invalid_template_name), download(dialog, " "));
        String success = app.getString(R.string.PrinterTemplatesDownloadUtils_DownloadSuccess);
        assertEquals(success, download(dialog, "autorun_label"));
        // Typed as autorun_label, the form is stored as autorun.
        assertTrue(form("autorun").exists());
        assertEquals(success, download(dialog, "ABCDEFGHIJ"));
        // Ten letters are cut to eight, and the dialog's field is rewritten to show the name
        // actually used.
        assertEquals("ABCDEFGH", ((EditText) dialog.findViewById(R.id.editTextTemplateName)).getText().toString());
        assertTrue(form("ABCDEFGH").exists());

        // At 12 per mm the printer no longer matches the 203 dpi template, so the download is
        // refused with the resolution hint and no form is written.
        System.setProperty("scalelabel.printer.dpmm", "12");
        assertEquals(app.getString(R.string.print_utils_TemplateDPINotEqualToPrinterDPIHint), download(dialog, "Label"));
        assertFalse(form("Label").exists());
    }

    @Test
    public void refreshListsAndCachesThePrintersForms() throws Exception {
        // The forms are stored Beta first, yet the list shows Alpha first, so the order is not the
        // order of storing.
        NavigationActivity nav = openPrinterTab("Beta", "Alpha");
        assertEquals("Alpha", title(templateItem(nav, R.id.recyclerViewPrinterTemplates, 0)));
        assertEquals("Beta", title(templateItem(nav, R.id.recyclerViewPrinterTemplates, 1)));

        File cached = cached("Alpha");
        // The cached copy is parsed back to confirm it keeps the page resolution and the variable
        // prompt.
        DSPageView page = EPLUtils.createPageViewFromJsonString(app, FileUtils.ReadTextFromFileInUtf8WithBoom(cached.getParent(), "form.txt"));
        // The third argument is the delta for a floating-point comparison, so 0 demands an exact
        // 203.
        assertEquals(203, page.m_dpi, 0);
        assertEquals("Name", ((EPLPageData) page.m_pageData).m_variableMap.get(0).m_variablePrompt);
    }

    @Test
    public void formsReadWhileTheScreenIsMadeAnewAreCached() throws Exception {
        storeOnPrinter(app, "Alpha");
        NavigationActivity nav = start(NavigationActivity.class, null);
        ((ViewPager) nav.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The refresh button exists only once the printer page's fragment has been built.
        waitFor(() -> nav.findViewById(R.id.buttonRefresh) != null);
        // the reading waits to connect until the screen is turned and made anew
        synchronized (PrinterConnectorInstance.printerConnector) {
            // While this block holds the connector's lock, the read started by the click is held
            // back. That way the activity is recreated before any form is read.
            nav.findViewById(R.id.buttonRefresh).performClick();
            nav.recreate();
            ShadowLooper.idleMainLooper();
        }
        // The cache must still be written even though the activity that started the read has been
        // replaced.
        waitFor(() -> cached("Alpha").exists());
    }

    @Test
    public void deleteRemovesTheFormFromPrinterAndList() throws Exception {
        NavigationActivity nav = openPrinterTab("Alpha", "Beta");
        // Row 0 is Alpha; ok() confirms the delete prompt.
        templateItem(nav, R.id.recyclerViewPrinterTemplates, 0).findViewById(R.id.buttonDeleteTemplate).performClick();
        ok();
        waitFor(() -> !form("Alpha").exists());
        // The second row disappears only once the list has been reloaded with the single remaining
        // form.
        waitFor(() -> templateItem(nav, R.id.recyclerViewPrinterTemplates, 1) == null);
        assertEquals("Beta", title(templateItem(nav, R.id.recyclerViewPrinterTemplates, 0)));
        assertTrue(form("Beta").exists());
    }

    // the app's copy of a form read from the saved printer
    private File cached(String name) {
        // The folder is built from the saved printer's type, address and name, under the app's 203
        // dpi folder.
        return new File(app.getFilesDir(), "ScaleLabel-203dpi/PrinterTemplates/AllUser/printer-bt.00.11.22.33.44.55.115200.0.LabelPrinter/Default/" + name + "/form.txt");
    }

    private AlertDialog openDownloadDialog() throws Exception {
        // Page 0 of the pager holds the Local list.
        return openDownloadDialog(0, R.id.recyclerViewLocalTemplates);
    }

    private AlertDialog openDownloadDialog(int tab, int list) throws Exception {
        NavigationActivity nav = start(NavigationActivity.class, null);
        ((ViewPager) nav.findViewById(R.id.view_pager)).setCurrentItem(tab);
        // The list fills after the activity is shown, so the helper waits for its first row before
        // clicking.
        waitFor(() -> templateItem(nav, list, 0) != null);
        templateItem(nav, list, 0).findViewById(R.id.buttonDownloadTemplate).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // the dialog's message once it is done
    private static String download(AlertDialog dialog, String name) throws Exception {
        ((EditText) dialog.findViewById(R.id.editTextTemplateName)).setText(name);
        dialog.findViewById(R.id.buttonDownloadTemplate).performClick();
        // The close button is enabled only once the download has finished, whether it succeeded or
        // failed, so the text read next is the final message.
        waitFor(() -> dialog.findViewById(R.id.buttonClose).isEnabled());
        return ((TextView) dialog.findViewById(R.id.textViewInfo)).getText().toString();
    }

    private NavigationActivity openPrinterTab(String... forms) throws Exception {
        // The forms are stored and the printer left disconnected before the activity starts, so
        // the refresh has to connect by itself.
        storeOnPrinter(app, forms);
        NavigationActivity nav = start(NavigationActivity.class, null);
        ((ViewPager) nav.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> nav.findViewById(R.id.buttonRefresh) != null);
        nav.findViewById(R.id.buttonRefresh).performClick();
        // Waiting for the last index means every stored form is listed, not only the first.
        waitFor(() -> templateItem(nav, R.id.recyclerViewPrinterTemplates, forms.length - 1) != null);
        return nav;
    }
}
