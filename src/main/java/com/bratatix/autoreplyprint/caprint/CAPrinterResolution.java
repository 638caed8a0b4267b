/*
 * Immutable label size in millimetres plus print-head density in dots per millimetre, with a dpi
 * value derived from the density.
 */
package com.bratatix.autoreplyprint.caprint;

public class CAPrinterResolution {
    private final int widthMM;
    private final int heightMM;
    private final int dotsPerMM;

    public CAPrinterResolution(int widthMM, int heightMM, int dotsPerMM) {
        this.widthMM = widthMM;
        this.heightMM = heightMM;
        this.dotsPerMM = dotsPerMM;
    }

    public int getWidthMM() {
        return widthMM;
    }

    public int getHeightMM() {
        return heightMM;
    }

    public int getDotsPerMM() {
        return dotsPerMM;
    }

    // a 12 dots/mm print head is named 300 dpi, not 25.4 x 12
    public double getDPI() {
        if (dotsPerMM == 12) {
            return 300;
        }
        // Other densities round down after scaling by 25.4, e.g. 8 dots/mm gives floor(203.2) =
        // 203 dpi.
        return Math.floor(dotsPerMM * 25.4);
    }
}
