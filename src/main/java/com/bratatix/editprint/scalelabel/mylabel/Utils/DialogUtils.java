/*
 * Shows a titled message dialog whose only button is OK. The null listener means that button just
 * dismisses the dialog.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    public static void ShowDialogMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
