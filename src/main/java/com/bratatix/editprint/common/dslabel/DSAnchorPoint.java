/*
 * Nine anchor positions numbered row by row, where value = 3 × vertical row + horizontal column,
 * counting from top-left. For example, VCenterHRight = 3×1 + 2 = 5, and VBottomHRight = 8.
 */
package com.bratatix.editprint.common.dslabel;

public class DSAnchorPoint {
    public static final int DSAnchorPoint_VTopHLeft = 0;
    public static final int DSAnchorPoint_VTopHCenter = 1;
    public static final int DSAnchorPoint_VTopHRight = 2;
    public static final int DSAnchorPoint_VCenterHLeft = 3;
    public static final int DSAnchorPoint_VCenterHCenter = 4;
    public static final int DSAnchorPoint_VCenterHRight = 5;
    public static final int DSAnchorPoint_VBottomHLeft = 6;
    public static final int DSAnchorPoint_VBottomHCenter = 7;
    public static final int DSAnchorPoint_VBottomHRight = 8;
}
