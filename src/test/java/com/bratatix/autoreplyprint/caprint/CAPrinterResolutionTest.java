package com.bratatix.autoreplyprint.caprint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CAPrinterResolutionTest {

    @Test
    public void dpiMatchesTemplateResolutions() {
        assertEquals(203.0, new CAPrinterResolution(104, 1000, 8).getDPI(), 0);
        assertEquals(300.0, new CAPrinterResolution(104, 1000, 12).getDPI(), 0);
    }
}
