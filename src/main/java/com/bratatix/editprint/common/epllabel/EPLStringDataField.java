/*
 * Pairs a content string with a type code that marks it as constant text or a variable, both set
 * through the constructor.
 */
package com.bratatix.editprint.common.epllabel;

public class EPLStringDataField {

    public EPLStringDataField(int fieldType, String fieldContent) {
        this.m_fieldType=fieldType;
        this.m_fieldContent=fieldContent;
    }

    public static final int EPLStringDataFieldTypeConstant = 0;
    public static final int EPLStringDataFieldTypeVariable = 1;
    public int m_fieldType=EPLStringDataFieldTypeConstant;
    public String m_fieldContent=null;
}
