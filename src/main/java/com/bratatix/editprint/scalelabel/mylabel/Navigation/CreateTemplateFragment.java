/*
 * Screen for creating a new label template: it fills its inputs from saved settings on each
 * resume, and on the create button it validates the name and size, saves the choices back to
 * settings, builds an empty page of the chosen size and DPI, serializes it, and opens the template
 * editor with it. Settings are written before the editor starts, so the next visit shows the same
 * values, and the name is regenerated there from the saved category and the name prefix.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateCreate.TemplateCreateUtils;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateStorage;
import com.bratatix.editprint.scalelabel.mylabel.UIExtend.ComboBox;
import com.bratatix.editprint.scalelabel.mylabel.Utils.SnackBarUtils;

import java.util.Locale;

public class CreateTemplateFragment extends Fragment implements View.OnClickListener{
    private ComboBox comboBoxTemplateCategory;
    private EditText editTextTemplateName;

    private EditText editTextTemplateWidth, editTextTemplateHeight;
    private Spinner spinnerTemplateDPI;
    private TableRow tableRowTemplateDPI;
    private Spinner spinnerPagePrintSpeed;
    private Spinner spinnerPagePrintDensity;
    private Spinner spinnerPageUpsideDownPrint;
    private Button buttonCreateTemplate;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Views are looked up once here; onResume later fills them, so the views must exist before
        // loadUiFromSettings runs.
        View root = inflater.inflate(R.layout.fragment_create_template, container, false);

        comboBoxTemplateCategory = root.findViewById(R.id.comboBoxTemplateCategory);
        editTextTemplateName = root.findViewById(R.id.editTextTemplateName);
        editTextTemplateWidth = root.findViewById(R.id.editTextTemplateWidth);
        editTextTemplateHeight = root.findViewById(R.id.editTextTemplateHeight);
        tableRowTemplateDPI = root.findViewById(R.id.tableRowTemplateDPI);
        spinnerTemplateDPI = root.findViewById(R.id.spinnerTemplateDPI);
        spinnerPagePrintSpeed = root.findViewById(R.id.spinnerPagePrintSpeed);
        spinnerPagePrintDensity = root.findViewById(R.id.spinnerPagePrintDensity);
        spinnerPageUpsideDownPrint = root.findViewById(R.id.spinnerPageUpsideDownPrint);

        buttonCreateTemplate = root.findViewById(R.id.buttonCreateTemplate);
        buttonCreateTemplate.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the category list and suggests a fresh template name
        // after returning from the editor.
        loadUiFromSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v == buttonCreateTemplate) {
            // Spinner items must be numeric strings, otherwise parseInt throws here.
            int templateDPI = Integer.parseInt((String) spinnerTemplateDPI.getSelectedItem());
            String templateCategory = comboBoxTemplateCategory.getText().trim();
            String templateName = editTextTemplateName.getText().toString().trim();
            // An empty category or name ends the click silently, with no message.
            if (templateCategory.trim().isEmpty() ||
                    templateName.trim().isEmpty()) {
                return;
            }

            // The name is checked as category and name joined together; on failure the method
            // returns without saving anything.
            if (!TemplateCreateUtils.ValidateTemplateName(getActivity(),
                    templateCategory+templateName)) {
                return;
            }

            // The category is saved before the size checks, so it is kept even when the size turns
            // out invalid.
            AppSettings.setCreateTemplateCategory(getContext(), templateCategory);
            EPLPageLayout eplPageLayout = new EPLPageLayout();
            if (!saveUiToPageLayout(eplPageLayout)) {
                SnackBarUtils.showMessage(getActivity(), "输入数据不合法，请检查输入的数据。");
                return;
            }
            // The row and column counts are not set by saveUiToPageLayout, so this check applies
            // to whatever values the new layout already holds.
            if (eplPageLayout.m_labelRowCount <= 0 || eplPageLayout.m_labelColumnCount <= 0) {
                SnackBarUtils.showMessage(getActivity(), "标签数量不合法，请检查设置的标签数量。");
                return;
            }
            // Paper and template sizes come from the same two text fields, so all four must lie in
            // [1,1000].
            if (eplPageLayout.m_paperWidth < 1 || eplPageLayout.m_paperWidth > 1000 ||
                    eplPageLayout.m_paperHeight < 1 || eplPageLayout.m_paperHeight > 1000 ||
                    eplPageLayout.m_templateWidth < 1 || eplPageLayout.m_templateWidth > 1000 ||
                    eplPageLayout.m_templateHeight < 1 || eplPageLayout.m_templateHeight > 1000) {
                SnackBarUtils.showMessage(getActivity(), "标签尺寸不合法，请检查设置的标签尺寸，范围[1,1000]。");
                return;
            }

            AppSettings.setCreateTemplatePageLayout(getContext(), eplPageLayout);
            AppSettings.setOptionDefaultTemplateDPI(getContext(), templateDPI);

            // Stores the speed position times 25; loadUiFromSettings divides by 25 to get it back,
            // e.g. position 3 is stored as 75 and read back as 3.
            AppSettings.setCreateTemplatePrintSpeed(getContext(),
                    spinnerPagePrintSpeed.getSelectedItemPosition()*25);

            // Density is stored as position minus 1, so position 0 becomes -1; loadUiFromSettings
            // adds 1 to restore the position.
            AppSettings.setCreateTemplatePrintDensity(getContext(),
                    spinnerPagePrintDensity.getSelectedItemPosition() - 1);

            AppSettings.setCreateTemplateUpsideDownPrint(getContext(),
                    spinnerPageUpsideDownPrint.getSelectedItemPosition()==1);

            // add blank page
            DSPageView pageView = new DSPageView(getContext());
            pageView.m_pageData = new EPLPageData();
            pageView.m_pageLayout = eplPageLayout;
            pageView.m_dpi = templateDPI;
            pageView.m_mmw = eplPageLayout.m_templateWidth;
            pageView.m_mmh = eplPageLayout.m_templateHeight;
            EPLPageData pageData = (EPLPageData) pageView.m_pageData;
            // The page data takes the raw speed position, not the value times 25 that is saved in
            // settings.
            pageData.m_printSpeed_inchPerSecond = spinnerPagePrintSpeed.getSelectedItemPosition();
            pageData.m_printDensity = spinnerPagePrintDensity.getSelectedItemPosition()-1;
            pageData.m_upsideDownPrint = spinnerPageUpsideDownPrint.getSelectedItemPosition()==1;
            // The page is serialized to JSON; this string becomes the template's content, and the
            // editor receives it inside the TemplateItem.
            String templateData = EPLUtils.serializePageViewToJsonString(pageView);
            TemplateForm templateForm = new TemplateForm(templateData);
            // The device folder of the path comes from the DPI, so the same name under different
            // DPIs goes to different folders.
            String templateDevice = TemplatePath.getTemplateDeviceFromDpi(pageView.m_dpi);
            TemplatePath templatePath = new TemplatePath(
                    "LocalTemplates", "AllUser",
                    templateDevice, templateCategory, templateName);
            TemplateItem templatePathAndForm = new TemplateItem(TemplateStorage.TemplateStorage_SDCard, templatePath, templateForm);

            Intent intent = new Intent(getContext(), EditTemplateActivity.class);
            intent.putExtra("Extra_TemplateItem", templatePathAndForm);
            startActivity(intent);
        }
    }

    /**
     * Order matters: the category text must be set before the name is generated, because
     * GenerateValidTemplateName uses that category to look up existing names.
     */
    private void loadUiFromSettings() {
        int templateDpi = AppSettings.getOptionDefaultTemplateDPI(getContext());
        String templateDevice = TemplatePath.getTemplateDeviceFromDpi(templateDpi);
        String currentCategory = AppSettings.getCreateTemplateCategory(getContext());
        comboBoxTemplateCategory.setData(TemplateCreateUtils.GetLocalTemplatesCategoryList(getContext(), templateDpi));
        comboBoxTemplateCategory.setText(currentCategory);
        String templateName = TemplateCreateUtils.GenerateValidTemplateName(TemplateStorage.TemplateStorage_SDCard,
                "LocalTemplates", "AllUser",
                templateDevice, currentCategory, TemplateCreateUtils.GetTemplateNamePrefix(getContext()));
        editTextTemplateName.setText(templateName);

        EPLPageLayout eplPageLayout = AppSettings.getCreateTemplatePageLayout(getContext());
        loadUiFromPageLayout(eplPageLayout);

        // Selects the spinner item equal to the saved DPI; if none matches, the current selection
        // is left as it is.
        for (int i = 0; i < spinnerTemplateDPI.getCount(); ++i) {
            if (Integer.parseInt((String)spinnerTemplateDPI.getItemAtPosition(i))==templateDpi) {
                spinnerTemplateDPI.setSelection(i);
                break;
            }
        }
        // Hides the whole DPI row, but the spinner still supplies the DPI used at creation.
        if (AppSettings.getOptionUiShowTemplateDPI(getContext())) {
            tableRowTemplateDPI.setVisibility(View.VISIBLE);
        } else {
            tableRowTemplateDPI.setVisibility(View.GONE);
        }

        spinnerPagePrintSpeed.setSelection(
                AppSettings.getCreateTemplatePrintSpeed(getContext())/25);

        spinnerPagePrintDensity.setSelection(
                AppSettings.getCreateTemplatePrintDensity(getContext())+1);

        spinnerPageUpsideDownPrint.setSelection(
                AppSettings.getCreateTemplateUpsideDownPrint(getContext())?1:0);
    }

    private void loadUiFromPageLayout(EPLPageLayout eplPageLayout) {
        // Shows sizes as whole numbers, e.g. 39.6 is shown as "40".
        editTextTemplateWidth.setText(String.format(Locale.CHINA, "%.0f", eplPageLayout.m_templateWidth));
        editTextTemplateHeight.setText(String.format(Locale.CHINA, "%.0f", eplPageLayout.m_templateHeight));
    }

    /**
     * Copies width into both paper and template width, and height likewise, so paper and template
     * always match. Returns false if either field is empty or not a number.
     */
    private boolean saveUiToPageLayout(EPLPageLayout eplPageLayout) {
        try {
            eplPageLayout.m_paperWidth = Double.parseDouble(editTextTemplateWidth.getText().toString());
            eplPageLayout.m_paperHeight = Double.parseDouble(editTextTemplateHeight.getText().toString());
            eplPageLayout.m_templateWidth = Double.parseDouble(editTextTemplateWidth.getText().toString());
            eplPageLayout.m_templateHeight = Double.parseDouble(editTextTemplateHeight.getText().toString());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
