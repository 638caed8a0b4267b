/*
 * Lists templates cached in local storage under the printer-templates source, for the device
 * derived from the currently selected printer. `reloadCachedTemplates` rebuilds `templateItems`
 * from storage on resume, after a delete and after a refresh. The refresh button works in order:
 * it deletes the device's cache directory, reloads the now-emptied list, and reads the templates
 * from the printer through a dialog. It then saves each one under the "Default" category and
 * reloads on the UI thread if the fragment is still added. Deleting a row removes the cached copy,
 * reloads, and then opens a dialog to delete the template of that name from the printer.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates.PrinterTemplatesDeleteUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates.PrinterTemplatesReadUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateStorage;
import com.bratatix.editprint.scalelabel.mylabel.TemplatePrint.PrintTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateShare.ShareTemplateUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrinterTemplatesFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PrinterTemplates";
    public static final String templateSource = "PrinterTemplates";
    public static final int templateStorage = TemplateStorage.TemplateStorage_SDCard;
    public static final String templateUser = "AllUser";

    public String templateFilterKeyWord;

    private RecyclerView recyclerViewPrinterTemplates;
    private TemplateItemRecyclerViewAdapter templateItemRecyclerViewAdapter;
    private List<TemplateItem> templateItems = new ArrayList<>();
    /**
     * Every callback indexes `templateItems` by the adapter position, so the adapter must show
     * that list in the same order.
     */
    private TemplateItemRecyclerViewAdapter.OnClickListener templateItemClickListener = new TemplateItemRecyclerViewAdapter.OnClickListener() {
        @Override
        public void onTemplateItemClicked(int position) {
            TemplateItem templateItem = templateItems.get(position);
            // The form content is read from the cache at click time and attached to the item
            // before the item is passed to the editor.
            String templateForm = TemplateManager.readTemplateFormContentFromPath(templateStorage, templateItem.m_templatePath, getContext());
            templateItem.m_templateForm = new TemplateForm(templateForm);

            Intent intent = new Intent(getContext(), EditTemplateActivity.class);
            intent.putExtra("Extra_TemplateItem", templateItem);
            startActivity(intent);
        }

        @Override
        public void onDeleteButtonClick(int position) {
            // The path is captured at tap time, so the confirmed delete acts on that template even
            // if the list is rebuilt meanwhile.
            final TemplatePath templatePath = templateItems.get(position).m_templatePath;
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_are_you_sure_you_want_to_delete_the_template)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TemplateManager.deleteTemplateFromPath(templateStorage, templatePath);
                            reloadCachedTemplates();
                            // The local copy is already removed and the list reloaded before the
                            // printer-side delete dialog opens for the same name.
                            PrinterTemplatesDeleteUtils.showDeleteTemplateDialog(getActivity(), templatePath.m_templateName, null);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        }

        @Override
        public void onShareButtonClick(int position) {
            final TemplatePath templatePath = templateItems.get(position).m_templatePath;
            ShareTemplateUtils.shareTemplate(getActivity(), templateStorage, templatePath);
        }

        @Override
        public void onPrintButtonClick(int position) {
            TemplateItem templateItem = templateItems.get(position);
            String templateName = templateItem.m_templatePath.m_templateName;
            // The print screen receives the template as its name and raw content read from the
            // cache.
            String templateFormContent = TemplateManager.readTemplateFormContentFromPath(templateStorage, templateItem.m_templatePath, getContext());
            Intent intent = new Intent(getActivity(), PrintTemplateActivity.class);
            intent.putExtra("Extra_TemplateName", templateName);
            intent.putExtra("Extra_TemplateFormContent", templateFormContent);
            startActivity(intent);
        }

        @Override
        public void onDownloadButtonClick(int position) {
        }
    };

    private Button buttonRefresh;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_templates, container, false);

        recyclerViewPrinterTemplates = view.findViewById(R.id.recyclerViewPrinterTemplates);
        recyclerViewPrinterTemplates.setLayoutManager(new LinearLayoutManager(getContext()));
        templateItemRecyclerViewAdapter = new TemplateItemRecyclerViewAdapter(templateItems, templateItemClickListener);
        // The download action is hidden in this list because the templates here already come from
        // the printer.
        templateItemRecyclerViewAdapter.mDownloadTemplateButtonVisibility = View.GONE;
        recyclerViewPrinterTemplates.setAdapter(templateItemRecyclerViewAdapter);

        buttonRefresh = view.findViewById(R.id.buttonRefresh);
        buttonRefresh.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reread on each resume, so a change of selected printer shows that printer's
        // device templates.
        reloadCachedTemplates();
    }

    @Override
    public void onClick(View v) {
        if (v == buttonRefresh) {
            // Clearing the cache first makes the list show only what this read brings back;
            // templates no longer on the printer do not linger.
            deleteCachedTemplatesDirectory();
            reloadCachedTemplates();
            // The activity is kept in a local variable so the callback can still use it after
            // `getActivity` would return null.
            final Activity activity = getActivity();
            PrinterTemplatesReadUtils.showReadTemplatesDialog(activity, new PrinterTemplatesReadUtils.PrinterTemplatesReadListener() {
                @Override
                public void onReadPrinterTemplatesSuccess(List<String> templateNameList, Map<String, String> templateFormContentMap) {
                    try {
                        // The device is resolved again inside the callback from the printer
                        // selected at that moment.
                        String templateDevice = TemplatePath.getTemplateDeviceFromPrinter(AppSettings.getConnectActivitySelectedPrinter(activity));
                        for (String templateName : templateNameList) {
                            // Every template is stored under the "Default" category. An exception
                            // in any save skips the remaining names, but the list is still
                            // reloaded below.
                            TemplateManager.saveTemplateFormContentToPath(
                                    templateStorage,
                                    new TemplatePath(templateSource, templateUser, templateDevice, "Default", templateName),
                                    templateFormContentMap.get(templateName));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The reload touches the adapter, so it is posted to the UI thread rather than
                    // run wherever the callback arrives.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the list is shown again only while this screen is still open
                            if (isAdded()) {
                                reloadCachedTemplates();
                            }
                        }
                    });
                }
            });
        }
    }

    public void reloadCachedTemplates() {
        // Templates come from all categories of the selected printer's device, through the lookup
        // overload that takes no category.
        String templateDevice = TemplatePath.getTemplateDeviceFromPrinter(AppSettings.getConnectActivitySelectedPrinter(getContext()));
        List<TemplatePath> templatePathList = TemplateManager.getTemplatePathList(templateStorage, templateSource, templateUser, templateDevice, getContext());

        Log.i(TAG, "templateDevice:" + templateDevice);

        templateItems.clear();
        for (TemplatePath templatePath : templatePathList) {
            // A null or empty keyword keeps every template; otherwise the name must contain the
            // keyword, ignoring case.
            if (templateFilterKeyWord != null && !templateFilterKeyWord.isEmpty()) {
                if (!StringUtils.containsIgnoreCase(templatePath.m_templateName, templateFilterKeyWord)) {
                    continue;
                }
            }
            TemplateItem templateItem = new TemplateItem();
            templateItem.m_templateStorage = templateStorage;
            templateItem.m_templatePath = templatePath;
            templateItems.add(templateItem);
        }
        // The adapter is told after the list is rebuilt, so an empty cache shows an empty list.
        templateItemRecyclerViewAdapter.notifyDataSetChanged();
    }

    public void deleteCachedTemplatesDirectory() {
        String templateDevice = TemplatePath.getTemplateDeviceFromPrinter(AppSettings.getConnectActivitySelectedPrinter(getContext()));
        // A path with a null category and name resolves to the device's directory. The whole
        // directory is deleted, so cached templates in every category for that device are removed.
        String templateDirectory = TemplateManager.getTemplateDeviceDirectory(templateStorage, new TemplatePath(templateSource, templateUser, templateDevice, null, null));
        FileUtils.deleteDirectory(templateDirectory);
        Log.i(TAG, "deleteCachedTemplatesDirectory:" + templateDirectory);
    }
}
