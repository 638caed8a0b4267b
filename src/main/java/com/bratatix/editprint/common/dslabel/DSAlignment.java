/*
 * Bit flags for alignment. Horizontal choices use bits 1, 2 and 4 (mask 7), vertical ones use 16,
 * 32 and 64 (mask 112). For example, AlignHCenter|AlignBottom = 66 splits into 66&7 = 2 and 66&112
 * = 64.
 */
package com.bratatix.editprint.common.dslabel;

public class DSAlignment {
    public static final int AlignLeft = 1;
    public static final int AlignHCenter = 2;
    public static final int AlignRight = 4;

    public static final int AlignTop = 16;
    public static final int AlignVCenter = 32;
    public static final int AlignBottom = 64;

    public static final int AlignHorizontal_Mask = (AlignLeft | AlignHCenter | AlignRight);
    public static final int AlignVertical_Mask = (AlignTop | AlignVCenter | AlignBottom);
}
