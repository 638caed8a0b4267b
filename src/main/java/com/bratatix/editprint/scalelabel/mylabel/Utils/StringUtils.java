/*
 * Tests for a substring while ignoring case; Locale.ROOT keeps lowercasing the same under every
 * device locale.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import java.util.Locale;

public class StringUtils {

    public static boolean containsIgnoreCase(String str, String searchStr) {
        return str.toLowerCase(Locale.ROOT).contains(searchStr.toLowerCase(Locale.ROOT));
    }
}
