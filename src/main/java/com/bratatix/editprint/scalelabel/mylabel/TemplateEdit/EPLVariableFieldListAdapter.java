/*
 * Shows a read-only list of EPLVariableFieldItem rows, each displaying a name and a prompt in
 * epl_variable_field_list_item. The adapter reads the caller's list directly, so changes to that
 * list appear after notifyDataSetChanged.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

public class EPLVariableFieldListAdapter extends BaseAdapter {

    private Context context = null;
    private List<EPLVariableFieldItem> variables = null;

    public EPLVariableFieldListAdapter(Context context, List<EPLVariableFieldItem> variables) {
        this.context = context;
        this.variables = variables;
    }

    @Override
    public int getCount() {
        return variables.size();
    }

    @Override
    public Object getItem(int position) {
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

        // Inflates only when no recycled row is offered; otherwise only the existing row's two
        // text views are rebound.
        if (convertView == null) { // 说明没有此view，那么就为其绑定相应的视图
            convertView = LayoutInflater.from(context).inflate(R.layout.epl_variable_field_list_item, null);
        }

        if (convertView != null) {
            TextView tvVariableName = (TextView) convertView.findViewById(R.id.tvVariableName);
            TextView tvVariablePrompt = (TextView) convertView.findViewById(R.id.tvVariablePrompt);

            EPLVariableFieldItem data = variables.get(position); // 获得此行所对应的数据
            String text = "";
            // The name and prompt are set as stored, without concatenation, so a null leaves the
            // text view empty rather than showing "null".
            text = data.m_name;
            tvVariableName.setText(text);
            text = data.m_prompt;
            tvVariablePrompt.setText(text);

        }
        return convertView;
    }

}
