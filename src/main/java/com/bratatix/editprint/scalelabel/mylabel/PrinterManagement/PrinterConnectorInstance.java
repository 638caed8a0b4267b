/*
 * Holds one static printer connector that the template delete and download code share.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;

public class PrinterConnectorInstance {
    public final static CAPrinterConnector printerConnector = new CAPrinterConnector();
}
