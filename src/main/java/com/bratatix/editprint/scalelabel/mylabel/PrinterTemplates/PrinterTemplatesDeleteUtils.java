/*
 * Deletes a named template form from the printer chosen in app settings, behind a modal progress
 * dialog. showDeleteTemplateDialog checks for a selected printer, then moves the connection check,
 * status query and deletion onto a worker thread. Each dialog title change, dismissal and toast
 * from that thread is posted back through runOnUiThread. The shared connector in
 * PrinterConnectorInstance is dropped and reconnected when it points to another port or its handle
 * is no longer valid.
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
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.sun.jna.Pointer;

public class PrinterTemplatesDeleteUtils {
    private final static String TAG = "TemplatesDeleteUtils";

    /**
     * The callback runs on the worker thread, not the UI thread, so any UI work in it must be
     * posted by the implementer.
     */
    public interface PrinterTemplatesDeleteListener {
        void onDeletePrinterTemplateSuccess(String templateName);
    }
    /**
     * Returns as soon as the progress dialog is shown; the outcome arrives later through toasts
     * and, on success only, the optional listener.
     */
    public static void showDeleteTemplateDialog(final Activity activity, final String templateName, final PrinterTemplatesDeleteListener listener) {

        final CAPrinterDevice printerDevice = AppSettings.getConnectActivitySelectedPrinter(activity);


        // With no printer selected, the user is asked whether to open the connect screen and
        // nothing else happens; the connection is left untouched.
        if (printerDevice == null) {
            new AlertDialog.Builder(activity).setTitle(R.string.print_utils_NoPrinterIsCurrentlySelectedWhetherToSelectPrinter)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(activity, ConnectPrinterActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null).show();
            return;
        }

        // The dialog cannot be cancelled by the user, so it stays up until the worker calls
        // dismissDialog on each exit path.
        ProgressBar pb = new ProgressBar(activity);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.PrinterTemplatesReadUtils_PleaseWait)
                .setView(pb)
                .setCancelable(false)
                .create();

        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // A live connection to a different port is dropped so that the block below
                // connects to the selected printer instead.
                if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() && !CAPrinterDevice.isPortEqual(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice(), printerDevice)) {
                    PrinterConnectorInstance.printerConnector.disconnectPrinter();
                }

                // A connection that the port layer no longer reports as valid is also dropped,
                // which makes the next check see no printer and reconnect.
                if (!AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle())) {
                    PrinterConnectorInstance.printerConnector.disconnectPrinter();
                }

                if (!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                    setDialogTitle(activity, dialog, R.string.print_utils_Connecting);
                    // connectPrinterSync blocks this worker thread, and success is judged by
                    // asking the connector again afterwards.
                    PrinterConnectorInstance.printerConnector.connectPrinterSync(printerDevice);
                    if (!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_ConnectFailed);
                        return;
                    }
                }


                // Both queries must return non-null; if either is null, deletion is not attempted
                // and the user is told the printer info could not be read.
                final CAPrinterStatus printerStatus = CAPrintCommon.getPrinterStatus(PrinterConnectorInstance.printerConnector);
                final CAPrinterResolution printerResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);

                if (printerStatus != null && printerResolution != null) {
                    final Pointer currentPrinterHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                    setDialogTitle(activity, dialog, R.string.PrinterTemplatesDeleteUtils_DeletingTemplate);
                    // A false result ends the run with a failure toast, and the listener is not
                    // called.
                    if (!PrinterTemplatesUtils.deletePrinterForm(currentPrinterHandle,
                            templateName)) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.PrinterTemplatesDeleteUtils_DeleteFailed);
                        return;
                    }
                    // The success title, toast and dismissal are posted in that order, so they run
                    // on the UI thread in the same order.
                    setDialogTitle(activity, dialog, R.string.PrinterTemplatesDeleteUtils_DeleteSuccess);

                    toastMessage(activity, R.string.PrinterTemplatesDeleteUtils_DeleteSuccess);
                    dismissDialog(activity, dialog);
                    // The listener is optional and is only reached after a successful delete.
                    if (listener != null) {
                        listener.onDeletePrinterTemplateSuccess(templateName);
                    }
                    return;
                } else {
                    dismissDialog(activity, dialog);
                    toastMessage(activity, R.string.print_utils_UnableRetrivePrinterInfo);
                    return;
                }
            }
        }).start();

    }

    /**
     * Posts a toast from a string resource to the UI thread. A null activity is logged and
     * ignored, and any Throwable from showing the toast is printed rather than thrown on the UI
     * thread.
     */
    private static void toastMessage(final Activity activity, final int resId) {
        if (activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });
    }

    private static void toastMessage(final Activity activity, final String text) {
        if (activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });
    }

    private static void setDialogTitle(final Activity activity, final Dialog dialog, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setTitle(title);
            }
        });
    }

    /**
     * Posts the title change to the UI thread, because the worker thread must not touch the dialog
     * directly.
     */
    private static void setDialogTitle(final Activity activity, final Dialog dialog, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setTitle(resId);
            }
        });
    }

    /**
     * Null activity or dialog is logged and skipped. The dismissal is posted to the UI thread, and
     * any Throwable from dismiss is printed rather than thrown there.
     */
    private static void dismissDialog(final Activity activity, final Dialog dialog) {
        if (activity == null) {
            Log.w(TAG, "dismissDialog: null activity");
            return;
        }
        if (dialog == null) {
            Log.w(TAG, "dismissDialog: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });
    }


}
