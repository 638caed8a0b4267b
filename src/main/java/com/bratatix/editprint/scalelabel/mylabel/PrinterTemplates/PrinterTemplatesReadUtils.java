/*
 * Reads every stored template form from the currently selected printer and hands the names and
 * converted contents to a listener the caller supplies. showReadTemplatesDialog runs on the UI
 * thread and either asks the user to pick a printer or shows a non-cancelable progress dialog and
 * starts a worker thread. The worker makes the shared PrinterConnectorInstance connection point at
 * the selected printer. It then reads the form name list and each form's content through
 * PrinterTemplatesUtils, and re-serializes each form through a DSPageView at the printer's
 * resolution. The private helpers post toasts, title changes and dismissal back to the UI thread,
 * because the worker must not touch views.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.caprint.CAPrintCommon;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.autoreplyprint.caprint.CAPrinterResolution;
import com.bratatix.autoreplyprint.caprint.CAPrinterStatus;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrinterTemplatesReadUtils {
    private static final String TAG = "TemplatesReadUtils";

    /**
     * Called once, from the worker thread rather than the UI thread, and only after every form was
     * read and converted. formNames keeps the printer's order and formContents maps each name to
     * its page JSON, so duplicate names leave fewer map entries than list items.
     */
    public interface PrinterTemplatesReadListener {
        void onReadPrinterTemplatesSuccess(List<String> formNames, Map<String, String> formContents);
    }
    public static void showReadTemplatesDialog( final Activity activity, final PrinterTemplatesReadListener listener) {
        // Without a selected printer nothing is read and the listener is never called; the user is
        // only offered a jump to the connection screen.
        final CAPrinterDevice printerDevice = AppSettings.getConnectActivitySelectedPrinter(activity);
        if(printerDevice == null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.print_utils_NoPrinterIsCurrentlySelectedWhetherToSelectPrinter)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, ConnectPrinterActivity.class);
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
            return;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        // The dialog is not cancelable, so it stays up until one of the worker's exit paths
        // dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.PrinterTemplatesReadUtils_PleaseWait)
                .setView(progressBar)
                .setCancelable(false)
                .create();
        dialog.show();
        // Connecting, the status queries and the form reads all block, so they run off the UI
        // thread; every UI change below goes through the runOnUiThread helpers.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A connection to a different port is dropped so that the reconnect below targets
                // the selected printer.
                if(PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() && !CAPrinterDevice.isPortEqual(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice(), printerDevice)) {
                    PrinterConnectorInstance.printerConnector.disconnectPrinter();
                }
                // A connection the library no longer reports as valid is also dropped, which
                // forces a fresh connect instead of reading from a dead port.
                if(!AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle())) {
                    PrinterConnectorInstance.printerConnector.disconnectPrinter();
                }
                if(!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                    setDialogTitle(activity, dialog, R.string.print_utils_Connecting);
                    PrinterConnectorInstance.printerConnector.connectPrinterSync(printerDevice);
                    // connectPrinterSync gives no result here, so success is judged by checking
                    // the connection state again.
                    if(!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_ConnectFailed);
                        return;
                    }
                }

                final CAPrinterStatus status = CAPrintCommon.getPrinterStatus(PrinterConnectorInstance.printerConnector);
                final CAPrinterResolution resolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
                // Both queries must answer. The status is only used for this check, while the
                // resolution supplies the dpi.
                if(status == null || resolution == null) {
                    dismissDialog(activity, dialog);
                    toastMessage(activity, R.string.print_utils_UnableRetrivePrinterInfo);
                    return;
                }
                // The dpi is rounded to the nearest whole dot, so 203.2 becomes 203, and is then
                // assigned to each DSPageView so the parsed form is laid out at the printer's
                // resolution.
                final int dpi = (int)Math.round(resolution.getDPI());
                {
                    Pointer portHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                    {
                        setDialogTitle(activity, dialog, R.string.PrinterTemplatesReadUtils_ReadingTemplateFormNameList);
                        List<String> formNames = PrinterTemplatesUtils.readPrinterFormNameList(portHandle);
                        Map<String, String> formContents = new HashMap<>();
                        // An empty list still reaches the listener below, with an empty map.
                        setDialogTitle(activity, dialog, activity.getString(R.string.PrinterTemplatesReadUtils_ReadedTemplateFormNameListCount) + ":" + formNames.size());
                        for(int i = 0; i < formNames.size(); ++i) {
                            String formName = formNames.get(i);
                            // Shows a one-based counter, so the second of five forms reads (2/5)
                            // followed by its name.
                            setDialogTitle(activity, dialog, activity.getString(R.string.PrinterTemplatesReadUtils_ReadingTemplateFormContent) + String.format(Locale.CHINA, "(%d/%d)", i + 1, formNames.size()) + formName);
                            String formContent = PrinterTemplatesUtils.readPrinterFormContent(portHandle, formName);
                            // Raw content is parsed into a page view and serialized again, so
                            // stored results are in the page JSON format rather than the wrapper
                            // that PrinterTemplatesUtils returns.
                            if(formContent != null && !formContent.isEmpty()) {
                                DSPageView pageView = new DSPageView(activity);
                                pageView.m_dpi = dpi;
                                EPLUtils.deserializePageViewFromJsonString(pageView, formContent);
                                formContent = EPLUtils.serializePageViewToJsonString(pageView);
                                if(formContent == null || formContent.isEmpty()) {
                                    dismissDialog(activity, dialog);
                                    toastMessage(activity, R.string.PrinterTemplatesReadUtils_SerializeFailed);
                                    return;
                                }
                            }
                            // PrinterTemplatesUtils returns an empty string on any read failure.
                            // One failed form aborts the whole read, and nothing gathered so far
                            // is delivered.
                            if(formContent == null || formContent.isEmpty()) {
                                dismissDialog(activity, dialog);
                                toastMessage(activity, R.string.PrinterTemplatesReadUtils_ReadFailed);
                                return;
                            }
                            formContents.put(formName, formContent);
                            setDialogTitle(activity, dialog, R.string.PrinterTemplatesReadUtils_ReadSuccess);
                        }
                        // Reached only when every form succeeded; the dialog is dismissed before
                        // the listener runs.
                        dismissDialog(activity, dialog);
                        if(listener != null) {
                            listener.onReadPrinterTemplatesSuccess(formNames, formContents);
                        }
                    }
                }
            }
        });
        thread.start();
    }



    /**
     * Tolerates a null activity by logging it. Any exception thrown while showing the toast is
     * printed and swallowed inside the UI runnable.
     */
    private static void toastMessage(final Activity activity, final int stringId) {
        if(activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private static void toastMessage(final Activity activity, final String message) {
        if(activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts the title change to the UI thread. This helper has no null checks, so activity and
     * dialog must be non-null.
     */
    private static void setDialogTitle(final Activity activity, final Dialog dialog, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setTitle(title);
            }
        });
    }
    private static void setDialogTitle(final Activity activity, final Dialog dialog, final int stringId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setTitle(stringId);
            }
        });
    }

    /**
     * A null activity or dialog is only logged. Dismissal runs on the UI thread, and any exception
     * from it is swallowed.
     */
    private static void dismissDialog(final Activity activity, final Dialog dialog) {
        if(activity == null) {
            Log.w(TAG, "dismissDialog: null activity");
            return;
        }
        if(dialog == null) {
            Log.w(TAG, "dismissDialog: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
