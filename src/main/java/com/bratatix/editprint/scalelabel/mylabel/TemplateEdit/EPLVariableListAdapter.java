/*
 * Supplies one read-only row per variable from an EPLPageData variable map. Each row shows the
 * variable's number, prompt, value, maximum length, justification and fill character in
 * epl_variable_list_item. It follows the same binding steps as EPLCounterListAdapter, without the
 * increment column. It holds the caller's map, so its owner calls notifyDataSetChanged after
 * changing it.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.Locale;
import java.util.Map;

public class EPLVariableListAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Positions double as map keys, so the rows expect variables keyed 0 through size()-1.
     */
    private Map<Integer, EPLPageData.EPLVariable> variables = null;

    public EPLVariableListAdapter(Context context, Map<Integer, EPLPageData.EPLVariable> variables) {
        this.context = context;
        this.variables = variables;
    }

    @Override
    public int getCount() {
        return variables.size();
    }

    @Override
    public Object getItem(int position) {
        // Looks up the boxed position as a key; an absent key gives null.
        return variables.get(position);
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

        // Inflates only when no recycled view is offered; otherwise the existing row's text views
        // are overwritten with this position's data.
        if (convertView == null) { // 说明没有此view，那么就为其绑定相应的视图
            convertView = LayoutInflater.from(context).inflate(R.layout.epl_variable_list_item, null);
        }

        if (convertView != null) {
            TextView tvVariableName = (TextView) convertView.findViewById(R.id.tvVariableName);
            TextView tvVariablePrompt = (TextView) convertView.findViewById(R.id.tvVariablePrompt);
            TextView tvVariableValue = (TextView) convertView.findViewById(R.id.tvVariableValue);
            TextView tvFieldMaximumLength = (TextView) convertView.findViewById(R.id.tvFieldMaximumLength);
            TextView tvFieldJustification = (TextView) convertView.findViewById(R.id.tvFieldJustification);
            TextView tvFieldFillChar = (TextView) convertView.findViewById(R.id.tvFieldFillChar);

            EPLPageData.EPLVariable data = variables.get(position); // 获得此行所对应的数据
            String text = "";
            // Variable 3, for example, is labelled V3; the fixed Locale.CHINA keeps digit
            // formatting independent of the device locale.
            text = String.format(Locale.CHINA, "V%d", data.m_variableNumber);
            tvVariableName.setText(text);
            // Concatenating with "" renders a null prompt or value as the text "null" rather than
            // as an empty cell.
            text = "" + data.m_variablePrompt;
            tvVariablePrompt.setText(text);
            text = "" + data.m_variableValue;
            tvVariableValue.setText(text);
            text = String.format(Locale.CHINA, "%d", data.m_fieldMaximumLength);
            tvFieldMaximumLength.setText(text);

            // Only N, L, R and C map to a justification label; any other code shows an empty cell.
            switch (data.m_fieldJustification) {
                default:
                    text = "";
                    break;
                case 'N':
                    text = context.getString(R.string.field_justification_none);
                    break;
                case 'L':
                    text = context.getString(R.string.field_justification_left);
                    break;
                case 'R':
                    text = context.getString(R.string.field_justification_right);
                    break;
                case 'C':
                    text = context.getString(R.string.field_justification_center);
                    break;
            }
            tvFieldJustification.setText(text);
            text = "" + data.m_fieldFillChar;
            tvFieldFillChar.setText(text);
        }
        return convertView;
    }

}
