/*
 * Runs at most one background printer search at a time and reports each find as a CAPrinterDevice
 * to the discovered listener. COM ports are listed first, then Bluetooth devices are enumerated
 * natively for up to BT_DISCOVER_TIMEOUT_MS. The thread listener hears start and finish on the
 * discovery thread itself. stopDiscover writes to the shared cancel integer, which the native
 * Bluetooth scan receives by reference.
 */
package com.bratatix.autoreplyprint.caprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public class CAPrinterDiscover {

    public interface OnPrinterDiscoveredListener {
        void onPrinterDiscovered(CAPrinterDevice printerDevice);
    }

    public interface OnPrinterDiscoverThreadListener {
        void onPrinterDiscoverThreadStarted();

        void onPrinterDiscoverThreadFinished();
    }

    private static final int BT_DISCOVER_TIMEOUT_MS = 10000;

    private volatile OnPrinterDiscoveredListener discoveredListener;
    private volatile OnPrinterDiscoverThreadListener threadListener;
    private volatile Thread discoverThread;
    /**
     * Passed by reference into the native scan; startDiscover resets it to 0, and stopDiscover
     * sets it to 1.
     */
    private final IntByReference cancel = new IntByReference();

    /**
     * Kept in a field so the JNA callback stays reachable while native code can still call it.
     */
    private final AutoReplyPrint.CP_OnBluetoothDeviceDiscovered onBtDiscovered = new AutoReplyPrint.CP_OnBluetoothDeviceDiscovered() {
        @Override
        public void CP_OnBluetoothDeviceDiscovered(String device_name, String device_address, Pointer private_data) {
            // Bluetooth finds use the reported address as the port address and the reported name
            // as the printer name.
            discovered(new CAPrinterDevice("bt", device_address, device_name));
        }
    };

    public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener listener) {
        discoveredListener = listener;
    }

    public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener listener) {
        threadListener = listener;
    }

    /**
     * True from startDiscover until the thread clears the field just before its finished callback.
     */
    public boolean isDiscovering() {
        return discoverThread != null;
    }

    public synchronized void startDiscover() {
        // A second call during a scan does nothing; synchronized so two callers cannot start two
        // threads.
        if (discoverThread != null) {
            return;
        }
        // Reset before the thread starts, so a stop left over from the last scan does not end the
        // new one at once.
        cancel.setValue(0);
        discoverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OnPrinterDiscoverThreadListener listener = threadListener;
                if (listener != null) {
                    listener.onPrinterDiscoverThreadStarted();
                }
                for (String name : AutoReplyPrint.CP_Port_EnumCom_Helper.EnumCom()) {
                    // A COM port has no separate name, so its port name serves as both address and
                    // printer name.
                    discovered(new CAPrinterDevice("com", name, name));
                }
                AutoReplyPrint.INSTANCE.CP_Port_EnumBtDevice(BT_DISCOVER_TIMEOUT_MS, cancel, onBtDiscovered, null);
                // Cleared before the finished callback, so that listener already sees
                // isDiscovering false and may start a new scan.
                discoverThread = null;
                // Read again because the listener may have been replaced while the scan ran.
                listener = threadListener;
                if (listener != null) {
                    listener.onPrinterDiscoverThreadFinished();
                }
            }
        });
        discoverThread.start();
    }

    public void stopDiscover() {
        // Only the Bluetooth step reads the flag, and the COM listing runs to its end. A stop sent
        // when no scan is running is undone by the next startDiscover.
        cancel.setValue(1);
    }

    private void discovered(CAPrinterDevice device) {
        // Copied to a local so a concurrent set to null between the check and the call cannot
        // cause a NullPointerException.
        OnPrinterDiscoveredListener listener = discoveredListener;
        if (listener != null) {
            listener.onPrinterDiscovered(device);
        }
    }
}
