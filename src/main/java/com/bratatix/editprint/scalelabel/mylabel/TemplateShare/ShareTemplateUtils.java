/*
 * Shares a stored template's form.txt with another app. It turns the file into a content URI
 * through the app's FileProvider and opens a send chooser titled with the template name. The
 * receiver gets temporary read access to that one URI.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateShare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import java.io.File;

public class ShareTemplateUtils {

    /**
     * Must equal the authority declared for the FileProvider; getUriForFile throws
     * IllegalArgumentException for an unknown authority or a file outside the provider's
     * configured paths.
     */
    public static final String FileProviderAuthority = "com.bratatix.editprint.scalelabel.mylabel.fileprovider";

    // Sends the template's form.txt to another app; the file lives in the app's files directory
    public static void shareTemplate(Activity activity, int templateStorage, TemplatePath templatePath) {
        File file = new File(TemplateManager.getTemplateNameDirectory(templateStorage, templatePath), "form.txt");
        Uri uri = FileProvider.getUriForFile(activity, FileProviderAuthority, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the receiving app open the content URI for reading without any storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, templatePath.m_templateName));
    }
}
