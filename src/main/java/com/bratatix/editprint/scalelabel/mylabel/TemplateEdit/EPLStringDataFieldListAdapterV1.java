/*
 * Binds an editable list of EPLStringDataField entries, letting the user change each field's
 * content and reorder or delete fields. All edits act directly on the list passed to the
 * constructor. Listeners are attached once, when a row is inflated, and find their item through
 * the view's tag. getView resets that tag to the current position on every bind, so recycled rows
 * act on whatever item they show. Structural changes call notifyDataSetChanged so every row is
 * rebound with its new position.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.bratatix.editprint.common.epllabel.EPLStringDataField;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

public class EPLStringDataFieldListAdapterV1 extends BaseAdapter {

    private Context context = null;
    /**
     * Shared with the caller: text edits, reordering and deletion here change the caller's list.
     */
    private List<EPLStringDataField> m_dataFields = null;

    public EPLStringDataFieldListAdapterV1(Context context, List<EPLStringDataField> dataFields) {
        this.context = context;
        this.m_dataFields = dataFields;
    }

    @Override
    public int getCount() {
        return m_dataFields.size();
    }

    @Override
    public Object getItem(int position) {
        return m_dataFields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     * 作用：将XML转化为View，并且设置与之绑定的数据
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) { // 说明没有此view，那么就为其绑定相应的视图
            convertView = LayoutInflater.from(context).inflate(R.layout.epl_string_data_field_list_item_v1, null);

            // Setup sits inside the null check, so a recycled row keeps a single set of listeners
            // instead of gaining another set on each bind.
            final EditText editTextFieldContent = (EditText) convertView.findViewById(R.id.editTextFieldContent);

            Button buttonMoveUpDataField = (Button) convertView.findViewById(R.id.buttonMoveUpDataField);
            Button buttonMoveDownDataField = (Button) convertView.findViewById(R.id.buttonMoveDownDataField);
            Button buttonDeleteDataField = (Button) convertView.findViewById(R.id.buttonDeleteDataField);


            // The final copy lets the anonymous listeners read the row's tag later; the position
            // parameter would be stale once the row is recycled.
            final View finalConvertView = convertView;
            editTextFieldContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Writes each edit back into the field at the row's current position; the
                    // bounds check skips the write when the tag no longer matches a list entry.
                    int position = (int) finalConvertView.getTag();
                    if (position >= 0 && position < m_dataFields.size()) {
                        EPLStringDataField field = m_dataFields.get(position);
                        field.m_fieldContent = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTextFieldContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Puts the cursor at the end of the text when the field gains focus.
                        editTextFieldContent.setSelection(editTextFieldContent.getText().length());
                    }
                }
            });

            buttonMoveUpDataField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) finalConvertView.getTag();
                    // Swaps the entry with the previous one, e.g. moving index 2 up swaps entries
                    // 1 and 2; index 0 is ignored because nothing is above it.
                    if (position >= 1 && position < m_dataFields.size()) {
                        EPLStringDataField currentField = m_dataFields.get(position);
                        EPLStringDataField prevField = m_dataFields.get(position-1);
                        m_dataFields.set(position, prevField);
                        m_dataFields.set(position-1, currentField);

                        notifyDataSetChanged();
                    }
                }
            });

            buttonMoveDownDataField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) finalConvertView.getTag();
                    // Swaps the entry with the next one; the last index is excluded because
                    // nothing is below it.
                    if (position >= 0 && position < m_dataFields.size()-1) {
                        EPLStringDataField currentField = m_dataFields.get(position);
                        EPLStringDataField nextField = m_dataFields.get(position+1);
                        m_dataFields.set(position, nextField);
                        m_dataFields.set(position+1, currentField);

                        notifyDataSetChanged();
                    }
                }
            });

            buttonDeleteDataField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) finalConvertView.getTag();
                    // A tag outside the list falls back to deleting the last entry; with an empty
                    // list that gives -1, and the second check skips the removal.
                    if (position < 0 || position >= m_dataFields.size()) {
                        position = m_dataFields.size() - 1;
                    }
                    if (position >= 0 && position < m_dataFields.size()) {
                        m_dataFields.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        if (convertView != null) {
            // The tag must be set before the setText below, because setText fires the text
            // watcher; the watcher then writes this item's own content back to this position
            // rather than into the row's previous item.
            convertView.setTag(position);
            Button buttonFieldType = (Button) convertView.findViewById(R.id.buttonFieldType);
            EditText editTextFieldContent = (EditText) convertView.findViewById(R.id.editTextFieldContent);

            EPLStringDataField data = m_dataFields.get(position); // 获得此行所对应的数据
            // Variable fields show the variable label in red; every other type shows the constant
            // label in blue.
            if (data.m_fieldType == EPLStringDataField.EPLStringDataFieldTypeVariable) {
                buttonFieldType.setText(R.string.editfield_variable);
                buttonFieldType.setTextColor(Color.RED);
            } else {
                buttonFieldType.setText(R.string.editfield_constant);
                buttonFieldType.setTextColor(Color.BLUE);
            }

            editTextFieldContent.setText(data.m_fieldContent);
        }
        return convertView;
    }

}
