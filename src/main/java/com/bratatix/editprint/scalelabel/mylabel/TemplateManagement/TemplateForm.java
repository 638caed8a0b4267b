/*
 * Serializable wrapper holding a template's form content as one JSON string, which stays null
 * after the no-argument constructor.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.Serializable;

public class TemplateForm implements Serializable {

    private static final long serialVersionUID = 1L;

    public TemplateForm(){}
    public TemplateForm(String templateFormJsonString){ this.m_templateFormJsonString = templateFormJsonString; }
    public String m_templateFormJsonString;
}
