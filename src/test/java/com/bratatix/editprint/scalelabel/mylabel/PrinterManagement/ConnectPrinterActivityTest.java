/*
 * Drives printer discovery, connection, disconnection and the utility buttons through the connect
 * screen. Every test runs between PrinterTestUtils.setUp and tearDown, so the printer folder and
 * density property start fresh and each activity opened with start is closed afterwards. The first
 * test makes Robolectric's Bluetooth adapter describe one device, delivers it as a found
 * broadcast, taps its row and waits for the printer details. The second connects directly and
 * reads the command text the utility buttons leave in the printer output.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import static com.bratatix.editprint.scalelabel.mylabel.PrinterTestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.scalelabel.mylabel.Navigation.NavigationActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterTestUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// J23 find and connect a printer, J24 printer utilities
@RunWith(RobolectricTestRunner.class)
public class ConnectPrinterActivityTest {
    /**
     * The same connector object the screens use, so the test can read the connection state they
     * set.
     */
    private final CAPrinterConnector connector = PrinterConnectorInstance.printerConnector;

    @Before
    public void setUp() throws Exception {
        PrinterTestUtils.setUp();
    }

    @After
    public void tearDown() {
        PrinterTestUtils.tearDown();
    }

    @Test
    public void bluetoothPrinterFoundTappedConnectedAndDisconnected() throws Exception {
        // Replaces setUp's 8 per mm with 12, so the connected printer reports 300 dpi; that
        // differs from the default template resolution of 203, which makes the screen offer to
        // change the default.
        System.setProperty("scalelabel.printer.dpmm", "12");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("LabelPrinter");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);

        NavigationActivity nav = start(NavigationActivity.class, null);
        ((BottomNavigationView) nav.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        nav.findViewById(R.id.linearLayoutPrinter).performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(ConnectPrinterActivity.class.getName(), intent.getComponent().getClassName());

        ConnectPrinterActivity activity = start(ConnectPrinterActivity.class, intent);
        // The found broadcast is sent only once the adapter is discovering, so the screen has
        // started its search before the device arrives.
        waitFor(adapter::isDiscovering);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView list = activity.findViewById(R.id.listViewPrinterDevice);
        // Other entries can precede the device, so its row is located by address instead of
        // assuming position 0.
        waitFor(() -> position(list) >= 0);
        shadowOf(list).performItemClick(position(list));

        TextView info = activity.findViewById(R.id.textViewPrinterInfo);
        // The info text is filled only after the printer has been connected and read, so waiting
        // for "300" also waits for the connection.
        waitFor(() -> info.getText().toString().contains("300"));
        assertTrue(connector.isCurrentConnectedPrinter());
        assertEquals(ADDRESS, AppSettings.getConnectActivitySelectedPrinter(activity).port_address);
        assertEquals("LabelPrinter", ((TextView) activity.findViewById(R.id.tvConnectedPrinterDeviceName)).getText().toString());
        assertTrue(((TextView) nav.findViewById(R.id.textViewPrinter)).getText().toString().contains("LabelPrinter"));

        // the printer's 300 dpi differs from the default 203: OK makes it the default
        assertEquals(203, AppSettings.getOptionDefaultTemplateDPI(activity));
        // Confirms the dialog that offers the printer's resolution as the new default.
        ok();
        assertEquals(300, AppSettings.getOptionDefaultTemplateDPI(activity));

        activity.findViewById(R.id.btnDisconnect).performClick();
        // The search layout returns only after the disconnect has been handled, so it marks the
        // end of that work.
        waitFor(() -> activity.findViewById(R.id.layoutSearchPrinter).getVisibility() == View.VISIBLE);
        assertFalse(connector.isCurrentConnectedPrinter());
    }

    @Test
    public void utilitiesReachThePrinter() throws Exception {
        // MyApplication sets the clock on connecting
        assertTrue(connector.connectPrinterSync(savePrinter(RuntimeEnvironment.getApplication())));
        // Month, day and two-digit year in the root locale, so the digits do not depend on the
        // device locale.
        String date = new SimpleDateFormat("MM,dd,yy", Locale.ROOT).format(new Date());
        assertTrue(output(), output().contains("TS" + date));
        // Cleared so the output split below holds only the utility buttons' commands, starting at
        // index 0.
        clearOutput();

        // No intent is needed; because the saved printer is already connected, the screen opens on
        // its connected layout rather than the search.
        ConnectPrinterActivity activity = start(ConnectPrinterActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConnectedPrinter).getVisibility());
        activity.findViewById(R.id.btnPrintSelfTestPage).performClick();
        activity.findViewById(R.id.btnCalibrateLabelPaper).performClick();
        activity.findViewById(R.id.btnSetPrinterRTC).performClick();
        assertEquals(activity.getString(R.string.toast_set_success), ShadowToast.getTextOfLatestToast());
        // Commands are separated by CRLF and appear in click order: U, then xa, then the clock
        // line, whose date is followed by three two-digit fields.
        String[] lines = output().split("\r\n");
        assertEquals("U", lines[0]);
        assertEquals("xa", lines[1]);
        assertTrue(lines[2], lines[2].matches("TS" + date + ",\\d\\d,\\d\\d,\\d\\d"));

        // label position: read, changed and written back; a bad number writes nothing
        adjust(activity, "0", "0", "12", "x");
        // "x" is not a number, so the toast reports failure; the next call proves nothing was
        // stored by reading 0 and 0 again.
        assertEquals(activity.getString(R.string.toast_set_failed), ShadowToast.getTextOfLatestToast());
        adjust(activity, "0", "0", "-3", "4");
        // Reading -3 and 4 shows that the previous call stored both values.
        adjust(activity, "-3", "4", "-3", "4");
    }

    // serial ports of the machine are listed too
    private static int position(ListView list) {
        // Returns the first row whose port address is ADDRESS, or -1 while the device is not yet
        // listed; waitFor polls on this.
        for (int i = 0; i < list.getCount(); i++) {
            if (ADDRESS.equals(((CAPrinterDevice) list.getItemAtPosition(i)).port_address)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * print and tear are the values the dialog must show when it opens. newPrint and newTear are
     * typed in before ok() presses OK and idles the looper so the listener runs.
     */
    private static void adjust(ConnectPrinterActivity activity, String print, String tear, String newPrint, String newTear) {
        activity.findViewById(R.id.btnAdjustLabelPosition).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText editPrint = dialog.findViewById(R.id.editTextLabelPrintPositionAdjustment);
        EditText editTear = dialog.findViewById(R.id.editTextLabelTearPositionAdjustment);
        assertEquals(print, editPrint.getText().toString());
        assertEquals(tear, editTear.getText().toString());
        editPrint.setText(newPrint);
        editTear.setText(newTear);
        ok();
    }
}
