/*
 * Reads the logo library from the app's assets: a language-dependent root holds one folder per
 * category, one subfolder per sub-category, and the image files inside those. The category tree is
 * built once for the category list. Image paths are listed per sub-category on demand, and each
 * path is later opened and decoded into a bitmap. Failures are printed or logged and give empty or
 * null results instead of exceptions.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LogoManager
{
    private static final String TAG = "LogoManager";

    public static LogoCategoryListData readLogoCategoryListDataFromAssets(Context context)
    {
        LogoCategoryListData logoCategoryListData = new LogoCategoryListData();
        try
        {
            // AssetManager.list returns entry names, not full paths, so each level rebuilds the
            // path from the root. If an exception occurs, the categories already added are still
            // returned.
            String [] categorys = context.getAssets().list(getLogoAssetsDirectory(context));
            if( categorys != null )
            {
                for(String categoryName : categorys)
                {
                    LogoCategoryListData.LogoCategoryListItem category = new LogoCategoryListData.LogoCategoryListItem();
                    category.m_categoryName = categoryName;

                    String[] subCategorys = context.getAssets().list(getLogoAssetsDirectory(context) + "/" + categoryName);
                    if( subCategorys != null )
                    {
                        for(String subCategoryName : subCategorys)
                        {
                            category.m_subCategoryNameList.add(subCategoryName);
                        }
                    }
                    logoCategoryListData.m_categorys.add(category);
                }
            }
        }
        catch (Throwable e) {e.printStackTrace();}
        return logoCategoryListData;
    }

    public static List<String> listLogoPath(Context context, String categoryName, String subCategoryName)
    {
        List<String> logoPathList = new ArrayList<String>();
        try
        {
            String[] logoNames = context.getAssets().list(getLogoAssetsDirectory(context) + "/" + categoryName + "/" + subCategoryName);
            if( logoNames != null )
            {
                for(String logoName : logoNames)
                {
                    // Stores full asset-relative paths of the form
                    // root/categoryName/subCategoryName/logoName, which is what AssetManager.open
                    // in getImageFromAssetsFile takes.
                    logoPathList.add(getLogoAssetsDirectory(context) + "/" + categoryName + "/" + subCategoryName + "/" + logoName);
                }
            }
        }
        catch (Throwable e) {e.printStackTrace();}
        return logoPathList;
    }

    /**
     * A locale whose language is "zh" selects Logos/Logos_zh. Any other language, or a failure
     * reading the locale, selects Logos/Logos.
     */
    public static String getLogoAssetsDirectory(Context context)
    {
        String extra = "";
        try
        {
            String lang = context.getResources().getConfiguration().locale.getLanguage();
            if( lang.compareTo("zh") == 0 )
            {
                extra = "_zh";
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG ,"", e);
        }
        return "Logos/Logos" + extra;
    }

    public static Bitmap getImageFromAssetsFile( Context context, String fileName )
    {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try
        {
            // Returns null when the asset can't be opened or when BitmapFactory can't decode its
            // data.
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Throwable e) {e.printStackTrace();}

        return image;
    }

}
