/*
 * Stand-in for the printer maker's SDK binding (JNA interface to its native library, which is not in this repo).
 * A plain Java object: no native library is loaded. Only the members the app calls, plus the port-open and
 * enumeration functions the caprint connector and discoverer use. Every printer port opened here leads to the
 * in-process EPL printer StandInPrinter; the Pos/Label functions send it EPL command lines.
 */
package com.bratatix.autoreplyprint;

import android.content.Context;
import android.graphics.Bitmap;

import com.lvrenyang.nzio.NZBtDeviceEnumerator;
import com.lvrenyang.nzio.NZNative;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AutoReplyPrint {
    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    private static final Charset GBK = Charset.forName("GBK");
    private static final Map<Long, Object> ports = new HashMap<Long, Object>();
    private static long lastPortId = 0;

    // a port is a StandInPrinter or, for NZPrivate's memory buffer, a ByteArrayOutputStream
    static synchronized Pointer openPort(Object port) {
        // Handles here are a counter starting at 1, wrapped in a JNA Pointer, and no device is
        // contacted. The real AutoReplyPrint library returns a pointer to a port object in its
        // native memory.
        ports.put(++lastPortId, port);
        return new Pointer(lastPortId);
    }

    static synchronized Object port(Pointer handle) {
        return handle == null ? null : ports.get(Pointer.nativeValue(handle));
    }

    private static StandInPrinter printer(Pointer handle) {
        Object port = port(handle);
        return port instanceof StandInPrinter ? (StandInPrinter) port : null;
    }

    private int writeText(Pointer handle, String text) {
        byte[] data = text.getBytes(GBK);
        return CP_Port_Write(handle, data, data.length, 10000);
    }

    // ---- Port

    public Pointer CP_Port_OpenBtSpp(String address, int autoReplyMode) {
        // Any non-empty address opens at once. The real library first tries a Bluetooth SPP
        // connection and gives null when that fails.
        return address == null || address.isEmpty() ? null : openPort(new StandInPrinter());
    }

    public Pointer CP_Port_OpenCom(String name, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int autoReplyMode) {
        return name == null || name.isEmpty() ? null : openPort(new StandInPrinter());
    }

    public boolean CP_Port_IsOpened(Pointer handle) {
        return port(handle) != null;
    }

    public boolean CP_Port_IsConnectionValid(Pointer handle) {
        return printer(handle) != null;
    }

    public boolean CP_Port_Close(Pointer handle) {
        synchronized (AutoReplyPrint.class) {
            return handle != null && ports.remove(Pointer.nativeValue(handle)) != null;
        }
    }

    /**
     * The timeout is ignored and the write completes at once. The real library waits up to timeout
     * milliseconds for the device to take the bytes.
     */
    public int CP_Port_Write(Pointer handle, byte[] buffer, int count, int timeout) {
        Object port = port(handle);
        if (port instanceof StandInPrinter) {
            ((StandInPrinter) port).write(buffer, count);
        } else if (port instanceof ByteArrayOutputStream) {
            ((ByteArrayOutputStream) port).write(buffer, 0, count);
        } else {
            return -1;
        }
        return count;
    }

    // the stand-in answers at once, so what is queued now is all that the timeout would bring
    public int CP_Port_ReadUntilByte(Pointer handle, byte[] buffer, int count, int timeout, byte stop) {
        StandInPrinter printer = printer(handle);
        return printer == null ? -1 : printer.read(buffer, count, stop);
    }

    public boolean CP_Port_SkipAvailable(Pointer handle) {
        StandInPrinter printer = printer(handle);
        if (printer != null) {
            printer.skipAvailable();
        }
        return printer != null;
    }

    // ---- Enumeration

    public interface CP_OnBluetoothDeviceDiscovered extends Callback {
        void CP_OnBluetoothDeviceDiscovered(String device_name, String device_address, Pointer private_data);
    }

    // As the native part does: Android's Bluetooth discovery through NZBtDeviceEnumerator, which reports each
    // device via NZNative.OnBluetoothDeviceScan(fn, priv, ...). Scans until timeout, the end of discovery, or cancel != 0.
    public boolean CP_Port_EnumBtDevice(int timeout_ms, IntByReference cancel, CP_OnBluetoothDeviceDiscovered on_discovered, Pointer private_data) {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return false;
        }
        if (context == null) {
            return false;
        }
        NZBtDeviceEnumerator enumerator = new NZBtDeviceEnumerator();
        long fn = NZNative.registerCallback(on_discovered);
        enumerator.initBroadcast(context);
        boolean started = enumerator.StartScan(fn, Pointer.nativeValue(private_data));
        long begin = System.currentTimeMillis();
        while (started && enumerator.IsScanning() && System.currentTimeMillis() - begin < timeout_ms
                && (cancel == null || cancel.getValue() == 0)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        enumerator.StopScan();
        enumerator.uninitBroadcast(context);
        NZNative.unregisterCallback(fn);
        return started;
    }

    public static class CP_Port_EnumCom_Helper {
        // the serial device files that exist, as the native serial enumeration lists them
        public static String[] EnumCom() {
            List<String> names = new ArrayList<String>();
            String[] files = new File("/dev").list();
            if (files != null) {
                for (String file : files) {
                    if (file.startsWith("ttyS")) {
                        names.add("/dev/" + file);
                    }
                }
            }
            return names.toArray(new String[0]);
        }
    }

    // ---- Pos

    public boolean CP_Pos_PrintSelfTestPage(Pointer handle) {
        return writeText(handle, "\r\nU\r\n") > 0;
    }

    public boolean CP_Pos_PrintText(Pointer handle, String text) {
        return writeText(handle, text) > 0;
    }

    public boolean CP_Pos_PrintTextInGBK(Pointer handle, WString text) {
        return writeText(handle, text.toString()) > 0;
    }

    public boolean CP_Pos_SetPrintSpeed(Pointer handle, int speed) {
        return writeText(handle, "\r\nS" + Math.max(1, speed / 25) + "\r\n") > 0;
    }

    public boolean CP_Pos_SetPrintDensity(Pointer handle, int density) {
        return writeText(handle, "\r\nD" + density + "\r\n") > 0;
    }

    public boolean CP_Pos_QueryPrintResult(Pointer handle, int timeout) {
        return CP_Port_IsConnectionValid(handle);
    }

    // receipt (ESC/POS) commands: an EPL label printer has none of them
    public boolean CP_Pos_KickOutDrawer(Pointer handle, int drawer, int onTime, int offTime) {
        return false;
    }

    public boolean CP_Pos_SetPrintAreaLeftMargin(Pointer handle, int left) {
        return false;
    }

    public boolean CP_Pos_SetPrintAreaWidth(Pointer handle, int width) {
        return false;
    }

    public boolean CP_Pos_SetAlignment(Pointer handle, int alignment) {
        return false;
    }

    public boolean CP_Pos_FeedDot(Pointer handle, int dots) {
        return false;
    }

    public boolean CP_Pos_FullCutPaper(Pointer handle) {
        return false;
    }

    public boolean CP_Pos_HalfCutPaper(Pointer handle) {
        return false;
    }

    public boolean CP_BlackMark_FindNextBlackMark(Pointer handle) {
        return false;
    }

    // the picture as the app's own GRAPH command (NZImage data, base64)
    private static boolean writeGraph(Pointer handle, int x, int y, Bitmap bitmap) {
        byte[] data = NZImage.NZImageHelper.CompressBitmapToJBIGData(bitmap, 1);
        String cmd = String.format(Locale.ROOT, "\r\nGRAPH%d,%d,%d,%d,%d\r\n%s\r\n", x, y, bitmap.getWidth(), bitmap.getHeight(),
                data.length, Base64.getEncoder().encodeToString(data));
        return INSTANCE.writeText(handle, cmd) > 0;
    }

    public static class CP_Pos_PrintRasterImageFromData_Helper {
        public static boolean PrintRasterImageFromBitmap(Pointer handle, int width, int height, Bitmap bitmap, int binaryzation_method, int compression_method) {
            return writeGraph(handle, 0, 0, bitmap);
        }
    }

    // ---- Label (EPL2 commands)

    public int CP_Label_PageBegin(Pointer handle, int x, int y, int width, int height, int rotation) {
        return writeText(handle, String.format(Locale.ROOT, "\r\nN\r\nq%d\r\nQ%d,0\r\n", width, height));
    }

    public boolean CP_Label_PagePrint(Pointer handle, int copies) {
        return writeText(handle, "P" + copies + "\r\n") > 0;
    }

    // EPL2 symbology by SDK barcode type 0 UPC-A .. 10 MSI (EPL2 has no Code 11: Code 128); 28 = ITF14 below
    private static final String[] EPL_BARCODE = {"UA0", "UE0", "E30", "E80", "3", "2", "K", "9", "1", "1", "M"};

    public int CP_Label_DrawBarcode(Pointer handle, int x, int y, int type, int textPosition, int height, int unitWidth, int rotation, String data) {
        String code = type == 28 ? "2C" : (type >= 0 && type < EPL_BARCODE.length ? EPL_BARCODE[type] : "1");
        return writeText(handle, String.format(Locale.ROOT, "B%d,%d,%d,%s,%d,%d,%d,%c,\"%s\"\r\n",
                x, y, rotation, code, unitWidth, unitWidth * 2, height, textPosition == 0 ? 'N' : 'B', data));
    }

    public int CP_Label_DrawQRCode(Pointer handle, int x, int y, int version, int ecc, int unitWidth, int rotation, String data) {
        char level = "LMQH".charAt(Math.max(1, Math.min(4, ecc)) - 1);
        return writeText(handle, String.format(Locale.ROOT, "b%d,%d,Q,m2,s%d,e%c,\"%s\"\r\n", x, y, unitWidth, level, data));
    }

    public int CP_Label_DrawRect(Pointer handle, int x, int y, int width, int height, int color) {
        return writeText(handle, String.format(Locale.ROOT, "%s%d,%d,%d,%d\r\n", color == 0 ? "LW" : "LO", x, y, width, height));
    }

    public int CP_Label_DrawLine(Pointer handle, int x1, int y1, int x2, int y2, int thickness, int color) {
        return writeText(handle, String.format(Locale.ROOT, "LS%d,%d,%d,%d,%d\r\n", x1, y1, thickness, x2, y2));
    }

    public int CP_Label_DrawBox(Pointer handle, int x, int y, int width, int height, int thickness, int color) {
        return writeText(handle, String.format(Locale.ROOT, "X%d,%d,%d,%d,%d\r\n", x, y, thickness, x + width, y + height));
    }

    public static class CP_Label_DrawImageFromData_Helper {
        public static boolean DrawImageFromBitmap(Pointer handle, int x, int y, int width, int height, Bitmap bitmap, int binaryzation_method, int compression_method) {
            return writeGraph(handle, x, y, bitmap);
        }
    }

    public boolean CP_Label_CalibrateLabel(Pointer handle) {
        return writeText(handle, "\r\nxa\r\n") > 0;
    }

    // ---- Printer

    public boolean CP_Printer_GetPrinterStatusInfo(Pointer handle, LongByReference error, LongByReference info, LongByReference changeCount) {
        if (printer(handle) == null) {
            return false;
        }
        error.setValue(0);
        info.setValue(0);
        changeCount.setValue(1);
        return true;
    }

    public boolean CP_Printer_GetPrinterResolutionInfo(Pointer handle, IntByReference widthMM, IntByReference heightMM, IntByReference dotsPerMM) {
        if (printer(handle) == null) {
            return false;
        }
        widthMM.setValue(StandInPrinter.WIDTH_MM);
        heightMM.setValue(StandInPrinter.HEIGHT_MM);
        dotsPerMM.setValue(StandInPrinter.dotsPerMM());
        return true;
    }

    public boolean CP_Printer_GetPrinterLabelPositionAdjustmentInfo(Pointer handle, DoubleByReference printPosition, DoubleByReference tearPosition, LongByReference unit) {
        if (printer(handle) == null) {
            return false;
        }
        printPosition.setValue(StandInPrinter.printPositionAdjustment);
        tearPosition.setValue(StandInPrinter.tearPositionAdjustment);
        unit.setValue(0);
        return true;
    }

    public boolean CP_Printer_SetPrinterLabelPositionAdjustmentInfo(Pointer handle, double printPosition, double tearPosition) {
        if (printer(handle) == null) {
            return false;
        }
        StandInPrinter.printPositionAdjustment = printPosition;
        StandInPrinter.tearPositionAdjustment = tearPosition;
        return true;
    }

    public static class CP_Printer_GetPrinterFirmwareVersion_Helper {
        public static String GetPrinterFirmwareVersion(Pointer handle) {
            return printer(handle) == null ? null : StandInPrinter.FIRMWARE_VERSION;
        }
    }

    // bit positions chosen by this stand-in (the repo does not give them); the stand-in never reports an error
    public static class CP_PrinterStatus {
        private final long error;

        // info carries no error bits
        public CP_PrinterStatus(long error, long info) {
            this.error = error;
        }

        private boolean bit(int n) {
            return (error & (1L << n)) != 0;
        }

        public boolean ERROR_CUTTER() { return bit(0); }

        public boolean ERROR_FLASH() { return bit(1); }

        public boolean ERROR_NOPAPER() { return bit(2); }

        public boolean ERROR_VOLTAGE() { return bit(3); }

        public boolean ERROR_MARKER() { return bit(4); }

        public boolean ERROR_ENGINE() { return bit(5); }

        public boolean ERROR_OVERHEAT() { return bit(6); }

        public boolean ERROR_COVERUP() { return bit(7); }

        public boolean ERROR_MOTOR() { return bit(8); }
    }

    // ---- Proto / settings of other printer models: the stand-in supports none

    public int CP_Proto_QueryBatteryLevel(Pointer handle, int timeout) {
        return -1;
    }

    public static class CP_Proto_QuerySerialNumber_Helper {
        public static String QuerySerialNumber(Pointer handle, int timeout) {
            return null;
        }
    }

    public boolean CP_Proto_SetSystemNameAndSerialNumber(Pointer handle, String systemName, String serialNumber) {
        return false;
    }

    public boolean CP_Proto_SetBluetoothNameAndPassword(Pointer handle, String name, String password) {
        return false;
    }

    public boolean CP_Proto_SetPTPBasicParameters(Pointer handle, int af_cash_on_sale_boot_invoice_width_value,
                                                  int af_invoice_start_number_value, int af_invoice_end_number_value,
                                                  int af_invoice_num_criteria_value, int al_scan_gun_data_source_value,
                                                  int eth_speed_value, int wifi_speed_value, int terminal_ID_value,
                                                  int fota_upgrade_value) {
        return false;
    }

    public boolean CP_Settings_Hardware_SetPrintSpeed(Pointer handle, int speed) {
        return false;
    }
}
