/*
 * Shows each key/value pair of a list as a row, with the key as a label and the value in an
 * editable field, and writes every edit straight back into the list it was given. The list is held
 * by reference, so the caller sees the edits in its own list. After each change, the listener, if
 * one is set, gets the key and the trimmed new value. The public valueEditable flag enables or
 * disables the value field of every row drawn after it is set.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

public class KeyValuePairListAdapter extends BaseAdapter {
    private List<Pair<String, String>> keyValuePairs;
    private Context context;

    public interface OnValueChangedListener {
        public void onValueChanged(String key, String value);
    }

    private OnValueChangedListener onValueChangedListener;

    public KeyValuePairListAdapter(Context context, List<Pair<String, String>> keyValuePairs, OnValueChangedListener onValueChangedListener) {
        this.context = context;
        this.keyValuePairs = keyValuePairs;
        this.onValueChangedListener = onValueChangedListener;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return keyValuePairs == null ? 0 : keyValuePairs.size();
    }

    @Override
    public Object getItem(int position) {
        return keyValuePairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean valueEditable = true;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.key_value_pair_list_item, null);
        TextView textViewKey = (TextView) view.findViewById(R.id.textViewKey);
        EditText editTextValue = (EditText) view.findViewById(R.id.editTextValue);
        editTextValue.setEnabled(valueEditable);

        final String key = keyValuePairs.get(position).first;
        final String value = keyValuePairs.get(position).second;
        textViewKey.setText(key + ": ");
        editTextValue.setText(value == null ? "" : value);
        // The text is set before the watcher is attached, so filling the field does not fire
        // onTextChanged, rewrite the list or call the listener.
        editTextValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newValue = s.toString().trim();
                // The whole pair is replaced because Pair is immutable; position and key are
                // captured when the row is built, so the row writes into the slot it was drawn
                // from.
                keyValuePairs.set(position, new Pair<>(key, newValue));
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(key, newValue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
}
