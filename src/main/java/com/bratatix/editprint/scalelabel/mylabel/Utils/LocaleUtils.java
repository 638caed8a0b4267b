/*
 * True when the language of the configuration's locale is Chinese ("zh"), whatever the region.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.content.Context;

public class LocaleUtils {

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
