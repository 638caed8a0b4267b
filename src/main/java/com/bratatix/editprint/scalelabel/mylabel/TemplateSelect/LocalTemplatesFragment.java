/*
 * Lists the label templates saved in local storage, narrowed by two rows of radio buttons: printer
 * resolution, then category. Selection runs as a chain of clicks. Clicking a resolution button
 * rebuilds the category buttons and clicks one. Clicking a category button reloads that category's
 * templates into `templateItems` and notifies the adapter. `onCreateView` starts the chain by
 * clicking the default resolution. `onResume` and deletion restart it by re-clicking whichever
 * button is already checked, so the list is read again from storage. Each row in the list can open
 * the editor, the print screen, the share flow or the download dialog, or be deleted.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratatix.editprint.scalelabel.mylabel.PrinterTemplates.PrinterTemplatesDownloadUtils;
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
import com.bratatix.editprint.scalelabel.mylabel.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalTemplatesFragment extends Fragment {
    private static final String TAG = "LocalTemplatesFragment";
    /**
     * The source, storage and user constants fix the storage location every lookup here uses; only
     * the device (from the resolution) and the category vary.
     */
    public static final String templateSource = "LocalTemplates";
    public static final int templateStorage = TemplateStorage.TemplateStorage_SDCard;
    public static final String templateUser = "AllUser";

    /**
     * A null or empty value keeps every template; otherwise only names containing it, ignoring
     * case, are kept. It is read only while the list is rebuilt, so a new value shows after the
     * next category click.
     */
    public String templateFilterKeyWord;

    private RecyclerView recyclerViewLocalTemplates;
    private TemplateItemRecyclerViewAdapter templateItemRecyclerViewAdapter;
    /**
     * Handed to the adapter in `onCreateView` and rebuilt in place by the category handler, which
     * then notifies the adapter.
     */
    private List<TemplateItem> templateItems = new ArrayList<>();
    /**
     * Each callback treats `position` as an index into `templateItems`, so it relies on the
     * adapter showing that list in the same order.
     */
    private TemplateItemRecyclerViewAdapter.OnClickListener templateItemClickListener = new TemplateItemRecyclerViewAdapter.OnClickListener() {
        @Override
        public void onTemplateItemClicked(int position) {
            TemplateItem templateItem = templateItems.get(position);
            // The form content is read from storage only when the item is opened, then attached to
            // the item before the item is passed to the editor.
            String templateForm = TemplateManager.readTemplateFormContentFromPath(templateStorage, templateItem.m_templatePath, getContext());
            templateItem.m_templateForm = new TemplateForm(templateForm);

            Intent intent = new Intent(getContext(), EditTemplateActivity.class);
            intent.putExtra("Extra_TemplateItem", templateItem);
            startActivity(intent);
        }

        @Override
        public void onDeleteButtonClick(int position) {
            // The path is taken when the button is tapped, so the dialog deletes that template
            // whatever happens to the list before OK is pressed.
            final TemplatePath templatePath = templateItems.get(position).m_templatePath;
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_are_you_sure_you_want_to_delete_the_template)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TemplateManager.deleteTemplateFromPath(templateStorage, templatePath);
                            // Re-clicking the checked category rebuilds the list, so the deleted
                            // row disappears.
                            cllickCurrentTemplateCategory();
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
        public void onDownloadButtonClick(int position) {
            TemplateItem templateItem = templateItems.get(position);
            String templateName = templateItem.m_templatePath.m_templateName;
            // The download dialog gets the template's name and its full form content as read from
            // storage.
            String templateFormContent = TemplateManager.readTemplateFormContentFromPath(templateStorage, templateItem.m_templatePath, getContext());
            PrinterTemplatesDownloadUtils.showDownloadTemplateDialog(getActivity(), templateName, templateFormContent);
        }

        @Override
        public void onPrintButtonClick(int position) {
            TemplateItem templateItem = templateItems.get(position);
            String templateName = templateItem.m_templatePath.m_templateName;
            // The template is passed to the print screen as a name and raw content string, not as
            // a `TemplateItem`.
            String templateFormContent = TemplateManager.readTemplateFormContentFromPath(templateStorage, templateItem.m_templatePath, getContext());
            Intent intent = new Intent(getActivity(), PrintTemplateActivity.class);
            intent.putExtra("Extra_TemplateName", templateName);
            intent.putExtra("Extra_TemplateFormContent", templateFormContent);
            startActivity(intent);
        }
    };

    private RadioGroup radioGroupTemplateResolutions;
    /**
     * Button order in the resolution group matches this list's order, so a button's child index is
     * its resolution's index.
     */
    private List<Integer> templateResolutions = new ArrayList<>();
    private RadioGroup radioGroupTemplateCategorys;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both radio groups; the button's parent tells which row was
            // clicked.
            if (RadioButton.class.isInstance(v)) {
                if (v.getParent() == radioGroupTemplateResolutions) {
                    // A change of resolution changes the device, so the set of categories is
                    // rebuilt.
                    refreshTemplateCategorys();
                } else if (v.getParent() == radioGroupTemplateCategorys) {
                    RadioButton rbTemplateCategory = (RadioButton) v;
                    // refresh template list
                    String templateDevice = getCurrentTemplateDevice();
                    List<TemplatePath> templatePathList;
                    // Child 0 is always the "All" button, which `refreshTemplateCategorys` inserts
                    // first, so it lists templates from every category of the device; any other
                    // button lists only the category named by its text.
                    if (radioGroupTemplateCategorys.getChildAt(0) == v) {
                        templatePathList = TemplateManager.getTemplatePathList(templateStorage, templateSource, templateUser, templateDevice, getContext());
                    } else {
                        templatePathList = TemplateManager.getTemplatePathList(templateStorage, templateSource, templateUser, templateDevice, rbTemplateCategory.getText().toString(), getContext());
                    }

                    // Clearing first means an empty path list, or a keyword that matches nothing,
                    // leaves an empty list on screen.
                    templateItems.clear();
                    for (TemplatePath templatePath : templatePathList) {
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

                    templateItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_templates, container, false);

        recyclerViewLocalTemplates = view.findViewById(R.id.recyclerViewLocalTemplates);
        recyclerViewLocalTemplates.setLayoutManager(new LinearLayoutManager(getContext()));
        templateItemRecyclerViewAdapter = new TemplateItemRecyclerViewAdapter(templateItems, templateItemClickListener);
        recyclerViewLocalTemplates.setAdapter(templateItemRecyclerViewAdapter);

        radioGroupTemplateResolutions = view.findViewById(R.id.radioGroupTemplateResolutions);
        templateResolutions.clear();
        templateResolutions.add(TemplatePath.TemplateResolution_203dpi);
        templateResolutions.add(TemplatePath.TemplateResolution_300dpi);

        radioGroupTemplateCategorys = view.findViewById(R.id.radioGroupTemplateCategorys);

        // Builds the resolution buttons and clicks the default one, which in turn builds the
        // categories and fills the list.
        refreshTemplateResolutions();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-runs the whole chain on every resume, so the list reflects the current storage
        // contents. Nothing happens if no resolution is checked yet.
        cllickCurrentTemplateResolution();
        // Hiding the resolution row does not clear its selection, so the chosen resolution still
        // decides the device.
        radioGroupTemplateResolutions.setVisibility(AppSettings.getOptionUiShowTemplateDPI(getContext()) ? View.VISIBLE : View.GONE);
    }

    private void refreshTemplateResolutions() {
        radioGroupTemplateResolutions.removeAllViews();

        for (int resolution : templateResolutions) {
            // Each button is inflated with no parent and given the shared click listener before it
            // is added.
            RadioButton rbTemplateResolution = (RadioButton) getLayoutInflater().inflate(R.layout.template_resolution_list_item, null);
            rbTemplateResolution.setText(resolution + "dpi");
            rbTemplateResolution.setOnClickListener(buttonClickListener);
            radioGroupTemplateResolutions.addView(rbTemplateResolution);
        }

        int defaultResolution = AppSettings.getOptionDefaultTemplateDPI(getContext());
        // Starts at 0, so if the saved default DPI matches no entry, the first resolution (203dpi)
        // is selected.
        int defaultResolutionIndex = 0;
        for (int i = 0; i < templateResolutions.size(); i++) {
            if (templateResolutions.get(i) == defaultResolution) {
                defaultResolutionIndex = i;
                break;
            }
        }
        if (defaultResolutionIndex >= 0 && defaultResolutionIndex < radioGroupTemplateResolutions.getChildCount()) {
            // `performClick` checks the button and runs `buttonClickListener`, which goes on to
            // `refreshTemplateCategorys`.
            radioGroupTemplateResolutions.getChildAt(defaultResolutionIndex).performClick();
        }
    }

    private void refreshTemplateCategorys() {
        String templateDevice = getCurrentTemplateDevice();
        // The path carries no category or name, so the lookup is scoped to the source, user and
        // device only.
        List<String> templateCategoryList = TemplateManager.getTemplateCategoryList(templateStorage, new TemplatePath(templateSource, templateUser, templateDevice, null, null), getContext());
        String defaultCategoryName = getString(R.string.templatecategory_Default);
        String receivedCategoryName = getString(R.string.templatecategory_Received);
        // Each matching name is moved to the front, and "All" is then put ahead of both. For
        // example, [A, Default, Received] becomes [Default, A, Received], then [Received, Default,
        // A], then [All, Received, Default, A].
        if (templateCategoryList.contains(defaultCategoryName)) {
            templateCategoryList.remove(defaultCategoryName);
            templateCategoryList.add(0, defaultCategoryName);
        }
        if (templateCategoryList.contains(receivedCategoryName)) {
            templateCategoryList.remove(receivedCategoryName);
            templateCategoryList.add(0, receivedCategoryName);
        }
        templateCategoryList.add(0, getResources().getString(R.string.templatecategory_All));

        // Read before the buttons are removed, so the category chosen before the rebuild can be
        // re-selected by its text.
        String currentCategoryName = getCurrentTemplateCategory();
        radioGroupTemplateCategorys.removeAllViews();

        for (String category : templateCategoryList) {
            RadioButton rbTemplateCategory = (RadioButton) getLayoutInflater().inflate(R.layout.template_category_list_item, null);
            rbTemplateCategory.setText(category);
            rbTemplateCategory.setOnClickListener(buttonClickListener);
            radioGroupTemplateCategorys.addView(rbTemplateCategory);
        }

        // When the previous category is gone, or nothing was checked, index 0 ("All") is clicked
        // instead.
        int currentCategoryIndex = 0;
        if (currentCategoryName != null && templateCategoryList.contains(currentCategoryName)) {
            currentCategoryIndex = templateCategoryList.indexOf(currentCategoryName);
        }
        if (currentCategoryIndex >= 0 && currentCategoryIndex <= radioGroupTemplateCategorys.getChildCount()) {
            // Clicking the category button loads its templates into the list.
            radioGroupTemplateCategorys.getChildAt(currentCategoryIndex).performClick();
        }
    }

    public void cllickCurrentTemplateResolution() {
        // `getCheckedRadioButtonId` gives `NO_ID` when nothing is checked, and then no click is
        // made.
        int rbChecked = radioGroupTemplateResolutions.getCheckedRadioButtonId();
        if (rbChecked != View.NO_ID) {
            View rbView = radioGroupTemplateResolutions.findViewById(rbChecked);
            if (rbView != null) {
                rbView.performClick();
            }
        }
    }

    public void cllickCurrentTemplateCategory() {
        int rbChecked = radioGroupTemplateCategorys.getCheckedRadioButtonId();
        if (rbChecked != View.NO_ID) {
            View rbView = radioGroupTemplateCategorys.findViewById(rbChecked);
            if (rbView != null) {
                rbView.performClick();
            }
        }
    }

    private String getCurrentTemplateDevice() {
        // "Unknown" is returned when no resolution is checked or its index falls outside
        // `templateResolutions`.
        String newTemplateDevice = "Unknown";
        int rbChecked = radioGroupTemplateResolutions.getCheckedRadioButtonId();
        if (rbChecked != View.NO_ID) {
            View rbView = radioGroupTemplateResolutions.findViewById(rbChecked);
            if (rbView != null) {
                // The child index maps to a resolution. For example, the second button is index 1,
                // giving 300, and `getTemplateDeviceFromDpi(300)` returns the device name.
                int childIndex = radioGroupTemplateResolutions.indexOfChild(rbView);
                if (childIndex >= 0 && childIndex < templateResolutions.size()) {
                    int resolution = templateResolutions.get(childIndex);
                    newTemplateDevice = TemplatePath.getTemplateDeviceFromDpi(resolution);
                }
            }
        }
        return newTemplateDevice;
    }

    private String getCurrentTemplateCategory() {
        // Returns null when no category is checked, which `refreshTemplateCategorys` treats as
        // "fall back to index 0".
        String newTemplateCategory = null;
        int rbChecked = radioGroupTemplateCategorys.getCheckedRadioButtonId();
        if (rbChecked != View.NO_ID) {
            RadioButton rbCategory = radioGroupTemplateCategorys.findViewById(rbChecked);
            if (rbCategory != null) {
                newTemplateCategory = rbCategory.getText().toString();
            }
        }
        return newTemplateCategory;
    }
}
