/*
 * Holds one string as item data, and duplicate yields a new holder with that same string.
 */
package com.bratatix.editprint.common.epllabel;

import com.bratatix.editprint.common.dslabel.DSItemData;

public class EPLStringData extends DSItemData {

    public EPLStringData(String data) {
        this.m_str = data;
    }

    public String m_str=null;

    @Override
    public DSItemData duplicate() {
        return new EPLStringData(this.m_str);
    }
}
