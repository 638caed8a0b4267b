/*
 * Holds the two-level logo category tree and maps it onto flat list positions: each category, plus
 * the sub-categories of expanded ones. The adapter reads rows through getCount and getItem, and
 * writes expansion flags and the selected name straight into the public fields.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import java.util.ArrayList;
import java.util.List;

public class LogoCategoryListData
{
    public List<LogoCategoryListItem> m_categorys = new ArrayList<LogoCategoryListItem>();
    public String m_selectedCategory;

    /**
     * Example: categories A (expanded, with sub-categories a1 and a2) and B (collapsed) give 2 + 2
     * = 4 rows.
     */
    public int getCount()
    {
        int count = m_categorys.size();
        for(LogoCategoryListItem category : m_categorys)
        {
            if( category.m_expand )
            {
                count += category.m_subCategoryNameList.size();
            }
        }
        return count;
    }

    // Positions run over categories, each followed by its sub categories when expanded
    public Object getItem(int position)
    {
        // Out-of-range positions return null. In the example above, 0 is A, 1 is a1, 2 is a2 and 3
        // is B.
        if( position >= 0 && position < getCount() )
        {
            int i = 0;
            for(LogoCategoryListItem category : m_categorys)
            {
                if(i == position)
                {
                    return category;
                }
                i++;

                if( category.m_expand )
                {
                    for(String subCategoryName : category.m_subCategoryNameList )
                    {
                        if( i == position)
                        {
                            return subCategoryName;
                        }
                        i++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear search over every category and sub-category. It returns the first category holding a
     * matching name, or null if none does.
     */
    public String getCategoryName(String subCategoryName)
    {
        for(LogoCategoryListItem category : m_categorys)
        {
            for(String subCategoryName2 : category.m_subCategoryNameList )
            {
                if( subCategoryName2.compareTo(subCategoryName) == 0 )
                {
                    return category.m_categoryName;
                }
            }
        }
        return null;
    }

    public static class LogoCategoryListItem
    {
        public String m_categoryName;
        public List<String> m_subCategoryNameList = new ArrayList<String>();
        public boolean m_expand;
    }

}
