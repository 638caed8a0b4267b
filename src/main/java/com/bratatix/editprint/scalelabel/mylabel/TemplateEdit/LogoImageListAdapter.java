/*
 * Shows the logo images of one sub-category as a list, one row per asset path, and reports the
 * path of a tapped image to a listener. The path list is held by reference, so its owner refills
 * it and calls notifyDataSetChanged to switch sub-categories.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

public class LogoImageListAdapter extends BaseAdapter
{
    private Context m_context;
    private List<String> m_logoPathList;
    private OnLogoImageClickedListener m_onLogoImageClickedListener;

    public LogoImageListAdapter(Context context, List<String> logoPathList, OnLogoImageClickedListener onLogoImageClickedListener)
    {
        m_context = context;
        m_logoPathList = logoPathList;
        m_onLogoImageClickedListener = onLogoImageClickedListener;
    }

    public int getCount()
    {
        return m_logoPathList.size();
    }

    public Object getItem( int position )
    {
        return m_logoPathList.get( position );
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Each call inflates a new row and decodes the bitmap from assets on the calling thread. A
     * path that yields no bitmap leaves the image view empty.
     */
    public View getView( int position, View convertView, ViewGroup parent )
    {
        final String logoPath = (String)getItem( position );
        View view = LayoutInflater.from( m_context ).inflate( R.layout.logo_image_list_item, parent, false);
        if(view != null)
        {
            View imageViewLogoImage = view.findViewById(R.id.imageViewLogoImage);
            imageViewLogoImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // The path captured when the row was bound is passed on, so it matches the
                    // image shown in this row.
                    m_onLogoImageClickedListener.onLogoImageClicked(logoPath);
                }
            });
        }
        if(view != null)
        {
            ImageView imageViewLogoImage = (ImageView)view.findViewById(R.id.imageViewLogoImage);
            imageViewLogoImage.setImageBitmap(LogoManager.getImageFromAssetsFile(m_context,logoPath));
        }
        return view;
    }
    
    public interface OnLogoImageClickedListener
    {
        void onLogoImageClicked(String logoPath);
    };
}
