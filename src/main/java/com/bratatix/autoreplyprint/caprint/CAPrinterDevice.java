/*
 * Describes one printer as port type, port address, display name and COM settings. Two devices
 * count as the same printer when their port type and address match; name and COM settings are
 * ignored. The uid string flattens every field into one '|'-separated line so it can be stored and
 * rebuilt.
 */
package com.bratatix.autoreplyprint.caprint;

import java.util.List;

public class CAPrinterDevice {
    public String port_type;
    public String port_address;
    public String printer_name;
    public int comBaudrate = 115200;
    public int comFlowControl = 0;

    public CAPrinterDevice(String port_type, String port_address, String printer_name) {
        this.port_type = port_type;
        this.port_address = port_address;
        this.printer_name = printer_name;
    }

    /**
     * Returns the index of the first device with the same port type and address, or -1 when none
     * matches or the list is empty.
     */
    public static int indexOfPrinterByPort(List<CAPrinterDevice> list, String port_type, String port_address) {
        for (int i = 0; i < list.size(); i++) {
            CAPrinterDevice device = list.get(i);
            if (device.port_type.equals(port_type) && device.port_address.equals(port_address)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isPortEqual(CAPrinterDevice a, CAPrinterDevice b) {
        return a != null && b != null && a.port_type.equals(b.port_type) && a.port_address.equals(b.port_address);
    }

    // type|address|baudrate|flowcontrol|name (the name last, so a '|' in it survives)
    public static String toUidString(CAPrinterDevice device) {
        return device.port_type + "|" + device.port_address + "|" + device.comBaudrate + "|" + device.comFlowControl + "|" + device.printer_name;
    }

    public static CAPrinterDevice fromUidString(String uid) {
        // The limit of 5 lets the last part keep any later '|', so
        // "com|/dev/ttyS1|9600|2|Label|Printer" gives the name "Label|Printer". Non-numeric baud
        // or flow parts throw NumberFormatException.
        String[] parts = uid.split("\\|", 5);
        // A string with fewer than four separators is not a uid and yields null.
        if (parts.length < 5) {
            return null;
        }
        CAPrinterDevice device = new CAPrinterDevice(parts[0], parts[1], parts[4]);
        device.comBaudrate = Integer.parseInt(parts[2]);
        device.comFlowControl = Integer.parseInt(parts[3]);
        return device;
    }
}
