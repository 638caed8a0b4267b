package com.bratatix.editprint.scalelabel.mylabel.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SortUtils {

    // Returns a new mutable list; Chinese names are ordered by pinyin
    public static List<String> getSortOfChinese(List<String> list) {
        List<String> sortedList = new ArrayList<String>(list);
        Collections.sort(sortedList, Collator.getInstance(Locale.CHINA));
        return sortedList;
    }
}
