/*
 * Keeps a single printer connection open at a time and tells registered listeners about every
 * status change. connectPrinterSync closes any earlier port and marks the state CONNECTING. It
 * then opens a Bluetooth SPP or COM port through the native AutoReplyPrint binding and ends in
 * CONNECTED or IDLE, depending on whether a handle came back. The synchronized connect and
 * disconnect methods run one at a time, while the volatile fields let any thread read the status,
 * handle and device without the lock.
 */
package com.bratatix.autoreplyprint.caprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CAPrinterConnector {

    public interface ConnectionStatusChangedInterface {
        void onConnectionStatusChanged();
    }

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;

    /**
     * Copy-on-write lets a listener register or unregister while setStatus is looping over the
     * list, with no ConcurrentModificationException.
     */
    private final List<ConnectionStatusChangedInterface> listeners = new CopyOnWriteArrayList<ConnectionStatusChangedInterface>();
    private volatile int status = STATUS_IDLE;
    private volatile Pointer printerHandle = null;
    private volatile CAPrinterDevice printerDevice = null;

    public void registerConnectionStatusChangedEvent(ConnectionStatusChangedInterface listener) {
        listeners.add(listener);
    }

    public void unregisterConnectionStatusChangedEvent(ConnectionStatusChangedInterface listener) {
        listeners.remove(listener);
    }

    public boolean isCurrentConnectingPrinter() {
        return status == STATUS_CONNECTING;
    }

    public boolean isCurrentConnectedPrinter() {
        return status == STATUS_CONNECTED;
    }

    public Pointer getCurrentPrinterHandle() {
        return printerHandle;
    }

    // the last device asked for: kept after a disconnect, so a listener running late still finds it
    public CAPrinterDevice getCurrentPrinterDevice() {
        return printerDevice;
    }

    /**
     * Listeners fire twice per call: CONNECTING, then CONNECTED or IDLE. A port_type other than
     * "bt" or "com" leaves the handle null, so the call ends IDLE and returns false.
     */
    public synchronized boolean connectPrinterSync(CAPrinterDevice device) {
        disconnectPrinter();
        printerDevice = device;
        setStatus(STATUS_CONNECTING);
        Pointer handle = null;
        if ("bt".equals(device.port_type)) {
            handle = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(device.port_address, 1);
        } else if ("com".equals(device.port_type)) {
            // Baud rate and flow control come from the device, whose defaults are 115200 and 0.
            handle = AutoReplyPrint.INSTANCE.CP_Port_OpenCom(device.port_address, device.comBaudrate, 8, 0, 0, device.comFlowControl, 1);
        }
        printerHandle = handle;
        setStatus(handle != null ? STATUS_CONNECTED : STATUS_IDLE);
        return handle != null;
    }

    /**
     * Returns at once, so the outcome is seen only through the listeners or
     * isCurrentConnectedPrinter. Overlapping async calls queue on the lock, and the last one to
     * run wins.
     */
    public void connectPrinterAsync(final CAPrinterDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectPrinterSync(device);
            }
        }).start();
    }

    public synchronized void disconnectPrinter() {
        // An idle connector has nothing to close, and returning here keeps the listeners from
        // hearing a second IDLE; a failed connect already ended IDLE.
        if (status == STATUS_IDLE) {
            return;
        }
        Pointer handle = printerHandle;
        // Cleared before closing, so getCurrentPrinterHandle returns null from here on rather than
        // a handle that is being closed.
        printerHandle = null;
        if (handle != null) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(handle);
        }
        setStatus(STATUS_IDLE);
    }

    /**
     * Listeners run on the thread that changed the status, with the connector's lock held, and see
     * the new value through the is... methods.
     */
    private void setStatus(int newStatus) {
        status = newStatus;
        for (ConnectionStatusChangedInterface listener : listeners) {
            listener.onConnectionStatusChanged();
        }
    }
}
