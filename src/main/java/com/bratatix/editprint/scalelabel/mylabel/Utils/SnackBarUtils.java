/*
 * Shows a short snackbar on the activity's content root; the resource overload looks up the string
 * first.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtils {

    public static void showMessage(Activity activity, int resId) {
        showMessage(activity, activity.getString(resId));
    }

    public static void showMessage(Activity activity, String message) {
        // android.R.id.content is the root of every activity's content, so no layout-specific
        // anchor is needed.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
