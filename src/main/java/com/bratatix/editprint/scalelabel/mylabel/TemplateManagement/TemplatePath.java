/*
 * Identifies a template by five segments (source, user, device, category and name) and joins them
 * into slash-separated prefixes that TemplateManager appends to a storage root. The getters
 * concatenate the fields directly, so a null field shows up as the text "null"; callers that leave
 * name or category null use only the shorter prefixes. The static helpers build device segment
 * values from a resolution, a MAC address or a printer.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;

import java.io.Serializable;
import java.util.Locale;

public class TemplatePath implements Serializable {

    private static final long serialVersionUID = 1L;
    public TemplatePath(){}
    public TemplatePath(String templateSource, String templateUsers, String templateDevice, String templateCategory, String  templateName){
        this.m_templateSource = templateSource;
        this.m_templateUser = templateUsers;
        this.m_templateDevice = templateDevice;
        this.m_templateCategory = templateCategory;
        this.m_templateName = templateName;
    }

    // Expects "source/user/device/category/name"
    public TemplatePath(String templatePath){
        // Segments past the fifth are ignored; fewer than five make the index access throw
        // ArrayIndexOutOfBoundsException.
        String []templateFullPath = templatePath.split("/");
        this.m_templateSource = templateFullPath[0];
        this.m_templateUser = templateFullPath[1];
        this.m_templateDevice = templateFullPath[2];
        this.m_templateCategory = templateFullPath[3];
        this.m_templateName = templateFullPath[4];
    }

    public String m_templateSource;
    public String m_templateUser;
    public String m_templateDevice;
    public String m_templateCategory;
    public String m_templateName;


    /**
     * The longest prefix is the template's own directory; each getter below drops segments from
     * the end.
     */
    public String getTemplateNamePath(){
        return this.m_templateSource+ "/" + this.m_templateUser + "/" + this.m_templateDevice + "/" + this.m_templateCategory + "/" + this.m_templateName;
    }

    public String getTemplateCategoryPath(){
        return this.m_templateSource+ "/" + this.m_templateUser  + "/" + this.m_templateDevice + "/" + this.m_templateCategory;
    }

    public String getTemplateDevicePath(){
        return this.m_templateSource+ "/" + this.m_templateUser + "/" + this.m_templateDevice ;
    }


    public String getTemplateUserPath(){
        return this.m_templateSource+ "/" + this.m_templateUser ;
    }

    public String getTemplateSourcePath(){
        return this.m_templateSource;
    }


    /**
     * Values for m_templateSource; each becomes the first directory level under the storage root.
     */
    public static final String TemplateSourceLocal = "LocalTemplates";
    public static final String TemplateSourceCloud = "CloudTemplates";
    public static final String TemplateSourcePrinter = "PrinterTemplates";
    public static final String TemplateSourceShared = "SharedTemplates";
    public static final String TemplateSourceAssets = "AssetsTemplates";

    public static final String TemplateUser_AllUser = "AllUser";
    public static final String TemplateUser_AllUser_zh = "AllUser_zh";
    public static final String TemplateUser_AllUser_en = "AllUser_en";

    public static final String TemplateCategory_Default = "Default";

    /**
     * Rounds to the nearest integer before formatting with one decimal, e.g. 203.4 gives
     * "dpi-203.0"; the fixed locale keeps the output independent of the device locale.
     */
    public static String getTemplateDeviceFromDpi(double dpi) {
        return String.format(Locale.CHINA,"dpi-%.1f",(double) Math.round(dpi));
    }

    /**
     * Turns colons and dashes into dots, e.g. "AA:BB-CC" becomes "mac-AA.BB.CC".
     */
    public static String getTemplateDeviceFromMac(String mac_address){
        return "mac-" + mac_address.replace(":",".").replace("-",".");
    }

    /**
     * A null device gives plain "printer"; otherwise the device's uid string is appended after a
     * dash.
     */
    public static String getTemplateDeviceFromPrinter(CAPrinterDevice device){
        String templateDevice = "printer";
        if(device!=null){
            String uidString = CAPrinterDevice.toUidString(device);
            templateDevice += "-" + uidString ;
        }
        // Replaces path separators and other special characters with dots so the result works as a
        // single path segment.
        templateDevice = templateDevice.replace("|",".").replace("/",".").replace("\\",".").replace(":",".").replace("*",".");
        return templateDevice;
    }

    public static final String TemplateDevice_Unknown = "Unknown";

    public static final int TemplateResolution_203dpi = 203;
    public static final int TemplateResolution_300dpi = 300;

}
