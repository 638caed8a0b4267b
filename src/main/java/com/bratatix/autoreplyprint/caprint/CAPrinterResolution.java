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

    // print heads are named 203 dpi (8 dots/mm), 300 dpi (12) and 600 dpi (24), not 25.4 x dots/mm for 12 and 24
    public double getDPI() {
        if (dotsPerMM % 12 == 0) {
            return dotsPerMM * 25;
        }
        return Math.floor(dotsPerMM * 25.4);
    }
}
