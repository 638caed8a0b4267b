/*
 * Resolves a font-type code to a Typeface. The system code yields the default font, the printer
 * code yields a font loaded from the app assets and cached in a static field, and any other code
 * falls back to the default.
 */
package com.bratatix.editprint.common.dslabel;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class DSTypeFace {

    public static final int DSTypeFacePrinterFont = 0;
    public static final int DSTypeFaceSystemFont = 1;

    private static Typeface m_typeFaceZFullGB;

    private static Typeface getTypeFaceZFullGB(Context context) {
        // Loaded on first request and reused by every later call, whatever context is passed.
        if (m_typeFaceZFullGB == null) {
            m_typeFaceZFullGB = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + "Zfull-GB.ttf");
        }
        return m_typeFaceZFullGB;
    }

    public static Typeface getTypeFace(Context context, int fontType, String fontName) {
        Typeface typeface = null;
        if (fontType == DSTypeFaceSystemFont) {
            typeface = Typeface.DEFAULT;
        } else if (fontType == DSTypeFacePrinterFont) {
            typeface = DSTypeFace.getTypeFaceZFullGB(context);
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }
}
