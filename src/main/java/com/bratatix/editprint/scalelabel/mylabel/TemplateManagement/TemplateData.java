/*
 * Serializable holder for table-shaped template data: m_dataFieldList gives the column names in
 * order, and each map in m_dataItemList is one row keyed by those names.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateData implements Serializable {

    private static final long serialVersionUID = 1L;

    public TemplateData(){
        m_dataFieldList = new ArrayList<String>();
        m_dataItemList = new ArrayList<Map<String, String>>();
    }
    public List<String> m_dataFieldList;
    public List<Map<String, String>> m_dataItemList;
}
