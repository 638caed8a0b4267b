package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bratatix.editprint.scalelabel.mylabel.R;

public class TemplatesPagerAdapter extends FragmentPagerAdapter {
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

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
