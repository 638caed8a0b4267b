/*
 * Checks that a COM device with non-default baud rate and flow control comes back unchanged
 * through toUidString and then fromUidString.
 */
package com.bratatix.autoreplyprint.caprint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CAPrinterDeviceTest {

    @Test
    public void uidStringRoundTripKeepsComParameters() {
        // The '|' in the name checks that the split limit keeps it within the last field.
        CAPrinterDevice device = new CAPrinterDevice("com", "/dev/ttyS1", "Label|Printer");
        device.comBaudrate = 9600;
        device.comFlowControl = 2;

        CAPrinterDevice back = CAPrinterDevice.fromUidString(CAPrinterDevice.toUidString(device));

        assertEquals("com", back.port_type);
        assertEquals("/dev/ttyS1", back.port_address);
        assertEquals("Label|Printer", back.printer_name);
        assertEquals(9600, back.comBaudrate);
        assertEquals(2, back.comFlowControl);
    }
}
