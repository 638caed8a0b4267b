/*
 * Int codes that select template storage: app files directory or APK assets.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

public class TemplateStorage {
    public static final int TemplateStorage_SDCard = 0;
    public static final int TemplateStorage_Assets = 1;
}
