/*
 * Default template DPI; the directory name embeds it as ScaleLabel-203dpi.
 */
package com.bratatix.editprint.scalelabel.mylabel.Settings;

public class AppConfigs {
    protected final static int DefaultTemplateDPI = 203;
    public static String main_dir_name = "ScaleLabel-"+AppConfigs.DefaultTemplateDPI+"dpi";
}
