/*
 * Renders the logo category tree as one flat list, where grey category rows toggle their own
 * expansion and plain sub-category rows become the selection. Rows are read by position from a
 * shared LogoCategoryListData. A click changes that object's expansion flag or selected name, then
 * calls notifyDataSetChanged so the list re-reads counts and rows. Selecting a sub-category also
 * reports its parent category name and its own name to the listener, which loads the matching logo
 * images.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratatix.editprint.scalelabel.mylabel.R;

public class LogoCategoryListAdapter extends BaseAdapter
{
    private Context m_context;
    private LogoCategoryListData m_logoCategoryListData;
    private OnLogoCategoryClickedListener m_onLogoCategoryClickedListener;

    /**
     * The data object is kept by reference, so expansion and selection changes made by clicks live
     * in the caller's own instance.
     */
    public LogoCategoryListAdapter(Context context, LogoCategoryListData logoCategoryListData, OnLogoCategoryClickedListener onLogoCategoryClickedListener)
    {
        m_context = context;
        m_logoCategoryListData = logoCategoryListData;
        m_onLogoCategoryClickedListener = onLogoCategoryClickedListener;
    }

    public int getCount()
    {
        return m_logoCategoryListData.getCount();
    }

    public Object getItem( int position )
    {
        return m_logoCategoryListData.getItem(position);
    }

    /**
     * Ids are just positions, so they shift whenever a category above expands or collapses.
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A new row is inflated on every call instead of reusing convertView. The click handler
     * captures the item resolved for this position when the row is bound.
     */
    public View getView( int position, View convertView, ViewGroup parent )
    {
        final Object itemObject = getItem( position );
        View view = LayoutInflater.from( m_context ).inflate( R.layout.logo_category_list_item, parent, false);
        if(view != null)
        {
            View linearLayoutCategory = view.findViewById(R.id.linearLayoutCategory);
            linearLayoutCategory.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Category row: flipping the flag and refreshing makes getCount grow or shrink
                    // by that category's number of sub-categories.
                    if(LogoCategoryListData.LogoCategoryListItem.class.isInstance(itemObject))
                    {
                        LogoCategoryListData.LogoCategoryListItem logoCategoryListItem = (LogoCategoryListData.LogoCategoryListItem)itemObject;
                        logoCategoryListItem.m_expand =  !logoCategoryListItem.m_expand;
                        notifyDataSetChanged();
                    }
                    else if(String.class.isInstance(itemObject))
                    {
                        // Sub-category row: the selection is stored before the refresh so the
                        // highlight moves. The parent name is then found by searching all
                        // categories, and the first category holding this name wins.
                        String subCategoryName = (String)itemObject;
                        m_logoCategoryListData.m_selectedCategory = subCategoryName;
                        notifyDataSetChanged();
                        m_onLogoCategoryClickedListener.onLogoCategoryClicked(m_logoCategoryListData.getCategoryName(subCategoryName), subCategoryName);
                    }
                }
            });
        }
        if(view != null)
        {
            LinearLayout linearLayoutCategory = (LinearLayout)view.findViewById(R.id.linearLayoutCategory);
            TextView textViewStatus = (TextView)view.findViewById(R.id.textViewStatus);
            TextView textViewCategory = (TextView)view.findViewById(R.id.textViewCategory);
            if(LogoCategoryListData.LogoCategoryListItem.class.isInstance(itemObject))
            {
                LogoCategoryListData.LogoCategoryListItem logoCategoryListItem = (LogoCategoryListData.LogoCategoryListItem)itemObject;

                linearLayoutCategory.setBackgroundColor(0xFFF0F0F0);

                textViewStatus.setVisibility(View.VISIBLE);
                textViewStatus.setText(logoCategoryListItem.m_expand ? "-":"+");
                textViewStatus.setTextColor(Color.GRAY);

                textViewCategory.setText(logoCategoryListItem.m_categoryName);
                textViewCategory.setTextColor(Color.GRAY);

            }
            else if(String.class.isInstance(itemObject))
            {
                String subCategoryName = (String)itemObject;

                // Only the row whose text equals the stored selection is highlighted. While
                // m_selectedCategory is still null, before any sub-category click, no row is
                // highlighted.
                if(m_logoCategoryListData.m_selectedCategory!=null && subCategoryName.compareTo(m_logoCategoryListData.m_selectedCategory)==0)
                {
                    linearLayoutCategory.setBackgroundColor(0xFF3BB3C3);
                }
                else
                {
                    linearLayoutCategory.setBackgroundColor(0xFFFFFFFF);
                }

                // INVISIBLE rather than GONE keeps the status view's layout space in sub-category
                // rows.
                textViewStatus.setVisibility(View.INVISIBLE);

                textViewCategory.setText(subCategoryName);
                textViewCategory.setTextColor(Color.BLACK);
            }
        }
        return view;
    }

    /**
     * Implemented by the host to receive the category and sub-category names of a clicked
     * sub-category row.
     */
    public interface OnLogoCategoryClickedListener
    {
        void onLogoCategoryClicked(String categoryName, String subCategoryName);
    };

}
