/*
 * Distribution bit flags. The four horizontal modes occupy bits 1, 2, 4 and 8 (mask 15), and the
 * four vertical modes occupy 16 through 128 (mask 240). A value can therefore combine one
 * horizontal and one vertical flag and be split with the masks.
 */
package com.bratatix.editprint.common.dslabel;

public class DSDistribute {
    public static final int DistributeLeft = 1;
    public static final int DistributeRight = 2;
    public static final int DistributeHCenter = 4;
    public static final int DistributeHJustify = 8;
    public static final int DistributeTop = 16;
    public static final int DistributeBottom = 32;
    public static final int DistributeVCenter = 64;
    public static final int DistributeVJustify = 128;

    public static final int DistributeHorizontal_Mask = (DistributeLeft | DistributeRight | DistributeHCenter | DistributeHJustify);
    public static final int DistributeVertical_Mask = (DistributeTop | DistributeBottom | DistributeVCenter | DistributeVJustify);

}
