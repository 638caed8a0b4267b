/*
 * Integer codes naming each kind of label item; the item classes here pass their own code to the
 * DSItemView constructor, and the V1 classes have separate codes.
 */
package com.bratatix.editprint.common.dslabel;

public class DSItemType {
    /**
     * Zero marks an invalid type.
     */
    public static final int DSItemTypeInvalid = 0;
    public static final int DSItemTypeText  = 1;
    public static final int DSItemTypeBarcode = 2;
    public static final int DSItemTypeQrcode = 3;
    public static final int DSItemTypeRect = 4;
    public static final int DSItemTypeLine = 5;
    public static final int DSItemTypeBox = 6;
    public static final int DSItemTypeBitmap = 7;
    public static final int DSItemTypeTextV1 = 8;
    public static final int DSItemTypeBarcodeV1 = 9;
    public static final int DSItemTypeQrcodeV1 = 10;
    public static final int DSItemTypeLineV1 = 11;
}
