/*
 * Supplies three tabs, for local, shared and printer templates, to a view pager, with titles from
 * string resources. The fragments are created once per adapter in TAB_PAGES. instantiateItem then
 * overwrites each entry with the fragment the FragmentManager returns, which may be one restored
 * earlier, so TAB_PAGES holds the fragment actually shown.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bratatix.editprint.scalelabel.mylabel.R;

public class TemplatesPagerAdapter extends FragmentPagerAdapter {
    /**
     * Same order as TAB_PAGES; its length sets the page count.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.templatesfragment_local_template, R.string.templatesfragment_shared_template, R.string.templatesfragment_printer_template};

    private Fragment TAB_PAGES[] = new Fragment[]{new LocalTemplatesFragment(), new SharedTemplatesFragment(), new PrinterTemplatesFragment()};

    private final Context mContext;

    public TemplatesPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return TAB_PAGES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // the pager may show a page fragment that the fragment manager kept from an earlier adapter
        return TAB_PAGES[position] = (Fragment) super.instantiateItem(container, position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Looked up by position in TAB_TITLES, so it follows the same order as the pages.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
