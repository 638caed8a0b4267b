/*
 * Binds a list of TemplateItem objects to template_item rows, each showing the template name, its
 * page size in millimetres and a rendered preview, plus delete, share, download and print buttons.
 * The list is held by reference, so the owner changes it in place and then notifies the adapter.
 * Row and button clicks are sent to the owner's OnClickListener together with the item's position
 * in that list. Three public visibility fields let an owner hide buttons; they are applied each
 * time a row is bound.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateSelect;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;

import java.util.List;
import java.util.Locale;

public class TemplateItemRecyclerViewAdapter extends RecyclerView.Adapter<TemplateItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Read on every bind, so a value set before setAdapter or before a notify call takes effect;
     * the print button has no such field.
     */
    public int mDeleteTemplateButtonVisibility = View.VISIBLE;
    public int mShareTemplateButtonVisibility = View.VISIBLE;
    public int mDownloadTemplateButtonVisibility = View.VISIBLE;

    /**
     * The owner's own list object, so changes it makes show up after a notify call.
     */
    private final List<TemplateItem> mItems;
    private final OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onTemplateItemClicked(int position);

        void onDeleteButtonClick(int position);

        void onShareButtonClick(int position);

        void onDownloadButtonClick(int position);

        void onPrintButtonClick(int position);
    }

    public TemplateItemRecyclerViewAdapter(List<TemplateItem> items, OnClickListener clickListener) {
        mItems = items;
        mOnClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is kept on the holder so onClick can find its current position.
        holder.mItem = mItems.get(position);
        holder.refreshUi();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        public final LinearLayout layoutTemplateItem;
        public final TextView textViewTemplateTitle;
        public final TextView textViewTemplateInfo;
        public final ImageView imageViewTemplatePreview;

        public final ImageView buttonDeleteTemplate;
        public final ImageView buttonShareTemplate;
        public final ImageView buttonDownloadTemplate;
        public final ImageView buttonPrintTemplate;

        public TemplateItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            layoutTemplateItem = view.findViewById(R.id.layoutTemplateItem);
            textViewTemplateTitle = (TextView) view.findViewById(R.id.textViewTemplateTitle);
            textViewTemplateInfo = (TextView) view.findViewById(R.id.textViewTemplateInfo);
            imageViewTemplatePreview = (ImageView) view.findViewById(R.id.imageViewTemplatePreview);
            buttonDeleteTemplate = view.findViewById(R.id.buttonDeleteTemplate);
            buttonShareTemplate = view.findViewById(R.id.buttonShareTemplate);
            buttonDownloadTemplate = view.findViewById(R.id.buttonDownloadTemplate);
            buttonPrintTemplate = view.findViewById(R.id.buttonPrintTemplate);

            layoutTemplateItem.setOnClickListener(this);
            buttonDeleteTemplate.setOnClickListener(this);
            buttonShareTemplate.setOnClickListener(this);
            buttonDownloadTemplate.setOnClickListener(this);
            buttonPrintTemplate.setOnClickListener(this);
        }

        /**
         * Reads and parses the template content again on every bind, on the thread doing the
         * binding, then renders a preview at scale 1.0.
         */
        public void refreshUi() {
            buttonDeleteTemplate.setVisibility(mDeleteTemplateButtonVisibility);
            buttonShareTemplate.setVisibility(mShareTemplateButtonVisibility);
            buttonDownloadTemplate.setVisibility(mDownloadTemplateButtonVisibility);

            String pageContent = TemplateManager.readTemplateFormContentFromPath(mItem.m_templateStorage, mItem.m_templatePath, mView.getContext());
            DSPageView pageView = EPLUtils.createPageViewFromJsonString(mView.getContext(), pageContent);
            String templateName = mItem.m_templatePath.m_templateName;
            // Example: m_mmw 60.0 and m_mmh 40.4 give "60x40"; the fixed locale keeps the digits
            // the same whatever the device locale is.
            String pageSizeString = String.format(Locale.CHINA, "%.0fx%.0f", pageView.m_mmw, pageView.m_mmh);
            Bitmap pageBitmap = DSUtils.getPageViewPreviewBitmap(pageView, 1.0d);
            textViewTemplateTitle.setText(templateName);
            textViewTemplateInfo.setText(pageSizeString);
            imageViewTemplatePreview.setImageBitmap(pageBitmap);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the bound item via indexOf; with equal items it is the first
            // match, and -1 if the item is no longer in the list.
            int position = mItems.indexOf(mItem);

            if (v == layoutTemplateItem) {
                mOnClickListener.onTemplateItemClicked(position);
            } else if (v == buttonDeleteTemplate) {
                mOnClickListener.onDeleteButtonClick(position);
            } else if (v == buttonShareTemplate) {
                mOnClickListener.onShareButtonClick(position);
            } else if (v == buttonDownloadTemplate) {
                mOnClickListener.onDownloadButtonClick(position);
            } else if (v == buttonPrintTemplate) {
                mOnClickListener.onPrintButtonClick(position);
            }
        }
    }
}
