/*
 * Serializable bundle describing one template: its storage kind as a TemplateStorage int, its
 * TemplatePath and its form; the no-argument constructor leaves these at 0 and null.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.Serializable;

public class TemplateItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public TemplateItem(){}
    public TemplateItem(int templateStorage, TemplatePath templatePath,  TemplateForm templateForm){
        this.m_templateStorage = templateStorage;
        this.m_templatePath = templatePath;
        this.m_templateForm = templateForm;
    }
    public int m_templateStorage;
    public TemplatePath m_templatePath;
    public TemplateForm m_templateForm;
}
