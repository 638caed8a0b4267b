/*
 * Lists the label templates bundled in assets storage and filters them by printer resolution, by
 * category and by an optional name keyword. Two radio groups drive everything: clicking a
 * resolution button rebuilds the category buttons for that resolution's device, and clicking a
 * category button reloads templateItems, the list the adapter reads. Selections are restored by
 * calling performClick on buttons, so onCreateView and onResume run through the same click
 * listener as a user tap. Tapping a row opens the editor, while the print and download buttons
 * read the template content and pass it on.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.bratatix.editprint.scalelabel.mylabel.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedTemplatesFragment extends Fragment {
    private static final String TAG = "SharedTemplatesFragment";
    /**
     * Source name given to TemplatePath and TemplateManager.getTemplatePathList when locating
     * shared templates.
     */
    public static final String templateSource = "SharedTemplates";
    /**
     * Copied onto every TemplateItem built here so that the adapter and the editor read from the
     * same storage.
     */
    public static final int templateStorage = TemplateStorage.TemplateStorage_Assets;

    private RadioGroup radioGroupTemplateResolutions;
    private RadioGroup radioGroupTemplateCategorys;
    private RecyclerView recyclerViewSharedTemplates;
    /**
     * Null or empty shows every template; otherwise only names containing it, ignoring case. It is
     * applied only when a category button is clicked, so a new value shows up after the next
     * category click.
     */
    public String templateFilterKeyWord;
    private TemplateItemRecyclerViewAdapter templateItemRecyclerViewAdapter;
    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place and
     * must not be replaced.
     */
    private List<TemplateItem> templateItems;
    /**
     * Index-aligned with the buttons in radioGroupTemplateResolutions; getCurrentTemplateDevice
     * maps a checked button back to its DPI by child index.
     */
    private List<Integer> templateResolutions;

    /**
     * Both lists are created here so they exist before the first onCreateView and are kept if the
     * view is created again.
     */
    public SharedTemplatesFragment() {
        this.templateItems = new ArrayList<>();
        this.templateResolutions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shared_templates, container, false);
        recyclerViewSharedTemplates = rootView.findViewById(R.id.recyclerViewSharedTemplates);
        // Set the adapter
        {
            recyclerViewSharedTemplates.setLayoutManager(new LinearLayoutManager(this.getContext()));
            templateItemRecyclerViewAdapter = new TemplateItemRecyclerViewAdapter(templateItems, templateItemClickListener);
            // Shared templates cannot be deleted or shared from this list; the download button
            // keeps the adapter's default VISIBLE.
            templateItemRecyclerViewAdapter.mDeleteTemplateButtonVisibility = View.GONE;
            templateItemRecyclerViewAdapter.mShareTemplateButtonVisibility = View.GONE;
            recyclerViewSharedTemplates.setAdapter(templateItemRecyclerViewAdapter);
        }
        radioGroupTemplateResolutions = rootView.findViewById(R.id.radioGroupTemplateResolutions);
        {
            // Cleared first because onCreateView can run again on the same instance; otherwise
            // each run would append the two resolutions again and add duplicate buttons.
            templateResolutions.clear();
            templateResolutions.add(TemplatePath.TemplateResolution_203dpi);
            templateResolutions.add(TemplatePath.TemplateResolution_300dpi);
        }
        radioGroupTemplateCategorys = rootView.findViewById(R.id.radioGroupTemplateCategorys);

        // Clicking the default resolution cascades into refreshTemplateCategorys, whose own
        // category click fills the list.
        refreshTemplateResolutions();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-clicking the checked resolution rebuilds categories and the list on every return to
        // the screen, and the category that was checked is kept by its text.
        this.cllickCurrentTemplateResolution();
        boolean isShowTemplateDPI = AppSettings.getOptionUiShowTemplateDPI(this.getContext());
        // Hiding the row does not clear its selection, so the checked resolution still decides
        // which device's templates are shown.
        radioGroupTemplateResolutions.setVisibility(isShowTemplateDPI ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one button per resolution, labelled like "203dpi", then clicks the one matching the
     * default DPI setting. With a setting of 300 the loop stops at index 1; with a value not in
     * the list the index stays 0, so the 203dpi button is clicked.
     */
    private void refreshTemplateResolutions() {
        radioGroupTemplateResolutions.removeAllViews();
        for (Integer templateResolution : templateResolutions) {
            RadioButton radioButtonTemplateDPI;
            // Inflated without a parent so addView gives the button the RadioGroup's own layout
            // params.
            radioButtonTemplateDPI = (RadioButton) getLayoutInflater().inflate(R.layout.template_resolution_list_item, null);
            radioButtonTemplateDPI.setText(templateResolution + "dpi");
            radioButtonTemplateDPI.setOnClickListener(buttonClickListener);
            radioGroupTemplateResolutions.addView(radioButtonTemplateDPI);
        }
        int selectedDPI = AppSettings.getOptionDefaultTemplateDPI(this.getContext());
        int selectedDPIIndex = 0;
        for (int i = 0; i < templateResolutions.size(); i++) {
            // The Integer element is unboxed, so this compares values, not object identity.
            if (templateResolutions.get(i) == selectedDPI) {
                selectedDPIIndex = i;
                break;
            }
        }
        if (selectedDPIIndex >= 0 && selectedDPIIndex < radioGroupTemplateResolutions.getChildCount()) {
            radioGroupTemplateResolutions.getChildAt(selectedDPIIndex).performClick();
        }
    }

    /**
     * Rebuilds the category buttons for the current user and device, with a localized "All" entry
     * first, then clicks the previously checked category if it still exists, else the "All" entry.
     */
    private void refreshTemplateCategorys() {

        String templateUser = getCurrentTemplateUser();
        String templateDevice = getCurrentTemplateDevice();
        // Category and name are null, so the path names the device level under which categories
        // are listed.
        TemplatePath parentPath = new TemplatePath(templateSource, templateUser, templateDevice, null, null);

        List<String> templateCategoryList = TemplateManager.getTemplateCategoryList(templateStorage, parentPath, this.getContext());
        String templateCategoryAll = this.getResources().getString(R.string.templatecategory_All);
        // The "All" entry sits at index 0; the click listener recognises it by that position, not
        // by its text.
        templateCategoryList.add(0, templateCategoryAll);
        // Read before removeAllViews, because after the rebuild no button is checked and the old
        // choice would be lost.
        String selectedCategory = getCurrentTemplateCategory();
        radioGroupTemplateCategorys.removeAllViews();
        for (String templateCategory : templateCategoryList) {
            RadioButton radioButtonTemplateCategory;
            radioButtonTemplateCategory = (RadioButton) getLayoutInflater().inflate(R.layout.template_category_list_item, null);
            radioButtonTemplateCategory.setText(templateCategory);
            radioButtonTemplateCategory.setOnClickListener(buttonClickListener);
            radioGroupTemplateCategorys.addView(radioButtonTemplateCategory);
        }
        // Example: if "Fruit" was checked and is now at index 3 of the new list, child 3 is
        // clicked; if it is gone, child 0 ("All") is clicked.
        int selectedCategoryIndex = 0;
        if (selectedCategory != null && templateCategoryList.contains(selectedCategory)) {
            selectedCategoryIndex = templateCategoryList.indexOf(selectedCategory);
        }
        if (selectedCategoryIndex >= 0 && selectedCategoryIndex <= radioGroupTemplateCategorys.getChildCount()) {
            radioGroupTemplateCategorys.getChildAt(selectedCategoryIndex).performClick();
        }
    }

    /**
     * Clicking an already checked RadioButton leaves it checked and runs the click listener again,
     * which rebuilds the categories and list; nothing happens if no resolution is checked.
     */
    public void cllickCurrentTemplateResolution() {
        int currentTemplateResolutionId = radioGroupTemplateResolutions.getCheckedRadioButtonId();
        if (currentTemplateResolutionId != View.NO_ID) {
            View currentTemplateResolutionView = radioGroupTemplateResolutions.findViewById(currentTemplateResolutionId);
            if (currentTemplateResolutionView != null)
                currentTemplateResolutionView.performClick();
        }
    }

    /**
     * Reloads the template list for the checked category, for example after templateFilterKeyWord
     * has changed; does nothing if no category is checked.
     */
    public void cllickCurrentTemplateCategory() {
        int currentTemplateCategoryId = radioGroupTemplateCategorys.getCheckedRadioButtonId();
        if (currentTemplateCategoryId != View.NO_ID) {
            View currentTemplateCategoryView = radioGroupTemplateCategorys.findViewById(currentTemplateCategoryId);
            if (currentTemplateCategoryView != null)
                currentTemplateCategoryView.performClick();
        }
    }

    /**
     * Returns "_zh" when the UI language is Chinese and "" otherwise; any error is logged and
     * falls back to "".
     */
    private String getTemplateUserSuffix() {
        String templateUserSuffix = "";
        try {
            if (this.getResources().getConfiguration().locale.getLanguage().compareTo("zh") == 0) {
                templateUserSuffix = "_zh";
            }
        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
        return templateUserSuffix;
    }

    /**
     * Example: with a Chinese UI this gives "AllUser_zh".
     */
    private String getCurrentTemplateUser() {
        return "AllUser" + getTemplateUserSuffix();
    }

    /**
     * Maps the checked resolution button to its DPI through its child index, then to a device
     * name; stays "Unknown" when nothing is checked or the index falls outside
     * templateResolutions.
     */
    private String getCurrentTemplateDevice() {
        String currentTemplateDevice = "Unknown";

        int currentTemplateResolutionId = radioGroupTemplateResolutions.getCheckedRadioButtonId();
        if (currentTemplateResolutionId != View.NO_ID) {
            View currentTemplateResolutionView = radioGroupTemplateResolutions.findViewById(currentTemplateResolutionId);
            if (currentTemplateResolutionView != null) {
                int currentTemplateDpiIndex = radioGroupTemplateResolutions.indexOfChild(currentTemplateResolutionView);
                if (currentTemplateDpiIndex >= 0 && currentTemplateDpiIndex < templateResolutions.size()) {
                    currentTemplateDevice = TemplatePath.getTemplateDeviceFromDpi(templateResolutions.get(currentTemplateDpiIndex));
                }
            }
        }

        return currentTemplateDevice;
    }

    /**
     * Returns the checked category button's label, or null when none is checked.
     */
    private String getCurrentTemplateCategory() {
        String currentCategory = null;

        int currentTemplateCategoryId = radioGroupTemplateCategorys.getCheckedRadioButtonId();
        if (currentTemplateCategoryId != View.NO_ID) {
            RadioButton currentCategoryRadioButton = radioGroupTemplateCategorys.findViewById(currentTemplateCategoryId);
            if (currentCategoryRadioButton != null) {
                currentCategory = currentCategoryRadioButton.getText().toString();
            }
        }
        return currentCategory;
    }

    /**
     * One listener serves both radio groups and tells them apart by the clicked button's parent.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RadioButton.class.isInstance(v)) {
                if (v.getParent() == radioGroupTemplateResolutions) {
                    // A new resolution means a new device, so the categories are rebuilt; that
                    // rebuild clicks a category, which reloads the list.
                    refreshTemplateCategorys();
                } else if (v.getParent() == radioGroupTemplateCategorys) {
                    RadioButton currentCategoryRadioButton = (RadioButton) v;

                    String templateUser = getCurrentTemplateUser();
                    String templateDevice = getCurrentTemplateDevice();

                    List<TemplatePath> templatePathList = null;

                    // The first child is the "All" entry, so the category-free overload lists
                    // every template for the device.
                    if (radioGroupTemplateCategorys.getChildAt(0) == v) {
                        templatePathList = TemplateManager.getTemplatePathList(templateStorage, templateSource, templateUser, templateDevice, SharedTemplatesFragment.this.getContext());
                    } else {
                        templatePathList = TemplateManager.getTemplatePathList(templateStorage, templateSource, templateUser, templateDevice, currentCategoryRadioButton.getText().toString(), SharedTemplatesFragment.this.getContext());
                    }

                    templateItems.clear();
                    for (TemplatePath templatePath : templatePathList) {
                        // Example: keyword "milk" keeps "Fresh MILK 1L" but drops "Bread".
                        if (templateFilterKeyWord == null || templateFilterKeyWord.isEmpty() || StringUtils.containsIgnoreCase(templatePath.m_templateName, templateFilterKeyWord)) {
                            TemplateItem templateItem = new TemplateItem();
                            templateItem.m_templateStorage = templateStorage;
                            templateItem.m_templatePath = templatePath;
                            templateItems.add(templateItem);
                        }
                    }
                    // The whole list is rebound because items were cleared and re-added in place.
                    templateItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Positions received here index into templateItems, the list the adapter displays.
     */
    private TemplateItemRecyclerViewAdapter.OnClickListener templateItemClickListener = new TemplateItemRecyclerViewAdapter.OnClickListener() {
        @Override
        public void onTemplateItemClicked(int position) {
            TemplateItem selectedTemplateItem = templateItems.get(position);

            // The content is parsed into a TemplateForm and attached before the item is passed on,
            // so the editor receives the form together with its path.
            String selectedPageContent = TemplateManager.readTemplateFormContentFromPath(templateStorage, selectedTemplateItem.m_templatePath, SharedTemplatesFragment.this.getContext());
            selectedTemplateItem.m_templateForm = new TemplateForm(selectedPageContent);

            Intent intent = new Intent(SharedTemplatesFragment.this.getContext(), EditTemplateActivity.class);
            intent.putExtra("Extra_TemplateItem", selectedTemplateItem);
            startActivity(intent);
        }

        // Delete and share callbacks have empty bodies; those buttons are set to GONE for this
        // list.
        @Override
        public void onDeleteButtonClick(int position) {

        }

        @Override
        public void onShareButtonClick(int position) {

        }

        @Override
        public void onDownloadButtonClick(int position) {

            // Reads the raw template content and hands it with the name to the download dialog.
            TemplateItem selectedTemplateItem = templateItems.get(position);

            String templateName = selectedTemplateItem.m_templatePath.m_templateName;
            String templateFormContent = TemplateManager.readTemplateFormContentFromPath(templateStorage, selectedTemplateItem.m_templatePath, SharedTemplatesFragment.this.getContext());

            PrinterTemplatesDownloadUtils.showDownloadTemplateDialog(getActivity(), templateName, templateFormContent);
        }

        @Override
        public void onPrintButtonClick(int position) {
            // The print screen receives the name and raw content as string extras rather than the
            // TemplateItem itself.
            TemplateItem selectedTemplateItem = templateItems.get(position);

            String templateName = selectedTemplateItem.m_templatePath.m_templateName;
            String templateFormContent = TemplateManager.readTemplateFormContentFromPath(templateStorage, selectedTemplateItem.m_templatePath, SharedTemplatesFragment.this.getContext());

            Intent intent = new Intent(SharedTemplatesFragment.this.getActivity(), PrintTemplateActivity.class);
            intent.putExtra("Extra_TemplateName", templateName);
            intent.putExtra("Extra_TemplateFormContent", templateFormContent);
            startActivity(intent);
        }
    };
}
