/*
 * Lets the user pick a logo: the category list drives the image list, and tapping an image returns
 * its asset path to the caller. Sub-category clicks arrive here from the category adapter and
 * refill the path list shared with the image adapter. An image click puts the path in the
 * Extra_LogoPath extra with RESULT_OK and finishes.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.ArrayList;
import java.util.List;

public class SelectLogoActivity extends AppCompatActivity implements LogoCategoryListAdapter.OnLogoCategoryClickedListener
        , LogoImageListAdapter.OnLogoImageClickedListener, View.OnClickListener
{
    private static final String TAG = "SelectLogoActivity";

	private ImageButton buttonReturn;

    /**
     * Key under which the chosen asset path is returned in the result intent.
     */
    public final static String Extra_LogoPath = "Extra_LogoPath";

    private LogoCategoryListData m_logoCategoryListData = null;
    private LogoCategoryListAdapter m_logoCategoryListAdapter = null;
    private ListView m_logoCategoryListView = null;

    /**
     * Created once and afterwards only cleared and refilled, because the image adapter keeps this
     * same list instance.
     */
    private List<String> m_logoPathList = new ArrayList<String>();
    private LogoImageListAdapter m_logoImageListAdapter = null;
    private ListView m_logoImageListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_logo);
        buttonReturn = (ImageButton) findViewById(R.id.buttonReturn);
        buttonReturn.setOnClickListener(this);

        // Assets are scanned synchronously during creation. The image list stays empty until a
        // sub-category is chosen.
        m_logoCategoryListData = LogoManager.readLogoCategoryListDataFromAssets(this);
        m_logoCategoryListView = (ListView)findViewById(R.id.listViewLogoCategorys);
        m_logoCategoryListAdapter = new LogoCategoryListAdapter(this, m_logoCategoryListData, this);
        m_logoCategoryListView.setAdapter(m_logoCategoryListAdapter);

        m_logoImageListView = (ListView) findViewById(R.id.listViewLogoImages);
        m_logoImageListAdapter = new LogoImageListAdapter(this, m_logoPathList, this);
        m_logoImageListView.setAdapter(m_logoImageListAdapter);
    }

    public void onLogoCategoryClicked(String categoryName, String subCategoryName)
    {
        m_logoPathList.clear();
        m_logoPathList.addAll( LogoManager.listLogoPath(this, categoryName, subCategoryName) );
        m_logoImageListAdapter.notifyDataSetChanged();
    }

    public void onLogoImageClicked(String logoPath)
    {
        Log.i(TAG, "onLogoImageClicked: " + logoPath);
        Intent intent = new Intent();
        intent.putExtra(Extra_LogoPath, logoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onClick(View view)
	{
	    // Finishing without setResult leaves the activity's default canceled result, so the caller
	    // gets no path.
	    if(view == buttonReturn)
	    {
	        finish();
	    }
	}

}
