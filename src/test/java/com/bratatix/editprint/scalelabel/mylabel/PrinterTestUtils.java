/*
 * Gives the printer tests their setup, waiting and fixture code. setUp points the
 * scalelabel.printer.dir property at a new temp folder and sets the density to 8 per mm, and
 * output() and form() then read command text and stored forms from that folder. start records each
 * activity controller, so tearDown can close them in reverse order and disconnect the shared
 * connector before the next test. page, json and saveLocal build one fixed label page and save it
 * as a local template, while storeOnPrinter sends the same page to the printer under each given
 * name.
 */
package com.bratatix.editprint.scalelabel.mylabel;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLStringData;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// Shared by the printer job tests: a fresh stand-in printer folder, the saved printer, activities closed after each test
public class PrinterTestUtils {
    /**
     * The Bluetooth address used both for the saved printer and for the device the connect test
     * discovers.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Static, so it collects every activity a test starts through start; tearDown empties it.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Replaced by each setUp, so output and form only point at the current test's folder.
     */
    private static File dir;

    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("printer").toFile();
        System.setProperty("scalelabel.printer.dir", dir.getPath());
        // The 203 dpi templates built here download at this density without a resolution mismatch;
        // tests that need another resolution change it after setUp.
        System.setProperty("scalelabel.printer.dpmm", "8");
    }

    public static void tearDown() {
        // Reverse order closes later activities before the ones that started them. Errors are
        // ignored so that one failing activity neither stops the rest nor hides the test's own
        // result.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        controllers.clear();
        // Disconnecting here keeps a connection made by one test from showing through the shared
        // connector in the next.
        PrinterConnectorInstance.printerConnector.disconnectPrinter();
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent);
        // Registered before setup runs, so tearDown still tries to close the activity if setup
        // throws.
        controllers.add(controller);
        return controller.setup().visible().get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 10 seconds. Each round runs main-looper tasks due within 20 ms and then
        // sleeps 20 ms so background threads can progress. A final idle runs whatever the
        // condition's change posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    // the latest dialog's OK (its listener runs from the looper)
    public static void ok() {
        // A NullPointerException results if no dialog has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static CAPrinterDevice savePrinter(Context context) {
        // The "bt" type, ADDRESS and the name LabelPrinter are what the connect test and the
        // cached-form path expect.
        CAPrinterDevice device = new CAPrinterDevice("bt", ADDRESS, "LabelPrinter");
        AppSettings.setConnectActivitySelectedPrinter(context, device);
        return device;
    }

    // the saved printer holding these forms (stored as the Local tab's download does), left disconnected
    public static void storeOnPrinter(Context context, String... names) {
        CAPrinterConnector connector = PrinterConnectorInstance.printerConnector;
        // The synchronous connect ensures the handle is ready before the downloads below use it.
        connector.connectPrinterSync(savePrinter(context));
        for (String name : names) {
            EPLUtils.downloadTemplateFromJsonString(name, json(context, 203), connector.getCurrentPrinterHandle(), 1000);
        }
        connector.disconnectPrinter();
    }

    public static String output() {
        try {
            return new String(Files.readAllBytes(new File(dir, "output.txt").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file, because nothing has been sent yet or clearOutput has run, reads as
            // empty, so contains checks fail with a message instead of throwing.
            return "";
        }
    }

    public static void clearOutput() {
        new File(dir, "output.txt").delete();
    }

    public static File form(String name) {
        // Names are URL-encoded in UTF-8, so a name such as 价格标签 or one with spaces maps to a
        // single file name without path separators.
        return new File(dir, "forms/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".txt");
    }

    // a 48 x 30 mm page holding "Item "V00 and C0, with variable Name = Tea and counter No = 5 (+1)
    public static DSPageView page(Context context, int dpi) {
        DSPageView pageView = new DSPageView(context);
        EPLPageData pageData = new EPLPageData();
        pageView.m_pageData = pageData;
        pageView.m_pageLayout = new EPLPageLayout(48.0, 30.0);
        // The page and its text item take the same dpi argument, so they agree on resolution.
        pageView.m_dpi = dpi;
        pageView.m_mmw = 48;
        pageView.m_mmh = 30;
        EPLPageData.EPLVariable variable = new EPLPageData.EPLVariable();
        variable.m_variablePrompt = "Name";
        variable.m_variableValue = "Tea";
        pageData.m_variableMap.put(0, variable);
        EPLPageData.EPLCounter counter = new EPLPageData.EPLCounter();
        counter.m_counterPrompt = "No";
        counter.m_counterValue = "5";
        pageData.m_counterMap.put(0, counter);
        DSItemText item = new DSItemText(context);
        item.m_dpi = dpi;
        item.m_itemData = new EPLStringData("\"Item \"V00C0");
        // m_data is derived from m_itemData through the page data, which is why the variable and
        // counter must be added first.
        item.m_data = pageData.translate(item.m_itemData);
        item.m_fontSize = 4;
        item.m_widthScale = 1;
        item.m_heightScale = 1;
        item.m_mmx = 2;
        item.m_mmy = 2;
        item.renderContent();
        item.updateView();
        pageView.addChildItemView(item);
        return pageView;
    }

    public static String json(Context context, int dpi) {
        return EPLUtils.serializePageViewToJsonString(page(context, dpi));
    }

    public static void saveLocal(Context context, String name, int dpi) {
        // Storage 0 under the LocalTemplates root, in the Default category, with the resolution
        // folder derived from dpi.
        TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("LocalTemplates", "AllUser",
                TemplatePath.getTemplateDeviceFromDpi(dpi), "Default", name), json(context, dpi));
    }

    // the idx-th item of a template list, null while it is not shown
    public static View templateItem(Activity activity, int recyclerId, int idx) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Returns the RecyclerView child at idx, which counts only attached rows; the result is
        // null when the list is absent or has fewer attached rows.
        return list == null ? null : list.getChildAt(idx);
    }

    public static String title(View item) {
        return ((TextView) item.findViewById(R.id.textViewTemplateTitle)).getText().toString();
    }
}
