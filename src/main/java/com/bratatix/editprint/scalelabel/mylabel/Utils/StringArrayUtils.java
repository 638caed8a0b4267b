package com.bratatix.editprint.scalelabel.mylabel.Utils;

public class StringArrayUtils {

    // Returns -1 when the value is not in the array
    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
