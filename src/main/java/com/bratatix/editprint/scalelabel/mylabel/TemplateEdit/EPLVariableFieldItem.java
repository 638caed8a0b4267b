/*
 * Plain name and prompt pair shown as a row by EPLVariableFieldListAdapter.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

public class EPLVariableFieldItem {
    public String m_name;
    public String m_prompt;

    public EPLVariableFieldItem(String name, String prompt) {
        this.m_name = name;
        this.m_prompt = prompt;
    }
}
