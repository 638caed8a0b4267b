/*
 * Lets the user fill in the prompts of a label template passed through the intent, preview the
 * label for a chosen set, and print a number of sets and copies. The template JSON becomes a page
 * view whose page data supplies variable and counter prompts. These become an editable list,
 * seeded from the passed data map or from the template defaults. Every edit to the list or to the
 * preview-set field redraws the preview by copying the list into dataItem and applying it to the
 * page for that set. After a successful print, counters are advanced in the list, so the rows and
 * the preview show the advanced values.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintTemplateActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PrintTemplateActivity";

    /**
     * Intent extra keys for the template name, the template JSON content and an optional
     * serialized HashMap of prompt-to-value data.
     */
    public static final String Extra_TemplateName = "Extra_TemplateName";
    public static final String Extra_TemplateFormContent = "Extra_TemplateFormContent";
    public static final String Extra_TemplateDataItem = "Extra_TemplateDataItem";
    private String m_templateName;
    private String m_templateFormContent;
    private DSPageView mPageView;
    private EPLPageData mPageData;
    /**
     * Prompt-to-value map used for preview and printing; refreshPreviewImage overwrites it from
     * keyValuePairs before each render, so it follows the list edits.
     */
    private HashMap<String, String> dataItem;
    private ImageButton buttonReturn;
    private TextView textViewTitle;
    private ImageButton buttonConnectPrinter;
    private ImageView imageViewTemplatePreview;
    private LinearLayout linearLayoutPreview;
    private ImageButton buttonPreviewPreviousSet;
    private ImageButton buttonPreviewNextSet;
    private EditText editTextCurrentPreviewSet;
    private ListView listViewKeyValuePairs;
    private TextView textViewSets;
    private TextView textViewCopies;
    private EditText editTextSets;
    private EditText editTextCopies;
    private ImageButton buttonPrint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_template);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        buttonReturn = (ImageButton) findViewById(R.id.buttonReturn);
        buttonConnectPrinter = (ImageButton) findViewById(R.id.buttonConnectPrinter);
        imageViewTemplatePreview = (ImageView) findViewById(R.id.imageViewTemplatePreview);
        linearLayoutPreview = (LinearLayout) findViewById(R.id.linearLayoutPreview);
        buttonPreviewPreviousSet = (ImageButton) findViewById(R.id.buttonPreviewPreviousSet);
        buttonPreviewNextSet = (ImageButton) findViewById(R.id.buttonPreviewNextSet);
        editTextCurrentPreviewSet = (EditText) findViewById(R.id.editTextCurrentPreviewSet);
        listViewKeyValuePairs = (ListView) findViewById(R.id.listViewKeyValuePairs);
        textViewSets = (TextView) findViewById(R.id.textViewSets);
        textViewCopies = (TextView) findViewById(R.id.textViewCopies);
        editTextSets = (EditText) findViewById(R.id.editTextSets);
        editTextCopies = (EditText) findViewById(R.id.editTextCopies);
        buttonPrint = (ImageButton) findViewById(R.id.buttonPrint);

        {
            m_templateName = getIntent().getStringExtra(Extra_TemplateName);
            m_templateName = EPLUtils.trimmedEPLFormName(m_templateName);
            m_templateFormContent = getIntent().getStringExtra(Extra_TemplateFormContent);
            mPageView = EPLUtils.createPageViewFromJsonString(this,m_templateFormContent);
            mPageData = (EPLPageData) mPageView.m_pageData;
            dataItem = (HashMap<String, String>) getIntent().getSerializableExtra(Extra_TemplateDataItem);
            // If the data extra is missing, an empty map is used, so every prompt starts from the
            // template default.
            if (dataItem == null) {
                dataItem = new HashMap<>();
            }

            keyValuePairs = getKeyValuePairListFromPageData();

            listAdapter = new KeyValuePairListAdapter(this, keyValuePairs, listViewValueChangedListener);
            listViewKeyValuePairs.setAdapter(listAdapter);

            buttonPreviewPreviousSet.setOnClickListener(this);
            buttonPreviewNextSet.setOnClickListener(this);
            editTextCurrentPreviewSet.addTextChangedListener(mPreviewSetChangedListener);
            buttonPrint.setOnClickListener(this);
            buttonReturn.setOnClickListener(this);
            buttonConnectPrinter.setOnClickListener(this);

            // This must run after mPageData is set, since it reads the counter count.
            autoSetUiVisibility();

            textViewTitle.setText(m_templateName + "(" + getResources().getString(R.string.printtemplateactivity_print) + ")");

            // Posted so it runs after layout: before that the image view reports zero width and
            // height, and those are the sizes passed to the preview renderer.
            imageViewTemplatePreview.post(new Runnable() {
                @Override
                public void run() {
                    refreshPreviewImage();
                }
            });
        }

    }

    /**
     * Any change to the preview-set number, typed in or set by the previous/next buttons, redraws
     * the preview.
     */
    private TextWatcher mPreviewSetChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshPreviewImage();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonConnectPrinter) {
            Intent intent = new Intent(this, ConnectPrinterActivity.class);
            startActivity(intent);
        } else if (id == R.id.buttonReturn) {
            finish();
        } else if (id == R.id.buttonPreviewPreviousSet) {
            // If the field does not parse, currentSet stays 1 and is not decremented; otherwise it
            // drops by one and is clamped at 1, e.g. "3" gives 2 and "1" gives 0, which is clamped
            // to 1.
            int currentSet = 1;
            try {
                currentSet = Integer.parseInt(editTextCurrentPreviewSet.getText().toString());
                currentSet--;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (currentSet < 1) {
                currentSet = 1;
            }
            // Setting the text fires mPreviewSetChangedListener, which redraws the preview.
            editTextCurrentPreviewSet.setText("" + currentSet);
        } else if (id == R.id.buttonPreviewNextSet) {
            // Moves to the next set but not past the number of sets: current 3 with 3 sets becomes
            // 4, then is clamped to 3. If the sets field fails to parse, sets stays 1 and the
            // result is clamped to 1.
            int currentSet = 1;
            int sets = 1;
            try {
                currentSet = Integer.parseInt(editTextCurrentPreviewSet.getText().toString());
                sets = Integer.parseInt(editTextSets.getText().toString());
                currentSet++;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (currentSet > sets) {
                currentSet = sets;
            }
            if (currentSet < 1) {
                currentSet = 1;
            }
            editTextCurrentPreviewSet.setText("" + currentSet);
        } else if (id == R.id.buttonPrint) {
            // The defaults of 0 mean that an unparsable or non-positive sets or copies value
            // returns without printing.
            int sets = 0;
            int copies = 0;
            try {
                sets = Integer.parseInt(editTextSets.getText().toString());
                copies = Integer.parseInt(editTextCopies.getText().toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (sets <= 0 || copies <= 0) {
                return;
            }
            EPLPrintUtils.FormPrint(this, mPageView, dataItem, m_templateName, sets, copies, new EPLPrintUtils.OnPrintListener() {
                @Override
                public void onPrintSuccess() {
                    // Advancing the counters touches the adapter and views, so that work is moved
                    // onto the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transmuteCounters();
                        }
                    });
                }
            });

        }
    }


    private void autoSetUiVisibility() {
        // The sets field and the preview-set navigation matter only when the template has
        // counters; otherwise they are hidden and the copies label switches to the plain wording.
        if (mPageData.m_counterMap.size() > 0) {
            linearLayoutPreview.setVisibility(View.VISIBLE);
            textViewSets.setVisibility(View.VISIBLE);
            editTextSets.setVisibility(View.VISIBLE);
            textViewCopies.setText(R.string.printtemplateactivity_copies_per_set);
        } else {
            linearLayoutPreview.setVisibility(View.GONE);
            textViewSets.setVisibility(View.GONE);
            editTextSets.setVisibility(View.GONE);
            textViewCopies.setText(R.string.printtemplateactivity_copies);
        }
    }


    List<Pair<String, String>> keyValuePairs;
    private KeyValuePairListAdapter listAdapter;
    private KeyValuePairListAdapter.OnValueChangedListener listViewValueChangedListener = new KeyValuePairListAdapter.OnValueChangedListener() {
        @Override
        public void onValueChanged(String key, String value) {
            refreshPreviewImage();
        }
    };

    /**
     * Builds one pair for each non-null variable, then one for each non-null counter, keyed by
     * prompt. The value comes from dataItem when it has that prompt, else from the template
     * default. Prompts are not deduplicated, so two fields sharing a prompt produce two rows.
     */
    private List<Pair<String, String>> getKeyValuePairListFromPageData() {
        List<Pair<String, String>> result = new ArrayList<>();

        for (int i = 0; i < mPageData.m_variableMap.size(); i++) {
            EPLPageData.EPLVariable variable = mPageData.m_variableMap.get(i);
            if (variable != null) {
                String key = variable.m_variablePrompt;
                String value = dataItem.get(variable.m_variablePrompt);
                if (value == null) {
                    value = variable.m_variableValue;
                }
                result.add(new Pair<>(key, value));
            }
        }
        for (int i = 0; i < mPageData.m_counterMap.size(); i++) {
            EPLPageData.EPLCounter counter = mPageData.m_counterMap.get(i);
            if (counter != null) {
                String key = counter.m_counterPrompt;
                String value = dataItem.get(counter.m_counterPrompt);
                if (value == null) {
                    value = counter.m_counterValue;
                }
                result.add(new Pair<>(key, value));
            }
        }
        return result;
    }

    /**
     * For each counter, the row found for its prompt is replaced by the value
     * EPLPageData.getTransmutedCounterValue derives from the current value, the counter increment
     * and the number of sets. An exception, such as an unparsable sets field, skips the remaining
     * counters, but the list and preview are still refreshed.
     */
    private void transmuteCounters() {
        try {
            for (int i = 0; i < mPageData.m_counterMap.size(); i++) {
                EPLPageData.EPLCounter counter = mPageData.m_counterMap.get(i);
                if (counter != null) {
                    String counterPrompt = counter.m_counterPrompt;
                    int counterIndex = getCounterIndexFromKeyValuePairsByCounterPrompt(counterPrompt);
                    if (counterIndex != -1) {
                        String currentCounterValue = keyValuePairs.get(counterIndex).second;
                        int sets = Integer.parseInt(editTextSets.getText().toString());
                        String nextCounterValue = EPLPageData.getTransmutedCounterValue(currentCounterValue, counter.m_counterIncrement, sets);
                        keyValuePairs.set(counterIndex, new Pair<>(counterPrompt, nextCounterValue));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Rebuilds the rows so the value fields show the new counter values.
        listAdapter.notifyDataSetChanged();

        refreshPreviewImage();
    }

    /**
     * Returns the index of the matching pair nearest the end of the list, or -1 if no key equals
     * the prompt.
     */
    private int getCounterIndexFromKeyValuePairsByCounterPrompt(String counterPrompt) {
        for (int j = keyValuePairs.size() - 1; j >= 0;j--) {//作为倒计数，只转换最后一个对应的计数器。所以必须倒序
            if (counterPrompt.compareTo(keyValuePairs.get(j).first) == 0) {
                return j;
            }
        }
        return -1;
    }

    private void refreshPreviewImage() {
        // An unparsable preview-set field falls back to set 1, and values below 1 are raised to 1.
        int currentSet = 1;
        try {
            currentSet = Integer.parseInt(editTextCurrentPreviewSet.getText().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (currentSet < 1) {
            currentSet = 1;
        }
        // When prompts repeat, later pairs overwrite earlier ones in dataItem, which matches the
        // last row that transmuteCounters updates.
        for (Pair<String, String> keyValuePair : keyValuePairs) {
            dataItem.put(keyValuePair.first, keyValuePair.second);
        }
        // The page index is zero-based, so preview set 2 requests index 1.
        Map<String, String> keyValueMap = EPLUtils.getSpecifiedPageIndexKeyValueMapDataFromInitialData(mPageData, dataItem, currentSet - 1);
        EPLUtils.applyKeyValueMapToEPLPageData(mPageData,keyValueMap);

        // Called after the values are applied, so the child views are translated from the updated
        // data before the bitmap is drawn at the image view's current size.
        EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
        Bitmap bitmap = DSUtils.getPageViewPreviewBitmap(mPageView,imageViewTemplatePreview.getWidth(),imageViewTemplatePreview.getHeight());
        imageViewTemplatePreview.setImageBitmap(bitmap);
    }
}
