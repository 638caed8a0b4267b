/*
 * Maps TemplatePath values onto directories, then lists, reads, writes and deletes templates kept
 * either under the app's files directory or in the APK assets, chosen by a TemplateStorage int.
 * Each directory helper starts from getTemplatesDirectory and appends one of TemplatePath's prefix
 * strings, so a template lives at root/source/user/device/category/name, with its form in
 * form.txt. Listing works bottom-up: getTemplateCategoryList keeps a category only if
 * getTemplateNameList finds templates in it. The getTemplatePathList overloads turn those names
 * into full TemplatePath objects. Private helpers convert TemplateData to and from comma-separated
 * text.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import android.content.Context;

import com.bratatix.editprint.scalelabel.mylabel.MyApplication;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppConfigs;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.SortUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateManager {
    private static final String TAG = "TemplateManager";
    /**
     * File names kept inside a template's name directory, e.g. <name dir>/form.txt.
     */
    private static final String TemplateDataFileName = "data.csv";
    private static final String TemplateFormFileName = "form.txt";
    private static final String TemplateRecordFileName = "record.csv";
    /**
     * Builds the root for app-file storage by appending AppConfigs.main_dir_name to the internal
     * files directory of the MyApplication instance; the Caches, staging and template directories
     * all hang off this root.
     */
    public static String getSDCardMainDirectory(){
        String prefix = AppConfigs.main_dir_name;
        String sdcard = MyApplication.getInstance().getFilesDir().toString();
        sdcard = sdcard + "/" + prefix;
        return sdcard;
    }

    public static String getSDCardCachesDirectory(){
        return getSDCardMainDirectory() + "/Caches";
    }

    /**
     * Templates use the main directory itself as their root, so source folders such as
     * LocalTemplates sit directly beside Caches and the staging directory.
     */
    public static String getSDCardTemplatesDirectory(){
        return "" + getSDCardMainDirectory();
    }

    public static String getTemplatesUndoRedoStagingDirectory(){
        return getSDCardMainDirectory() + "/TemplatesUndoRedoStagingDirectory";
    }

    /**
     * Picks the root for a storage kind: an absolute path for app files, the relative asset folder
     * for assets, and "." for any other value.
     */
    public static String getTemplatesDirectory(int templateStorage)
    {
        switch (templateStorage)
        {
            case TemplateStorage.TemplateStorage_SDCard:
                return getSDCardTemplatesDirectory();
            case TemplateStorage.TemplateStorage_Assets:
                return getAssetsTemplatesPath();
            default:
                break;
        }
        return ".";
    }

    /**
     * The four helpers below join the storage root with one TemplatePath prefix; e.g. app files
     * with LocalTemplates/AllUser/dpi-203.0/Default/Label1 give <main
     * dir>/LocalTemplates/AllUser/dpi-203.0/Default/Label1.
     */
    public static String getTemplateNameDirectory(int templateStorage, TemplatePath templatePath){
        return getTemplatesDirectory(templateStorage) + "/" + templatePath.getTemplateNamePath();
    }
    public static  String getTemplateCategoryDirectory(int templateStorage, TemplatePath templatePath){
        return getTemplatesDirectory(templateStorage) + "/" + templatePath.getTemplateCategoryPath();
    }
    public static  String getTemplateDeviceDirectory(int templateStorage, TemplatePath templatePath){
        return getTemplatesDirectory(templateStorage) + "/" + templatePath.getTemplateDevicePath();
    }

    public static  String getTemplateSourceDirectory(int templateStorage, TemplatePath templatePath){
        return getTemplatesDirectory(templateStorage) + "/" + templatePath.getTemplateSourcePath();
    }

    /**
     * Returns the template names inside one category; only the source, user, device and category
     * fields of templatePath are read, so its name may be null.
     */
    public static List<String> getTemplateNameList(int templateStorage, TemplatePath templatePath, Context context){
        List<String> templateNameList = new ArrayList<String>();
        if(templateStorage == TemplateStorage.TemplateStorage_SDCard)
        {
            // For app files, each subdirectory of the category directory counts as a template and
            // plain files are skipped; a missing directory or a null listing leaves the list
            // empty.
            File templateCategoryDirectory = new File(getTemplateCategoryDirectory(templateStorage, templatePath));
            if (templateCategoryDirectory.exists()) {
                File categoryDirectory[] = templateCategoryDirectory.listFiles();
                if(categoryDirectory!=null) {
                    for(File dir : categoryDirectory)
                    {
                        if(dir.isDirectory())
                        {
                            templateNameList.add(dir.getName());
                        }
                    }
                }
            }
        }else if(templateStorage == TemplateStorage.TemplateStorage_Assets)
        {
            String[] templateNameArray = {};
            try {
                // AssetManager paths are relative to the assets root, which is why that root is
                // the bare "Templates"; every entry returned is taken as a name, with no directory
                // check.
                templateNameArray= context.getAssets().list(getTemplateCategoryDirectory(templateStorage, templatePath));
                if(templateNameArray!=null) {
                    for (String templateName: templateNameArray)
                    {
                        templateNameList.add(templateName);
                    }
                }
            } catch (IOException e) {
                // A listing failure is only printed, and the method still returns the names
                // gathered so far instead of throwing.
                e.printStackTrace();
            }
        }
        // Both branches go through SortUtils.getSortOfChinese, so callers get its ordering rather
        // than the raw listing order.
        return SortUtils.getSortOfChinese(templateNameList);
    }

    /**
     * Returns the categories under one device that hold at least one template, by asking
     * getTemplateNameList about each candidate, so empty categories are hidden.
     */
    public static List<String> getTemplateCategoryList(int templateStorage, TemplatePath templatePath, Context context){

        List<String> templateCategoryList = new ArrayList<String>();
        if(templateStorage == TemplateStorage.TemplateStorage_SDCard)
        {
            File templateDeviceDirectory = new File(getTemplateDeviceDirectory(templateStorage, templatePath));
            if (templateDeviceDirectory.exists()) {
                File deviceDirectory[] = templateDeviceDirectory.listFiles();
                if(deviceDirectory!=null) {
                    for(File dir : deviceDirectory)
                    {
                        if(dir.isDirectory())
                        {
                            File templateDirectory[] = dir.listFiles();
                            // The non-empty check skips empty folders before the name lookup,
                            // which in turn needs at least one subdirectory; a folder holding only
                            // files passes here but is still dropped.
                            if(templateDirectory!=null && templateDirectory.length>0) {
                                String templateCategory = dir.getName();
                                // A new TemplatePath with a null name is enough, because
                                // getTemplateNameList builds only the category prefix.
                                List<String> templateNameList  = getTemplateNameList(templateStorage, new TemplatePath(templatePath.m_templateSource,templatePath.m_templateUser,templatePath.m_templateDevice,templateCategory,null),context);
                                if(!templateNameList.isEmpty()){
                                    templateCategoryList.add(templateCategory);
                                }
                            }
                        }
                    }
                }
            }
        }else if(templateStorage == TemplateStorage.TemplateStorage_Assets)
        {
            String[] templateCategoryArray = {};
            try {
                templateCategoryArray= context.getAssets().list(getTemplateDeviceDirectory(templateStorage, templatePath));
                if(templateCategoryArray!=null) {
                    for (String templateCategory : templateCategoryArray)
                    {
                        // Assets have no directory test, so each entry is kept only when a listing
                        // beneath it returns something.
                        List<String> templateNameList  = getTemplateNameList(templateStorage, new TemplatePath(templatePath.m_templateSource,templatePath.m_templateUser,templatePath.m_templateDevice,templateCategory,null),context);
                        if(!templateNameList.isEmpty()){
                            templateCategoryList.add(templateCategory);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return SortUtils.getSortOfChinese(templateCategoryList);
    }

    /**
     * Builds full TemplatePath objects for every template in one category, in the order
     * getTemplateNameList returns them.
     */
    public static List<TemplatePath> getTemplatePathList(int templateStorage, String templateSource, String templateUser, String templateDevice, String templateCategory, Context context){

        List<TemplatePath> templatePathList = new ArrayList<TemplatePath>();

        List<String> templateNameList  = getTemplateNameList(templateStorage, new TemplatePath(templateSource,templateUser,templateDevice,templateCategory,null),context);

        for (String templateName: templateNameList) {
            TemplatePath templatePath = new TemplatePath(templateSource,templateUser,templateDevice,templateCategory,templateName);
            templatePathList.add(templatePath);
        }
        return templatePathList;
    }

    /**
     * Collects the templates of every non-empty category under one device; each category is listed
     * twice, once inside getTemplateCategoryList to test it and again here to get its names.
     */
    public static List<TemplatePath> getTemplatePathList(int templateStorage, String templateSource, String templateUser, String templateDevice, Context context){

        List<TemplatePath> templatePathList = new ArrayList<TemplatePath>();

        List<String> templateCategoryList  = getTemplateCategoryList(templateStorage, new TemplatePath(templateSource,templateUser,templateDevice,null,null),context);

        for (String templateCategory: templateCategoryList) {
            List<String> templateNameList  = getTemplateNameList(templateStorage, new TemplatePath(templateSource,templateUser,templateDevice,templateCategory,null),context);
            for (String templateName: templateNameList) {
                TemplatePath templatePath = new TemplatePath(templateSource,templateUser,templateDevice,templateCategory,templateName);
                templatePathList.add(templatePath);
            }
        }
        return templatePathList;
    }


    /**
     * Writes the form JSON to form.txt in the template's name directory and returns the FileUtils
     * result; the storage kind only selects the root.
     */
    public static boolean saveTemplateFormContentToPath(int templateStorage, TemplatePath path, String templateFormJsonString){
        return FileUtils.SaveTextToFileInUtf8WithBoom(
                getTemplateNameDirectory(templateStorage, path),
                TemplateFormFileName,
                templateFormJsonString
        );
    }

    /**
     * Context is used only on the assets branch, where directory and file name are joined into one
     * asset path; an unknown storage kind returns null without reading.
     */
    public static String readTemplateFormContentFromPath(int templateStorage, TemplatePath path,Context context){
        if (templateStorage == TemplateStorage.TemplateStorage_SDCard)
        {
            return FileUtils.ReadTextFromFileInUtf8WithBoom(
                    getTemplateNameDirectory(templateStorage, path),
                    TemplateFormFileName
            );
        }else if (templateStorage == TemplateStorage.TemplateStorage_Assets)
        {
            return FileUtils.ReadTextFromAssetsInUtf8WithBoom(
                    context,
                    getTemplateNameDirectory(templateStorage, path)+ "/"+
                    TemplateFormFileName
            );
        }
        return null;
    }
    /**
     * Does the same read as the app-file branch above, for a caller that already holds the full
     * template directory path rather than a TemplatePath.
     */
    public static String readTemplateFormContentFromSDCardPath(String path){
        return FileUtils.ReadTextFromFileInUtf8WithBoom(
                path,
                TemplateFormFileName
        );
    }

    /**
     * Deletes the whole name directory, so the form and any files stored beside it go together.
     */
    public static boolean deleteTemplateFromPath(int templateStorage, TemplatePath path){
        return FileUtils.delete(
                getTemplateNameDirectory(templateStorage, path)
        );
    }

    /**
     * Checks the resolved name directory with java.io.File.
     */
    public static boolean isTemplatePathExist(int templateStorage, TemplatePath path){
        File f = new File(getTemplateNameDirectory(templateStorage, path));
        return f.exists();
    }

    /**
     * Writes a header line of field names, then one line per item with values in header order,
     * each line ending in CRLF; a value an item lacks is written empty. E.g. fields [name, price]
     * and item {name=Apple} give "name,price\r\nApple,\r\n"; with no fields nothing is written,
     * even when there are items.
     */
    private static String saveTemplateDataToString(TemplateData templateData){
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<templateData.m_dataFieldList.size();i++){
            String fieldName = templateData.m_dataFieldList.get(i);
            sb.append(fieldName);
            if(i==templateData.m_dataFieldList.size()-1){
                sb.append("\r\n");
            }else{
                sb.append(",");
            }
        }
        for(int i=0;i<templateData.m_dataItemList.size();i++){
            Map<String, String> dataItem = templateData.m_dataItemList.get(i);
            for(int j=0;j<templateData.m_dataFieldList.size();j++){
                String fieldName = templateData.m_dataFieldList.get(j);
                String fieldValue = dataItem.get(fieldName);
                if(fieldValue==null){
                    fieldValue = "";
                }
                sb.append(fieldValue);
                if(j==templateData.m_dataFieldList.size()-1){
                    sb.append("\r\n");
                }else{
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }
    /**
     * Reverses saveTemplateDataToString: null or empty input gives an empty TemplateData, CRLF
     * becomes LF, the first line supplies the field names, and each later line becomes a map with
     * one entry per field.
     */
    private static TemplateData loadTemplateDataFromString(String csvString){
        TemplateData templateData = new TemplateData();
        if(csvString==null || csvString.isEmpty()){
            return templateData;
        }
        csvString = csvString.replace("\r\n","\n");
        String[] lines = csvString.split("\n");
        if(lines!=null && lines.length>0) {
            String fieldNames = lines[0];
            String[] fields = fieldNames.split(",");
            for (String fieldName : fields) {
                templateData.m_dataFieldList.add(fieldName);
            }
            for(int i=1;i<lines.length;i++){
                String dataItemLine = lines[i];
                // String.split drops trailing empty strings, so "Apple," yields one value; the
                // loop below then stores an empty string for each missing field, e.g. {name=Apple,
                // price=}.
                String[] fieldValues = dataItemLine.split(",");
                Map<String, String> dataItem = new HashMap<String,String>();
                // Values beyond the number of header fields are ignored.
                for(int j=0;j<templateData.m_dataFieldList.size();j++){
                    String fieldName = templateData.m_dataFieldList.get(j);
                    if(j<fieldValues.length){
                        String fieldValue = fieldValues[j];
                        dataItem.put(fieldName,fieldValue);
                    }else{
                        dataItem.put(fieldName,"");
                    }
                }
                templateData.m_dataItemList.add(dataItem);
            }
        }
        return templateData;
    }

    /**
     * The assets root is relative because AssetManager resolves paths from the assets folder.
     */
    public static String getAssetsTemplatesPath(){
        return "Templates";
    }
}
