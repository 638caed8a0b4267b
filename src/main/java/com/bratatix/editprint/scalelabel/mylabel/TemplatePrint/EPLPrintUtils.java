/*
 * Runs a label print job on a background thread while a non-cancelable progress dialog stays on
 * screen. Each public entry point first takes the printer chosen in app settings, offering to open
 * the printer-selection screen when none is set. The worker thread reuses or reopens the shared
 * connection held by PrinterConnectorInstance, reads the printer's status and resolution, and
 * refuses the job when the template DPI differs from the printer's. It then either test-prints the
 * page or fills a form that is already stored on the printer. Worker code never touches views
 * directly: every title change, toast and dismissal is posted to the UI thread through the private
 * static helpers at the end of the class.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.NZPrivate;
import com.bratatix.autoreplyprint.caprint.CAPrintCommon;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.autoreplyprint.caprint.CAPrinterResolution;
import com.bratatix.autoreplyprint.caprint.CAPrinterStatus;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates.PrinterTemplatesUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.Utils.DensityUtils;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EPLPrintUtils {
    private static final String TAG = "EPLPrintUtils";

    /**
     * Test-prints a page view on the selected printer. The method returns as soon as the worker
     * thread has started, so the caller learns the outcome only from the dialog title and toasts.
     * A missing printer choice opens a prompt instead of printing, and invalid arguments produce a
     * toast.
     */
    static public void TestPrint(final Activity activity, final DSPageView dsPageView) {
        // With no stored printer choice, the user is asked whether to open ConnectPrinterActivity,
        // and nothing is printed in either case, even after a printer is then chosen there.
        final CAPrinterDevice printerDevice = AppSettings.getConnectActivitySelectedPrinter(activity);
        if (printerDevice == null) {
            new AlertDialog.Builder(activity).setTitle(R.string.print_utils_NoPrinterIsCurrentlySelectedWhetherToSelectPrinter).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(activity, ConnectPrinterActivity.class));
                }
            }).setNegativeButton(R.string.dialog_cancel, null).show();
            return;
        }
        // The shared connector must exist because the cancel handler and the worker both call it.
        // A page view without page data is rejected here, before any dialog is created.
        if (PrinterConnectorInstance.printerConnector == null || activity == null || dsPageView == null || dsPageView.m_pageData == null) {
            toastMessage(activity, R.string.print_utils_InvalidParameters);
            return;
        }

        final ProgressBar bar = new ProgressBar(activity);
        final TextView tvInfo = new TextView(activity);

        final Button button = new Button(activity);
        button.setText(R.string.dialog_cancel);
        // The Cancel button's click handler and the worker thread both hold this one instance, so
        // a click sets exitLoop on the same object.
        final ProcessControl processControl = new ProcessControl();
        // On Cancel, exitLoop is set and 1 is written through CP_Pos_SetExitQueryCmd for the
        // handle that is current at click time. The dialog is not dismissed here; the worker still
        // closes it when its own steps end.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processControl.exitLoop = true;
                NZPrivate.INSTANCE.CP_Pos_SetExitQueryCmd(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle(), 1);
            }
        });

        // Writes 0 for the current handle before the job starts, so a 1 left by an earlier Cancel
        // press is replaced first.
        NZPrivate.INSTANCE.CP_Pos_SetExitQueryCmd(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle(), 0);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 10), 0, DensityUtils.dp2px(activity, 10), 0);
        linearLayout.addView(bar);
        linearLayout.addView(tvInfo);
        linearLayout.addView(button);

        // Because the dialog is not cancelable, back presses and outside touches leave it open.
        // Only dismissDialog calls from the worker thread close it, so every exit path of the
        // worker must call dismissDialog.
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.print_utils_PleaseWait).setView(linearLayout).setCancelable(false).create();
        dialog.show();

        // Connecting, status queries and the write all block, so they run on this thread. Each
        // exit path, including the catch, dismisses the dialog before returning.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An open connection is dropped when it goes to a different port than the
                    // chosen device. For example, if the app is connected to printer A and printer
                    // B is now selected, A is disconnected and B is connected below. If A is still
                    // selected and its connection is valid, the link is reused without
                    // reconnecting.
                    if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                        if (CAPrinterDevice.isPortEqual(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice(), printerDevice) == false) {
                            PrinterConnectorInstance.printerConnector.disconnectPrinter();
                        }
                    }
                    // Even when the port matches, a connection that the library no longer reports
                    // as valid is dropped, so the next step reconnects instead of writing to a
                    // dead link.
                    if (AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle()) == false) {
                        PrinterConnectorInstance.printerConnector.disconnectPrinter();
                    }
                    // connectPrinterSync blocks until it returns. Success is judged only by asking
                    // the connector again afterwards, so a failed attempt ends the job with a
                    // toast and no write.
                    if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() == false) {
                        setDialogTitle(activity, dialog, R.string.print_utils_Connecting);
                        PrinterConnectorInstance.printerConnector.connectPrinterSync(printerDevice);
                        if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() == false) {
                            dismissDialog(activity, dialog);
                            toastMessage(activity, R.string.print_utils_ConnectFailed);
                            return;
                        }
                        setDialogTitle(activity, dialog, R.string.print_utils_ConnectSuccess);
                    }

                    // Both queries go through the connector. The status object is only checked for
                    // null; its fields are not inspected. A null from either query aborts the job.
                    CAPrinterStatus printerStatus = CAPrintCommon.getPrinterStatus(PrinterConnectorInstance.printerConnector);
                    CAPrinterResolution printerResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
                    if (printerStatus == null || printerResolution == null) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_UnableRetrivePrinterInfo);
                        return;
                    }

                    // Both resolutions are rounded before they are compared. For example, a
                    // printer reporting 203.2 and a template at 203.0 both give 203 and the job
                    // goes on, while a 300 DPI printer with a 203 DPI template aborts with a hint
                    // toast.
                    int printerDpi = (int) Math.round(printerResolution.getDPI());
                    int templateDpi = (int) Math.round(dsPageView.m_dpi);
                    if (templateDpi != printerDpi) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_TemplateDPINotEqualToPrinterDPIHint);
                        return;
                    }

                    Pointer printerHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                    setDialogTitle(activity, dialog, R.string.print_utils_Writting);
                    // The handle is the one just validated or connected above. The boolean result
                    // decides only which title is shown; a failed write is not reported by toast.
                    boolean bTestPrintOK = EPLUtils.testPrint(dsPageView, printerHandle, 1800 * 1000);
                    setDialogTitle(activity, dialog, bTestPrintOK ? R.string.print_utils_WriteSuccess : R.string.print_utils_WriteFailed);
                    // Keeps the success or failure title visible for about 300 ms before the
                    // dismissal is posted.
                    Thread.sleep(300);
                    dismissDialog(activity, dialog);
                } catch (Throwable e) {
                    dismissDialog(activity, dialog);
                    toastMessage(activity, e.toString());
                }
            }

            private boolean WaitPrinterStatusOK() {
                Pointer PrinterHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                LongByReference printerError = new LongByReference();
                LongByReference printerInfo = new LongByReference();
                LongByReference lChangeCount = new LongByReference();
                long lastlChangeCount = 0;
                while (!processControl.exitLoop) {
                    if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(PrinterHandle) == false) {
                        setTextViewText(activity, tvInfo, R.string.print_utils_PortColosed);
                        return false;
                    }
                    if (AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterHandle) == false) {
                        setTextViewText(activity, tvInfo, R.string.print_utils_ConnectionMaybeInvalidBecauseStatusNotReported);
                        return false;
                    }
                    if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterStatusInfo(PrinterHandle, printerError, printerInfo, lChangeCount)) {
                        if (lChangeCount.getValue() != lastlChangeCount) {
                            lastlChangeCount = lChangeCount.getValue();
                            if (printerError.getValue() != 0) {
                                final String errorString = GetPrinterErrorStatusString(printerError.getValue());
                                setTextViewText(activity, tvInfo, errorString);
                            }
                        }
                        if (printerError.getValue() == 0) {
                            return true;
                        }
                    } else {
                        setTextViewText(activity, tvInfo, R.string.print_utils_UnableGetPrinterStatusInfo);
                        return false;
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setTextViewText(activity, tvInfo, R.string.print_utils_UserCanceled);
                return false;
            }

            String GetPrinterErrorStatusString(long errorStatus) {
                String errorHintString = activity.getString(R.string.print_utils_PrinterErrorStatus) + String.format(Locale.CHINA, ": 0x%X", errorStatus);
                if (errorStatus != 0) {
                    AutoReplyPrint.CP_PrinterStatus printerStatus = new AutoReplyPrint.CP_PrinterStatus(errorStatus, 0);
                    if (printerStatus.ERROR_CUTTER()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_CUTTER) + "]";
                    }
                    if (printerStatus.ERROR_FLASH()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_FLASH) + "]";
                    }
                    if (printerStatus.ERROR_NOPAPER()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_NOPAPER) + "]";
                    }
                    if (printerStatus.ERROR_VOLTAGE()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_VOLTAGE) + "]";
                    }
                    if (printerStatus.ERROR_MARKER()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_MARKER) + "]";
                    }
                    if (printerStatus.ERROR_ENGINE()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_ENGINE) + "]";
                    }
                    if (printerStatus.ERROR_OVERHEAT()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_OVERHEAT) + "]";
                    }
                    if (printerStatus.ERROR_COVERUP()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_COVERUP) + "]";
                    }
                    if (printerStatus.ERROR_MOTOR()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_MOTOR) + "]";
                    }
                }
                return errorHintString;
            }
        }).start();
    }

    /**
     * Builds a fresh DSPageView from template JSON and hands it to the page-view overload. That
     * overload's argument checks then apply to whatever the deserialization left in the view.
     */
    static public void TestPrint(final Activity activity, final String templateJson) {
        DSPageView dsPageView = new DSPageView(activity);
        EPLUtils.deserializePageViewFromJsonString(dsPageView, templateJson);
        TestPrint(activity, dsPageView);
    }

    /**
     * Callback for FormPrint. It is invoked on the worker thread, not the UI thread, so any view
     * updates inside it must be posted by the implementer.
     */
    public interface OnPrintListener{
        public void onPrintSuccess();
    }

    /**
     * Prints using a form stored on the printer under printerFormName, filled from initialData,
     * with the set and copy counts passed unchanged to EPLUtils.formPrint. Connection handling,
     * the resolution check and dialog handling match TestPrint. In addition, the printer's form
     * list must contain the name before anything is written.
     */
    static public void FormPrint(final Activity activity, final DSPageView dsPageView, final Map<String, String> initialData, final String printerFormName, final int numberOfSets, final int copies, final OnPrintListener onPrintSuccessListener) {
        // As in TestPrint, a missing printer choice only offers the selection screen and ends this
        // call without printing.
        final CAPrinterDevice printerDevice = AppSettings.getConnectActivitySelectedPrinter(activity);
        if (printerDevice == null) {
            new AlertDialog.Builder(activity).setTitle(R.string.print_utils_NoPrinterIsCurrentlySelectedWhetherToSelectPrinter).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(activity, ConnectPrinterActivity.class));
                }
            }).setNegativeButton(R.string.dialog_cancel, null).show();
            return;
        }
        // Unlike TestPrint, a null initialData map is also rejected here.
        if (PrinterConnectorInstance.printerConnector == null || activity == null || dsPageView == null || initialData == null || dsPageView.m_pageData == null) {
            toastMessage(activity, R.string.print_utils_InvalidParameters);
            return;
        }

        final ProgressBar bar = new ProgressBar(activity);
        final TextView tvInfo = new TextView(activity);

        final Button button = new Button(activity);
        button.setText(R.string.dialog_cancel);
        // Shared between the Cancel handler and the worker thread in the same way as in TestPrint.
        final ProcessControl processControl = new ProcessControl();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processControl.exitLoop = true;
                NZPrivate.INSTANCE.CP_Pos_SetExitQueryCmd(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle(), 1);
            }
        });

        // Replaces any 1 left by an earlier Cancel press for the current handle before this job
        // starts.
        NZPrivate.INSTANCE.CP_Pos_SetExitQueryCmd(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle(), 0);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 10), 0, DensityUtils.dp2px(activity, 10), 0);
        linearLayout.addView(bar);
        linearLayout.addView(tvInfo);
        linearLayout.addView(button);

        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.print_utils_PleaseWait).setView(linearLayout).setCancelable(false).create();
        dialog.show();

        // Follows the same connect, reconnect and DPI steps as TestPrint, except that a successful
        // connect shows no separate success title.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                        if (CAPrinterDevice.isPortEqual(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice(), printerDevice) == false) {
                            PrinterConnectorInstance.printerConnector.disconnectPrinter();
                        }
                    }
                    if (AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle()) == false) {
                        PrinterConnectorInstance.printerConnector.disconnectPrinter();
                    }
                    if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() == false) {
                        setDialogTitle(activity, dialog, R.string.print_utils_Connecting);
                        PrinterConnectorInstance.printerConnector.connectPrinterSync(printerDevice);
                        if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() == false) {
                            dismissDialog(activity, dialog);
                            toastMessage(activity, R.string.print_utils_ConnectFailed);
                            return;
                        }
                    }

                    CAPrinterStatus printerStatus = CAPrintCommon.getPrinterStatus(PrinterConnectorInstance.printerConnector);
                    CAPrinterResolution printerResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
                    if (printerStatus == null || printerResolution == null) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_UnableRetrivePrinterInfo);
                        return;
                    }

                    int printerDpi = (int) Math.round(printerResolution.getDPI());
                    int templateDpi = (int) Math.round(dsPageView.m_dpi);
                    if (templateDpi != printerDpi) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_TemplateDPINotEqualToPrinterDPIHint);
                        return;
                    }

                    Pointer printerHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                    setDialogTitle(activity, dialog, R.string.PrinterTemplatesReadUtils_ReadingTemplateFormNameList);
                    // Reads the names of the forms stored on the printer through the validated
                    // handle. The count is then shown in the title, for example "…:3" when three
                    // forms are stored.
                    List<String> formNameList = PrinterTemplatesUtils.readPrinterFormNameList(printerHandle);
                    setDialogTitle(activity, dialog, activity.getString(R.string.PrinterTemplatesReadUtils_ReadedTemplateFormNameListCount) + ":" + formNameList.size());
                    // An empty list is reported with its own hint, separate from the case where
                    // the list exists but lacks the requested name.
                    if (formNameList.isEmpty()) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_ReadPrinterFormNameListEmptyHint);
                        return;
                    }
                    // The check uses List.contains, which compares with equals. The name must
                    // therefore match a stored form name exactly, including case and whitespace,
                    // or the job ends without writing.
                    if(!formNameList.contains(printerFormName)){
                        dismissDialog(activity, dialog);
                        toastMessage(activity, R.string.print_utils_PrinterNotContainedTheTemplateHint);
                        return;
                    }

                    setDialogTitle(activity, dialog, R.string.print_utils_Writting);
                    // numberOfSets and copies are forwarded without any range check in this class,
                    // so zero or negative values reach formPrint as given.
                    boolean bFormPrintOK = EPLUtils.formPrint(dsPageView, initialData, printerFormName, numberOfSets, copies, printerHandle, 1800 * 1000);
                    setDialogTitle(activity, dialog, bFormPrintOK ? R.string.print_utils_WriteSuccess : R.string.print_utils_WriteFailed);
                    Thread.sleep(300);
                    dismissDialog(activity, dialog);

                    // The listener runs only when formPrint returned true. It runs after the
                    // dismissal has been posted, but on this worker thread, and it may run before
                    // the dialog has actually closed.
                    if(bFormPrintOK){
                        if(onPrintSuccessListener != null){
                            onPrintSuccessListener.onPrintSuccess();
                        }
                    }
                } catch (Throwable e) {
                    dismissDialog(activity, dialog);
                    toastMessage(activity, e.toString());
                }
            }

            private boolean WaitPrinterStatusOK() {
                Pointer PrinterHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                LongByReference printerError = new LongByReference();
                LongByReference printerInfo = new LongByReference();
                LongByReference lChangeCount = new LongByReference();
                long lastlChangeCount = 0;
                while (!processControl.exitLoop) {
                    if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(PrinterHandle) == false) {
                        setTextViewText(activity, tvInfo, R.string.print_utils_PortColosed);
                        return false;
                    }
                    if (AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterHandle) == false) {
                        setTextViewText(activity, tvInfo, R.string.print_utils_ConnectionMaybeInvalidBecauseStatusNotReported);
                        return false;
                    }
                    if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterStatusInfo(PrinterHandle, printerError, printerInfo, lChangeCount)) {
                        if (lChangeCount.getValue() != lastlChangeCount) {
                            lastlChangeCount = lChangeCount.getValue();
                            if (printerError.getValue() != 0) {
                                final String errorString = GetPrinterErrorStatusString(printerError.getValue());
                                setTextViewText(activity, tvInfo, errorString);
                            }
                        }
                        if (printerError.getValue() == 0) {
                            return true;
                        }
                    } else {
                        setTextViewText(activity, tvInfo, R.string.print_utils_UnableGetPrinterStatusInfo);
                        return false;
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setTextViewText(activity, tvInfo, R.string.print_utils_UserCanceled);
                return false;
            }

            String GetPrinterErrorStatusString(long errorStatus) {
                String errorHintString = activity.getString(R.string.print_utils_PrinterErrorStatus) + String.format(Locale.CHINA, ": 0x%X", errorStatus);
                if (errorStatus != 0) {
                    AutoReplyPrint.CP_PrinterStatus printerStatus = new AutoReplyPrint.CP_PrinterStatus(errorStatus, 0);
                    if (printerStatus.ERROR_CUTTER()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_CUTTER) + "]";
                    }
                    if (printerStatus.ERROR_FLASH()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_FLASH) + "]";
                    }
                    if (printerStatus.ERROR_NOPAPER()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_NOPAPER) + "]";
                    }
                    if (printerStatus.ERROR_VOLTAGE()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_VOLTAGE) + "]";
                    }
                    if (printerStatus.ERROR_MARKER()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_MARKER) + "]";
                    }
                    if (printerStatus.ERROR_ENGINE()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_ENGINE) + "]";
                    }
                    if (printerStatus.ERROR_OVERHEAT()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_OVERHEAT) + "]";
                    }
                    if (printerStatus.ERROR_COVERUP()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_COVERUP) + "]";
                    }
                    if (printerStatus.ERROR_MOTOR()) {
                        errorHintString += "[" + activity.getString(R.string.print_utils_ERROR_MOTOR) + "]";
                    }
                }
                return errorHintString;
            }
        }).start();
    }

    /**
     * Deserializes template JSON into a new DSPageView and delegates to the page-view overload
     * with all other arguments unchanged.
     */
    static public void FormPrint(final Activity activity, final String templateJson,  final Map<String, String> initialData, final String printerFormName, final int numberOfSets, final int copies, final OnPrintListener onPrintSuccessListener) {
        DSPageView dsPageView = new DSPageView(activity);
        EPLUtils.deserializePageViewFromJsonString(dsPageView, templateJson);
        FormPrint(activity, dsPageView, initialData, printerFormName, numberOfSets, copies, onPrintSuccessListener);
    }

    /**
     * Posts a long toast for a string resource to the UI thread, so worker threads can call it. A
     * null activity is logged and skipped. Errors raised while the toast is shown are caught and
     * printed, so they cannot end the UI thread.
     */
    static private void toastMessage(final Activity activity, final int stringResId) {
        if (activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, stringResId, Toast.LENGTH_LONG).show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as the resource overload but shows literal text. The worker's catch blocks use it to
     * display exception text.
     */
    static private void toastMessage(final Activity activity, final String message) {
        if (activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a title change to the UI thread. A null activity or dialog is logged and ignored, and
     * a failure inside setTitle is caught and printed.
     */
    static private void setDialogTitle(final Activity activity, final Dialog dialog, final int stringResId) {
        if (activity == null) {
            Log.w(TAG, "setDialogTitle: null activity");
            return;
        }
        if (dialog == null) {
            Log.w(TAG, "setDialogTitle: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.setTitle(stringResId);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * String overload of setDialogTitle. FormPrint uses it for titles built at run time, such as
     * the form-count message.
     */
    static private void setDialogTitle(final Activity activity, final Dialog dialog, final String title) {
        if (activity == null) {
            Log.w(TAG, "setDialogTitle: null activity");
            return;
        }
        if (dialog == null) {
            Log.w(TAG, "setDialogTitle: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.setTitle(title);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    static private void setTextViewText(final Activity activity, final TextView textView, final String text) {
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
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    static private void setTextViewText(final Activity activity, final TextView textView, final int textResourceId) {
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
                    textView.setText(textResourceId);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts dismiss to the UI thread. A failure inside dismiss is caught and printed. The worker
     * relies on this helper on every exit path, because the dialog is created non-cancelable.
     */
    static private void dismissDialog(final Activity activity, final Dialog dialog) {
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
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

}
