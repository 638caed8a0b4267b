/*
 * Hosts a tabbed pager of template lists under a title bar that switches between a normal view and
 * a search view. onCreateView attaches the adapter to the ViewPager, links the TabLayout to that
 * pager and sends all three title buttons to onClick. A search takes the trimmed text from the
 * search field, and doSearchTemplates passes it to the page fragment of the selected tab and asks
 * that fragment to refresh. Leaving search mode hides the keyboard, restores the normal title and
 * runs the search again with an empty keyword.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.LocalTemplatesFragment;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.PrinterTemplatesFragment;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.SharedTemplatesFragment;
import com.bratatix.editprint.scalelabel.mylabel.TemplateSelect.TemplatesPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class TemplatesFragment extends Fragment implements View.OnClickListener {
    private TemplatesPagerAdapter templatesPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabs;

    private RelativeLayout relativeLayoutTitleNormalView;
    private RelativeLayout relativeLayoutTitleSearchView;

    private ImageButton buttonReturn;
    private ImageButton buttonShowSearch;
    private ImageButton buttonSearch;
    private EditText editTextSearchContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_templates, container, false);

        // Create an adapter that knows which fragment should be shown on each page
        templatesPagerAdapter = new TemplatesPagerAdapter(getContext(), getChildFragmentManager());

        // Set the adapter onto the view pager
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        viewPager.setAdapter(templatesPagerAdapter);

        // Give the TabLayout the ViewPager
        tabs = (TabLayout) root.findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps the selected tab
        // in step with the current page. doSearchTemplates relies on this when it treats the
        // selected tab position as a page index.
        tabs.setupWithViewPager(viewPager);

        relativeLayoutTitleNormalView = root.findViewById(R.id.relativeLayoutTitleNormalView);
        relativeLayoutTitleSearchView = root.findViewById(R.id.relativeLayoutTitleSearchView);
        buttonReturn = root.findViewById(R.id.buttonReturn);
        buttonShowSearch = root.findViewById(R.id.buttonShowSearch);
        buttonSearch = root.findViewById(R.id.buttonSearch);
        editTextSearchContent = root.findViewById(R.id.editTextSearchContent);

        // One listener serves all three buttons, and onClick tells them apart by view id.
        buttonShowSearch.setOnClickListener(this);
        buttonReturn.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonShowSearch:
                // This only swaps which title bar is visible; no search runs until buttonSearch is
                // pressed.
                relativeLayoutTitleSearchView.setVisibility(View.VISIBLE);
                relativeLayoutTitleNormalView.setVisibility(View.GONE);
                break;
            case R.id.buttonReturn:
                // The keyboard is hidden through the search field before its title bar goes away,
                // because the field's window token is needed to hide it.
                hideInputMethodForView(editTextSearchContent);
                relativeLayoutTitleNormalView.setVisibility(View.VISIBLE);
                relativeLayoutTitleSearchView.setVisibility(View.GONE);
                // Leaving search mode sets the current tab's keyword to an empty string and
                // refreshes that tab.
                doSearchTemplates("");
                break;
            case R.id.buttonSearch:
                // trim drops leading and trailing spaces, so "  box " searches for "box".
                doSearchTemplates(editTextSearchContent.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Gets the fragment for the selected tab from the adapter and tests it against the three page
     * types in turn. The first match gets the keyword in its templateFilterKeyWord field and is
     * refreshed. Local and shared pages refresh through cllickCurrentTemplateCategory, the printer
     * page through reloadCachedTemplates. A fragment of any other type is left unchanged.
     */
    private void doSearchTemplates(String templateFilterKeyWord) {
        Class templatesFragmentClass = LocalTemplatesFragment.class;
        Fragment fragment = templatesPagerAdapter.getItem(tabs.getSelectedTabPosition());
        if (templatesFragmentClass.isInstance(fragment)) {
            LocalTemplatesFragment localTemplatesFragment = (LocalTemplatesFragment)fragment;
            localTemplatesFragment.templateFilterKeyWord = templateFilterKeyWord;
            localTemplatesFragment.cllickCurrentTemplateCategory();
            return;
        }
        templatesFragmentClass = SharedTemplatesFragment.class;
        if (templatesFragmentClass.isInstance(fragment)) {
            SharedTemplatesFragment sharedTemplatesFragment = (SharedTemplatesFragment)fragment;
            sharedTemplatesFragment.templateFilterKeyWord = templateFilterKeyWord;
            sharedTemplatesFragment.cllickCurrentTemplateCategory();
            return;
        }
        templatesFragmentClass = PrinterTemplatesFragment.class;
        if (templatesFragmentClass.isInstance(fragment)) {
            PrinterTemplatesFragment printerTemplatesFragment = (PrinterTemplatesFragment)fragment;
            printerTemplatesFragment.templateFilterKeyWord = templateFilterKeyWord;
            printerTemplatesFragment.reloadCachedTemplates();
            return;
        }
    }

    /**
     * hideSoftInputFromWindow needs the token of the window that holds the view, and flag 0
     * requests no special hide behaviour.
     */
    private void hideInputMethodForView(View view)
    {
        InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
