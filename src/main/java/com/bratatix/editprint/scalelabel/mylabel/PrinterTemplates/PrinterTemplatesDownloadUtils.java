/*
 * Stores a label page on the selected printer as a template under a name the user can edit. A page
 * arrives either as JSON, which is rebuilt into a DSPageView, or as a view. It is serialized to
 * JSON once, and a dialog then offers the name field and a download button. The download runs on a
 * worker thread that reuses or reconnects the shared connector, checks the page DPI against the
 * printer's, and hands the JSON to EPLUtils. Each stage is reported in the dialog's info text
 * through runOnUiThread, and the dialog's controls are disabled for the whole run and re-enabled
 * when it ends.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class PrinterTemplatesDownloadUtils {
    private final static String TAG = "TemplatesDownloadUtils";


    /**
     * The rebuilt view is never shown. It only exists so the JSON input goes through the same
     * checks and serialization as a view passed in directly.
     */
    public static void showDownloadTemplateDialog(final Activity activity, final String templateName, final String pageViewJsonString) {
        DSPageView pageView = new DSPageView(activity);
        EPLUtils.deserializePageViewFromJsonString(pageView, pageViewJsonString);
        pageView.m_pageLayout = null;
        showDownloadTemplateDialog(activity, templateName, pageView);
    }

    public static void showDownloadTemplateDialog(final Activity activity, final String templateName, final DSPageView pageView) {
        final CAPrinterDevice printerDevice = AppSettings.getConnectActivitySelectedPrinter(activity);


        // With no printer selected, the user is offered the connect screen and no download dialog
        // opens.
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

        // The page must have m_pageData. If any required part is missing, a toast is shown and no
        // dialog opens.
        if (PrinterConnectorInstance.printerConnector == null || activity == null || templateName == null || pageView == null|| pageView.m_pageData == null) {
            toastMessage(activity, R.string.print_utils_InvalidParameters);
            return;
        }

        // The page is serialized here on the UI thread, so the worker sends this snapshot even if
        // the page changes later. Only m_dpi is read again when the thread starts.
        final String pageViewJsonString = EPLUtils.serializePageViewToJsonString(pageView);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_download_template,null);

        final TextView textViewTitle = (TextView)dialogView.findViewById(R.id.textViewTitle);
        final TextView textViewInfo = (TextView)dialogView.findViewById(R.id.textViewInfo);
        final EditText editTextTemplateName = (EditText)dialogView.findViewById(R.id.editTextTemplateName);
        final Button buttonClose = (Button)dialogView.findViewById(R.id.buttonClose);
        final Button buttonDownloadTemplate = (Button)dialogView.findViewById(R.id.buttonDownloadTemplate);

        // The field starts with the trimmed form of the given name, and the user may edit it
        // before downloading.
        editTextTemplateName.setText(EPLUtils.trimmedEPLFormName(templateName));

        // The dialog cannot be cancelled, so it closes only through the Close button, and that
        // button is disabled while a download runs.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonDownloadTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed name is trimmed again. A null or empty result shows an error in the
                // info line and starts no thread.
                final String trimmedTemplateName = EPLUtils.trimmedEPLFormName(editTextTemplateName.getText().toString());
                if(trimmedTemplateName != null && !trimmedTemplateName.isEmpty()) {
                    // The trimmed name is written back so the user sees exactly what will be
                    // stored on the printer.
                    editTextTemplateName.setText(trimmedTemplateName);
                    textViewInfo.setText(R.string.downloadtemplatedialog_downloading);
                    // The name field and both buttons are disabled, which blocks a second
                    // concurrent download and closing the dialog mid-transfer.
                    editTextTemplateName.setEnabled(false);
                    buttonClose.setEnabled(false);
                    buttonDownloadTemplate.setEnabled(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The page DPI is rounded to an int here, for example 203.2 becomes
                            // 203, to match the printer's rounded DPI in the check.
                            downloadTemplateThreadRun(activity,trimmedTemplateName,pageViewJsonString,(int)Math.round(pageView.m_dpi),textViewInfo,printerDevice);
                            // downloadTemplateThreadRun catches every Throwable and returns on
                            // every path, so this re-enable always runs after the download
                            // finishes.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editTextTemplateName.setEnabled(true);
                                    buttonClose.setEnabled(true);
                                    buttonDownloadTemplate.setEnabled(true);
                                }
                            });
                        }
                    }).start();
                }
                else{
                    textViewInfo.setText(R.string.downloadtemplatedialog_invalid_template_name);
                }
            }
        });

        dialog.show();
    }

    /**
     * Runs on the worker thread and blocks through connecting and downloading. It reports only
     * through textView, and any Throwable ends the run with its toString shown there.
     */
    private static void downloadTemplateThreadRun(Activity activity, String templateName, String pageViewJsonString, int dpi, TextView textView, CAPrinterDevice printerDevice) {
        try {
            // A live connection to another port is dropped, and so is one whose handle the port
            // layer no longer reports as valid, so the next block reconnects to the selected
            // printer.
            if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() && !CAPrinterDevice.isPortEqual(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice(), printerDevice)) {
                PrinterConnectorInstance.printerConnector.disconnectPrinter();
            }
            if (!AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle())) {
                PrinterConnectorInstance.printerConnector.disconnectPrinter();
            }
            // "Connect success" is shown only when a new connection had to be made; a reused
            // connection goes straight to the status query.
            if (!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                setTextViewText(activity, textView,R.string.print_utils_Connecting);
                PrinterConnectorInstance.printerConnector.connectPrinterSync(printerDevice);
                if (!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                    setTextViewText(activity, textView,R.string.print_utils_ConnectFailed);
                    return;
                }
                else{
                    setTextViewText(activity, textView,R.string.print_utils_ConnectSuccess);
                }
            }


            // If either the status or the resolution cannot be read, nothing is sent and the user
            // sees that the printer info was unavailable.
            final CAPrinterStatus printerStatus = CAPrintCommon.getPrinterStatus(PrinterConnectorInstance.printerConnector);
            final CAPrinterResolution printerResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);

            if (printerStatus != null && printerResolution != null) {
                // A mismatch stops the download before anything is sent. For example, a page made
                // at 300 DPI for a printer reporting 203 DPI only shows the DPI hint.
                if (dpi != (int) Math.round(printerResolution.getDPI())) {
                    setTextViewText(activity, textView,R.string.print_utils_TemplateDPINotEqualToPrinterDPIHint);
                    return;
                }
                final Pointer currentPrinterHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                setTextViewText(activity, textView,R.string.PrinterTemplatesDownloadUtils_DownloadingTemplate);
                // The call reports success or failure as a boolean. Its last argument, 3 * 60 *
                // 1000 = 180000, reads as three minutes in milliseconds.
                if (EPLUtils.downloadTemplateFromJsonString(
                        templateName,
                        pageViewJsonString,
                        currentPrinterHandle,
                        3 * 60 * 1000)) {
                    setTextViewText(activity, textView,R.string.PrinterTemplatesDownloadUtils_DownloadSuccess);
                } else {
                    setTextViewText(activity, textView,R.string.PrinterTemplatesDownloadUtils_DownloadFailed);
                }
            } else {
                setTextViewText(activity, textView,R.string.print_utils_UnableRetrivePrinterInfo);
            }
        } catch (Throwable e) {
            // Exceptions appear as text in the dialog instead of escaping the thread, so the
            // controls are still re-enabled afterwards.
            setTextViewText(activity, textView,e.toString());
        }
    }

    /**
     * Used for the invalid-parameter case before the dialog exists. A null activity is logged and
     * ignored, and any Throwable from the toast is printed on the UI thread.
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

    /**
     * Used to show exception text from the worker. A null activity or textView is logged and
     * skipped, and the update is posted to the UI thread because the worker must not touch views.
     */
    private static void setTextViewText(final Activity activity, final TextView textView, final String text) {
        if (activity == null) {
            Log.w(TAG, "setTextViewText: null activity");
            return;
        }
        if (textView == null) {
            Log.w(TAG, "setTextViewText: null textView");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    textView.setText(text);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });
    }

    /**
     * This resource-id version carries every stage message of the download. It has the same null
     * guards and posts the update to the UI thread.
     */
    private static void setTextViewText(final Activity activity, final TextView textView, final int resId) {
        if (activity == null) {
            Log.w(TAG, "setTextViewText: null activity");
            return;
        }
        if (textView == null) {
            Log.w(TAG, "setTextViewText: null textView");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    textView.setText(resId);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });
    }
}
