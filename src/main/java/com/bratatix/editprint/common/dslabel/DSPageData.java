package com.bratatix.editprint.common.dslabel;

public abstract class DSPageData {
    // Turns an item's data into the text it shows and prints
    public abstract String translate(DSItemData dataValue);
}
