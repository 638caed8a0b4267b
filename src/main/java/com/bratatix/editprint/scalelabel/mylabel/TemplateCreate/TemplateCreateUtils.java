/*
 * Helpers for creating templates. They pick a free numbered template name, check a user-entered
 * name and show a dialog when it is rejected, and list local template categories for a DPI with
 * the default category first. Existence checks and category lookups are delegated to
 * TemplateManager, using TemplatePath coordinates.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateCreate;

import android.app.Activity;
import android.content.Context;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateStorage;
import com.bratatix.editprint.scalelabel.mylabel.Utils.DialogUtils;

import java.util.List;

public class TemplateCreateUtils {

    /**
     * Tries name_prefix followed by 1, 2, 3 and so on, and returns the first name whose path does
     * not exist in the given storage; e.g. with prefix Label, when Label1 and Label2 exist it
     * returns Label3. If every number up to Integer.MAX_VALUE - 1 is taken, the bare prefix is
     * returned.
     */
    public static String GenerateValidTemplateName(int templateStorage, String templateSource, String user, String deviceName, String category, String name_prefix) {
        int i = 0;
        int limit = Integer.MAX_VALUE;
        while(++i < limit) {
            String template_name = name_prefix+i;
            TemplatePath templatePath = new TemplatePath(templateSource, user, deviceName, category, template_name);
            if(!TemplateManager.isTemplatePathExist(templateStorage, templatePath)) {
                return template_name;
            }
        }
        return name_prefix;
    }

    public static boolean ValidateTemplateName(Activity activity, String name) {
        // Accepts lengths 1 to 100 inclusive; null and empty names are rejected with the same
        // dialog.
        if (name == null || name.length() < 1 || name.length() > 100) {
            DialogUtils.ShowDialogMessage(activity, "", activity.getResources().getString(R.string.createtemplatefragment_template_name_length_exceeded_limit) + " " + 1 + "-" + 100);
            return false;
        }

        // The first forbidden character found shows one dialog that lists all of them and ends the
        // check.
        String ErrorChar = "\\/:*?\"<>|";
        for (int i = 0; i < ErrorChar.length(); ++i) {
            if (name.contains("" + ErrorChar.charAt(i))) {
                DialogUtils.ShowDialogMessage(activity, "", activity.getResources().getString(R.string.createtemplatefragment_template_name_can_not_contain_any_of_the_following_characters) + "\r\n\\ / : * ? \" < > |");
                return false;
            }
        }
        return true;
    }

    public static String GetTemplateNamePrefix(Context context) {
        return context.getResources().getString(R.string.templatename_default_prefix);
    }

    public static List<String> GetLocalTemplatesCategoryList(Context context, int dpi) {
        String deviceName = TemplatePath.getTemplateDeviceFromDpi(dpi);
        // Categories come from SD card storage for source LocalTemplates and user AllUser, under
        // the device name derived from dpi.
        List<String> templatesCategoryList = TemplateManager.getTemplateCategoryList(TemplateStorage.TemplateStorage_SDCard, new TemplatePath("LocalTemplates", "AllUser", deviceName, null, null), context);
        String TemplateCategoryDefaultText = context.getString(R.string.templatecategory_Default);
        // The list is modified in place: when the default category is present, it is moved to
        // index 0 so it appears first.
        if (templatesCategoryList.contains(TemplateCategoryDefaultText)) {
            templatesCategoryList.remove(TemplateCategoryDefaultText);
            templatesCategoryList.add(0, TemplateCategoryDefaultText);
        }
        return templatesCategoryList;
    }
}
