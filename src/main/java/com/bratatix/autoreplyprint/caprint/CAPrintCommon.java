/*
 * Static helpers that wrap the native printer library for one connected printer; every public
 * method fetches the printer handle from the connector at call time. Bitmap printing runs in two
 * stages. getBitmapPrintCmd renders the whole job (density, drawer, print width, alignment, raster
 * image, paper handling, feed, cut) into an in-memory port so the bytes can be measured.
 * printBitmap then writes those bytes to the printer in one call and can wait for a print result.
 * The resolution is queried from the live printer and used both to size the print area and to
 * convert millimetres to dots. The remaining methods send a single query or setting and return the
 * library's result directly.
 */
package com.bratatix.autoreplyprint.caprint;

import android.graphics.Bitmap;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.NZPrivate;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public class CAPrintCommon {

    /**
     * Returns the printer's three raw status words, or null when the native query fails, so
     * callers must check for null.
     */
    public static CAPrinterStatus getPrinterStatus(CAPrinterConnector connector)
    {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        LongByReference status1 = new LongByReference();
        LongByReference status2 = new LongByReference();
        LongByReference status3 = new LongByReference();
        if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterStatusInfo(hPrinter, status1, status2, status3)) {
            return new CAPrinterStatus(status1.getValue(),status2.getValue(),status3.getValue());
        } else {
            return null;
        }
    }

    /**
     * Reports the paper width and height in millimetres and the dots per millimetre, or null when
     * the query fails. Width times dots per millimetre gives the printable width in dots: 72 mm at
     * 8 dots/mm is 576 dots.
     */
    public static CAPrinterResolution getPrinterResolution(CAPrinterConnector connector)
    {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        IntByReference widthMM = new IntByReference();
        IntByReference heightMM = new IntByReference();
        IntByReference dotsPerMM = new IntByReference();
        if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterResolutionInfo(hPrinter, widthMM, heightMM, dotsPerMM)) {
            return new CAPrinterResolution(widthMM.getValue(),heightMM.getValue(), dotsPerMM.getValue());
        } else {
            return null;
        }
    }


    public static boolean printSelfTestPage(CAPrinterConnector connector)
    {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Pos_PrintSelfTestPage(hPrinter);
    }

    //=============================================
    // Print Bitmap

    final public static int CAPaperTypeSerialPaper = 1;
    /**
     * Paper type codes checked in getBitmapPrintCmd: gap paper and mark paper get extra steps
     * around the image, and any other value gets none.
     */
    final public static int CAPaperTypeGapPaper = 2;
    final public static int CAPaperTypeMarkPaper = 3;

    /**
     * Cutter codes: any value other than full or half cut prints without cutting.
     */
    final public static int CACutterNoCutPaper = 0;
    final public static int CACutterFullCutPaper = 1;
    final public static int CACutterHalfCutPaper = 2;

    /**
     * Builds the complete print job in a 1 MiB in-memory port instead of on the printer, so the
     * byte stream can be measured and sent all at once. Returns null if that buffer cannot be
     * opened. The resolution still comes from the real printer through the connector.
     */
    private static byte[] getBitmapPrintCmd(final CAPrinterConnector connector, final Bitmap printBitmap,
                                            int binaryzationMethod, int compressionMethod,
                                            int paperType, int printAlignment, int printDensity,
                                            boolean openDrawerBeforePrint, double autoFeedAfterPrint,
                                            int autoCutMode){
        byte[] printData = null;
        {
            Pointer hMemoryBuffer = NZPrivate.INSTANCE.CP_Port_OpenMemoryBuffer(1024*1024);
            if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(hMemoryBuffer)) {
                CAPrinterResolution resolution = CAPrintCommon.getPrinterResolution(connector);

                // A density outside 0..15 is not sent, so the printer keeps its current density.
                if(printDensity >= 0 && printDensity <= 15)
                    AutoReplyPrint.INSTANCE.CP_Pos_SetPrintDensity(hMemoryBuffer, printDensity);

                if(openDrawerBeforePrint) {
                    // Pulses both drawer pins, 0 and 1, with the same timing, so a drawer wired to
                    // either pin opens.
                    AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(hMemoryBuffer, 0, 100, 100);
                    AutoReplyPrint.INSTANCE.CP_Pos_KickOutDrawer(hMemoryBuffer, 1, 100, 100);
                }

                // Without a resolution, the left margin and area width keep the printer's own
                // settings.
                if(resolution!= null) {
                    AutoReplyPrint.INSTANCE.CP_Pos_SetPrintAreaLeftMargin(hMemoryBuffer, 0);
                    AutoReplyPrint.INSTANCE.CP_Pos_SetPrintAreaWidth(hMemoryBuffer, resolution.getWidthMM() * resolution.getDotsPerMM());
                }

                // Alignment is set before the image is added, so it applies to the image.
                AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hMemoryBuffer, printAlignment);

                if (paperType == CAPaperTypeGapPaper)
                    AutoReplyPrint.INSTANCE.CP_Port_Write(hMemoryBuffer, new byte[] {}, 3, 10000);

                AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(hMemoryBuffer, printBitmap.getWidth(),printBitmap.getHeight(), printBitmap,binaryzationMethod,compressionMethod);

                if (paperType == CAPaperTypeGapPaper) {
                    AutoReplyPrint.INSTANCE.CP_Port_Write(hMemoryBuffer, new byte[] {}, 3, 10000);
                } else if (paperType == CAPaperTypeMarkPaper) {
                    AutoReplyPrint.INSTANCE.CP_BlackMark_FindNextBlackMark(hMemoryBuffer);
                }

                // The feed is given in millimetres and converted to dots: at 8 dots/mm, 10.5 mm
                // rounds to 84 dots. Without a resolution, 8 dots/mm is assumed. Zero or a
                // negative value skips the feed.
                if (autoFeedAfterPrint > 0) {
                    int autoFeedAfterPrintDots ;
                    if (resolution != null) {
                        autoFeedAfterPrintDots = (int)Math.round(resolution.getDotsPerMM() * autoFeedAfterPrint);
                    } else {
                        autoFeedAfterPrintDots = (int)Math.round(8 * autoFeedAfterPrint);
                    }
                    AutoReplyPrint.INSTANCE.CP_Pos_FeedDot(hMemoryBuffer,autoFeedAfterPrintDots);
                }

                if (autoCutMode == CACutterFullCutPaper) {
                    AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(hMemoryBuffer);
                } else if(autoCutMode == CACutterHalfCutPaper) {
                    AutoReplyPrint.INSTANCE.CP_Pos_HalfCutPaper(hMemoryBuffer);
                }
                // The buffer contents are read before the buffer is closed; close is only reached
                // when the open succeeded.
                printData = NZPrivate.CP_Port_GetMemoryBufferData_Helper.GetMemoryBufferData(hMemoryBuffer);
                AutoReplyPrint.INSTANCE.CP_Port_Close(hMemoryBuffer);
            }
        }
        return printData;
    }

    /**
     * Concatenates the arrays in order. The first pass sizes the result so only one allocation is
     * needed. An empty outer array gives a zero-length result, and a null inner array throws.
     */
    private static final byte[] byteArraysToBytes(byte[][] data) {
        int length = 0;
        for (int i = 0; i < data.length; i++) {
            length += data[i].length;
        }
        byte[] send = new byte[length];
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                send[k++] = data[i][j];
            }
        }
        return send;
    }

    /**
     * 100 KiB divided by 5 gives 20480 bytes per second, used as a throughput ceiling when
     * estimating transfer time.
     */
    private static int getSppMaxSpeedInBytesPerSecond() {
        return (100 * 1024) * 1 / 5;
    }

    /**
     * Returns only the success flag. The CAPrintResult built here records measurements and the
     * chosen speed but is not returned. Success needs a complete write and, when
     * queryPrintResultTimeoutError is positive, a successful result query.
     */
    public static boolean printBitmap(CAPrinterConnector connector, Bitmap printBitmap,
                                      int binaryzationMethod, int compressionMethod,
                                      int paperType, int printAlignment,
                                      int printSpeedSet, int printDensity,
                                      boolean openDrawerBeforePrint, double autoFeedAfterPrint,
                                      int autoCutMode,
                                      int queryPrintResultTimeoutError) {
        CAPrintLogger.debug("CAPrintCommon printBitmap started");
        final CAPrintResult printResult = new CAPrintResult();
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        CAPrinterDevice device = connector.getCurrentPrinterDevice();
        CAPrinterResolution resolution = CAPrintCommon.getPrinterResolution(connector);
        // Image height in millimetres is pixels divided by dots per millimetre: 800 px at 8
        // dots/mm is 100 mm. Zero is used when the resolution is missing or invalid, which also
        // avoids dividing by zero.
        if (resolution != null && resolution.getDotsPerMM() > 0) {
            printResult.sourceImageHeight = (double) printBitmap.getHeight() / resolution.getDotsPerMM();
        } else {
            printResult.sourceImageHeight = 0;
        }


        byte[] printBitmapCmd = CAPrintCommon.getBitmapPrintCmd(connector, printBitmap,
                binaryzationMethod, compressionMethod,
                paperType, printAlignment, printDensity,
                openDrawerBeforePrint, autoFeedAfterPrint, autoCutMode);

        {
            // Speed is only adjusted when a positive target is given; otherwise settedPrintSpeed
            // stays 0.
            if (printSpeedSet > 0) {
                int actualPrintSpeed = printSpeedSet;

                if (device != null && printBitmapCmd != null) {
                    int maxTransBytesPerSecond = 0;
                    if (device.port_type.compareTo("") == 0) {
                        maxTransBytesPerSecond = getSppMaxSpeedInBytesPerSecond();
                    }  else if (device.port_type.compareTo("") == 0) {
                        // At 115200 baud this gives 11520 bytes per second.
                        maxTransBytesPerSecond = device.comBaudrate / 10; /*(1start + 8bit + 1stop) / 10 * second*/;
                    } else {
                        maxTransBytesPerSecond = 0;
                    }

                    // Worked example: 40960 bytes at 20480 bytes/s take 2 s, and a 100 mm image
                    // over 2 s gives 50 mm/s. That is within 30..300, so a request of 80 becomes
                    // 50, while a request of 40 stays 40.
                    if (maxTransBytesPerSecond > 0) {
                        double dataSize = printBitmapCmd.length;
                        double transferSeconds = dataSize / maxTransBytesPerSecond;
                        if (transferSeconds > 0) {
                            int transferLimitedSpeed = (int) Math.round(printResult.sourceImageHeight / transferSeconds);
                            // Clamps the speed to 30..300 mm/s; a zero image height gives 0, which
                            // becomes 30.
                            if (transferLimitedSpeed < 30)
                                transferLimitedSpeed = 30;
                            if (transferLimitedSpeed > 300)
                                transferLimitedSpeed = 300;

                            if (printSpeedSet <= transferLimitedSpeed) {
                                actualPrintSpeed = printSpeedSet;
                            } else {
                                actualPrintSpeed = transferLimitedSpeed;
                            }
                        }
                    }
                }

                printBitmapCmd = byteArraysToBytes(new byte[][] {});
                printResult.settedPrintSpeed = actualPrintSpeed;
            }


            // printBitmapCmd is null when the buffer could not be built; nothing is written then
            // and the result stays false.
            if (printBitmapCmd != null) {
                long startTime = System.currentTimeMillis();
                CAPrintLogger.debug("CAPrintCommon printBitmap CP_Port_Write started");
                // Uses a 180 s timeout and counts as success only if every byte was written.
                printResult.printResult = (AutoReplyPrint.INSTANCE.CP_Port_Write(hPrinter, printBitmapCmd,printBitmapCmd.length,180000) == printBitmapCmd.length);
                CAPrintLogger.debug("CAPrintCommon printBitmap CP_Port_Write finished");
                long endTime = System.currentTimeMillis();
                double timeUsed = endTime - startTime;
                printResult.writeDataSize = printBitmapCmd.length;
                // writeTimeUsed stays in milliseconds, which is what the speed formula and
                // CAPrintResult.toString expect.
                printResult.writeTimeUsed = (timeUsed / 1000) * 1000;
                if (printResult.writeDataSize > 0 && printResult.writeTimeUsed > 0) {
                    // Bytes per millisecond divided by 1024 and times 1000 gives KiB/s: 40960
                    // bytes in 2000 ms is 20 KiB/s. The guard skips writes that took zero
                    // milliseconds.
                    printResult.writeDataSpeed = printResult.writeDataSize / printResult.writeTimeUsed / 1024 * 1000;
                }
            }

            // The query runs only after a successful write, and its answer replaces the write
            // result, so a failed or timed-out query fails the whole call.
            if (queryPrintResultTimeoutError > 0 && printResult.printResult) {
                CAPrintLogger.debug("CAPrintCommon printBitmap CP_Pos_QueryPrintResult started");
                printResult.printResult = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(hPrinter, queryPrintResultTimeoutError);
                CAPrintLogger.debug("CAPrintCommon printBitmap CP_Pos_QueryPrintResult started");
            }
        }
        CAPrintLogger.debug("CAPrintCommon printBitmap finished " + (printResult.printResult?"success":"failed"));
        return printResult.printResult;
    }

    /**
     * Sends raw bytes with a 10 s timeout and returns the library's byte count. Compare it with
     * data.length, as printBitmap does, to detect a short write.
     */
    public static int writeBuffer(CAPrinterConnector connector, byte[] data) {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Port_Write(hPrinter,data, data.length, 10000);
    }

    /**
     * Waits up to 3 s and returns the library's raw integer unchanged.
     */
    public static int queryPrinterBatteryLevel(CAPrinterConnector connector) {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Proto_QueryBatteryLevel(hPrinter,3000);
    }

    /**
     * Waits up to 3 s for the serial number and returns the helper's string as it is.
     */
    public static String queryPrinterSerialNumber(CAPrinterConnector connector) {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.CP_Proto_QuerySerialNumber_Helper.QuerySerialNumber(hPrinter,3000);
    }

    public static boolean CA_Proto_SetSystemNameAndSerialNumber(CAPrinterConnector connector,String systemName,String systemSerialNumber)
    {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Proto_SetSystemNameAndSerialNumber(hPrinter,systemName,systemSerialNumber);
    }

    public static boolean CA_Proto_SetBluetoothNameAndPassword(CAPrinterConnector connector,String btName,String btPassword) {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Proto_SetBluetoothNameAndPassword(hPrinter,btName,btPassword);
    }

    /**
     * Forwards every value unchanged and in the same order to the library.
     */
    public static boolean CA_Proto_SetPTPBasicParameters(CAPrinterConnector connector,
                                                         int af_cash_on_sale_boot_invoice_width_value,
                                                         int af_invoice_start_number_value,
                                                         int af_invoice_end_number_value,
                                                         int af_invoice_num_criteria_value,
                                                         int al_scan_gun_data_source_value,
                                                         int eth_speed_value,
                                                         int wifi_speed_value,
                                                         int terminal_ID_value,
                                                         int fota_upgrade_value) {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Proto_SetPTPBasicParameters(hPrinter,
                af_cash_on_sale_boot_invoice_width_value,
                af_invoice_start_number_value,
                af_invoice_end_number_value,
                af_invoice_num_criteria_value,
                al_scan_gun_data_source_value,
                eth_speed_value,
                wifi_speed_value,
                terminal_ID_value,
                fota_upgrade_value);
    }

    public static boolean CA_Settings_Hardware_SetPrintSpeed(CAPrinterConnector connector, int printSpeed) {
        Pointer hPrinter = connector.getCurrentPrinterHandle();
        return AutoReplyPrint.INSTANCE.CP_Settings_Hardware_SetPrintSpeed(hPrinter,printSpeed);
    }

}
