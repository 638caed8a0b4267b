package com.bratatix.editprint.scalelabel.mylabel.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.Set;

public class AppSettings {
    private static final String TAG = AppSettings.class.getSimpleName();

    /**
     * commit() writes synchronously on the calling thread and its result is ignored; a failure is
     * only printed, so the caller cannot tell that the value was not saved.
     */
    public static void SaveString(Context context, String Section, String Key, String value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Keys are flattened into one string, e.g. section CreateTemplate with key Category
            // becomes "CreateTemplate/Category".
            editor.putString(Section + "/" + Key, value);
            editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Default both when the key is absent and when reading throws, so callers cannot tell
     * the two cases apart.
     */
    public static String ReadString(Context context, String Section, String Key, String Default) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            return settings.getString(Section + "/" + Key, Default);
        } catch (Throwable e) {
            e.printStackTrace();
            return Default;
        }
    }

    /**
     * Resolves the default from a string resource; unlike the other readers, any failure,
     * including an unknown resource id, returns an empty string rather than a default.
     */
    public static String ReadString(Context context, String Section, String Key, int resId_default_value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            String default_value = context.getResources().getString(resId_default_value);
            return settings.getString(Section + "/" + Key, default_value);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void SaveStringSet(Context context, String Section, String Key, Set<String> set) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putStringSet(Section + "/" + Key, set);
            editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static Set<String> ReadStringSet(Context context, String Section, String Key, Set<String> Default) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            return settings.getStringSet(Section + "/" + Key, Default);
        } catch (Throwable e) {
            e.printStackTrace();
            return Default;
        }
    }

    public static void SaveInt(Context context, String Section, String Key, int value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(Section + "/" + Key, value);
            editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type; the
     * catch turns that into Default, and the same applies to the other readers.
     */
    public static int ReadInt(Context context, String Section, String Key, int Default) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            return settings.getInt(Section + "/" + Key, Default);
        } catch (Throwable e) {
            e.printStackTrace();
            return Default;
        }
    }

    public static void SaveBoolean(Context context, String Section, String Key, boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(Section + "/" + Key, value);
            editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean ReadBoolean(Context context, String Section, String Key, boolean Default) {
        try {
            SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            return settings.getBoolean(Section + "/" + Key, Default);
        } catch (Throwable e) {
            e.printStackTrace();
            return Default;
        }
    }


    // App Settings ------------------
    public static EPLPageLayout getCreateTemplatePageLayout(Context context) {
        // fromJsonString receives "" when nothing was saved; whenever it returns null, a new 48.0
        // by 30.0 layout is returned instead, and that layout is not written back.
        EPLPageLayout pageLayout = EPLPageLayout.fromJsonString(ReadString(context, "CreateTemplate", "PageLayout", ""));
        if (pageLayout == null) {
            pageLayout = new EPLPageLayout(48.0, 30.0);
        }
        return pageLayout;
    }

    public static void setCreateTemplatePageLayout(Context context, EPLPageLayout pageLayout) {
        // Concatenating with "" turns a null JSON result into the text "null", which is then
        // stored as is.
        String pageLayoutJson = "" + EPLPageLayout.toJsonString(pageLayout);
        SaveString(context, "CreateTemplate", "PageLayout", pageLayoutJson);
    }

    public static String getCreateTemplateCategory(Context context) {
        // The default is the templatecategory_Default string resource;
        // GetLocalTemplatesCategoryList moves the same text to the front of the category list.
        return ReadString(context, "CreateTemplate", "Category", R.string.templatecategory_Default);
    }

    public static void setCreateTemplateCategory(Context context, String category) {
        SaveString(context, "CreateTemplate", "Category", category);
    }

    /**
     * Print speed and density are stored as plain ints with defaults 100 and 7 when unset; no
     * range is enforced here.
     */
    public static int getCreateTemplatePrintSpeed(Context context) {
        return ReadInt(context, "CreateTemplate", "PrintSpeed", 100);
    }

    public static void setCreateTemplatePrintSpeed(Context context, int printSpeed) {
        SaveInt(context, "CreateTemplate", "PrintSpeed", printSpeed);
    }

    public static int getCreateTemplatePrintDensity(Context context) {
        return ReadInt(context, "CreateTemplate", "PrintDensity", 7);
    }

    public static void setCreateTemplatePrintDensity(Context context, int printDensity) {
        SaveInt(context, "CreateTemplate", "PrintDensity", printDensity);
    }

    public static boolean getCreateTemplateUpsideDownPrint(Context context) {
        // Defaults to false when never set.
        return ReadBoolean(context, "CreateTemplate", "UpsideDownPrint", false);
    }

    public static void setCreateTemplateUpsideDownPrint(Context context, boolean upsideDownPrint) {
        SaveBoolean(context, "CreateTemplate", "UpsideDownPrint", upsideDownPrint);
    }

    /**
     * Returns true only when the stored version string equals the installed versionName. With
     * nothing stored the comparison is against "", so a fresh install reports false unless
     * versionName is empty. A NameNotFoundException also yields false.
     */
    public static boolean isSharedTemplatesUpdated(Context context) {
        boolean ret = false;
        try {
            String version = ReadString(context, "SharedTemplates", "Version", "");
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String pkgVersion = pi.versionName;
            if (pkgVersion.compareTo(version) == 0) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Records the installed versionName, so isSharedTemplatesUpdated returns true until the
     * installed versionName differs; if the package lookup fails, nothing is saved.
     */
    public static void setSharedTemplatesUpdated(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SaveString(context, "SharedTemplates", "Version", pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the printer as its UID string; getConnectActivitySelectedPrinter rebuilds it with
     * fromUidString, which receives "" when nothing was saved.
     */
    public static void setConnectActivitySelectedPrinter(Context context, CAPrinterDevice printer) {
        SaveString(context, "ConnectActivity", "SelectedPrinter", CAPrinterDevice.toUidString(printer));
    }

    public static CAPrinterDevice getConnectActivitySelectedPrinter(Context context) {
        return CAPrinterDevice.fromUidString(ReadString(context, "ConnectActivity", "SelectedPrinter", ""));
    }

    public static void setOptionDefaultTemplateDPI(Context context, int dpi) {
        SaveInt(context, "Option", "DefaultTemplateDPI", dpi);
    }

    public static int getOptionDefaultTemplateDPI(Context context) {
        // Falls back to AppConfigs.DefaultTemplateDPI (203), which is reachable here because that
        // protected field is in the same package.
        return ReadInt(context, "Option", "DefaultTemplateDPI", AppConfigs.DefaultTemplateDPI);
    }


    public static void setOptionUiShowTemplateDPI(Context context, boolean enable) {
        SaveBoolean(context, "Option", "UiShowTemplateDPI", enable);
    }

    public static boolean getOptionUiShowTemplateDPI(Context context) {
        // Defaults to false when never set.
        return ReadBoolean(context, "Option", "UiShowTemplateDPI", false);
    }
}
