/*
 * Keeps a process-wide reference to the Application, set in onCreate, and registers a listener
 * with the shared printer connector there. Whenever the connection status changes while a printer
 * is connected, the listener sends the current local time to that printer as a text line.
 */
package com.bratatix.editprint.scalelabel.mylabel;

import android.app.Application;
import android.util.Log;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.sun.jna.Pointer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Volatile so that a thread calling getInstance sees the reference assigned in onCreate.
     */
    private static volatile MyApplication app;

    public void onCreate() {
        super.onCreate();

        app = this;
        PrinterConnectorInstance.printerConnector.registerConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
    }

    /**
     * Removes the listener added in onCreate so the connector stops holding it.
     */
    @Override
    protected void finalize() throws Throwable {
        PrinterConnectorInstance.printerConnector.unregisterConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
        super.finalize();
    }

    /**
     * Returns null, and logs it as an error, if called before onCreate has run.
     */
    public static MyApplication getInstance() {
        if (app == null) {
            Log.e(TAG, "app:"+app);
        }
        return app;
    }

    private CAPrinterConnector.ConnectionStatusChangedInterface m_connectionStatusChangedEvent = new CAPrinterConnector.ConnectionStatusChangedInterface() {
        @Override
        public void onConnectionStatusChanged() {
            // Status changes also fire on disconnect, so the time is only sent while a printer is
            // connected.
            if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                Date currentTime = Calendar.getInstance().getTime();
                // Builds a CRLF-wrapped line of "TS" followed by month, day, two-digit year, hour,
                // minute and second, each as two digits and separated by commas.
                String strTs =
                        "\r\nTS"+
                                new SimpleDateFormat("MM,dd,yy,HH,mm,ss", Locale.CHINA).format(currentTime) + "\r\n";

                Pointer printerHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                AutoReplyPrint.INSTANCE.CP_Pos_PrintText(printerHandle, strTs);
            }
        }
    };
}
