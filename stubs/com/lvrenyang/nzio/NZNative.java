/*
 * Stand-in for the JNI bridge of the printer maker's native library (not in this repo): a plain Java method.
 * NZBtDeviceEnumerator reports each Bluetooth device here with the (fn, priv) its StartScan got; fn is the id
 * under which AutoReplyPrint.CP_Port_EnumBtDevice registered its callback, priv the caller's private data.
 */
package com.lvrenyang.nzio;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;

public class NZNative {
    private static final Map<Long, AutoReplyPrint.CP_OnBluetoothDeviceDiscovered> callbacks = new HashMap<Long, AutoReplyPrint.CP_OnBluetoothDeviceDiscovered>();
    private static long lastId = 0;

    public static synchronized long registerCallback(AutoReplyPrint.CP_OnBluetoothDeviceDiscovered callback) {
        callbacks.put(++lastId, callback);
        return lastId;
    }

    public static synchronized void unregisterCallback(long fn) {
        callbacks.remove(fn);
    }

    public static void OnBluetoothDeviceScan(long fn, long priv, String name, String addr) {
        AutoReplyPrint.CP_OnBluetoothDeviceDiscovered callback;
        synchronized (NZNative.class) {
            callback = callbacks.get(fn);
        }
        if (callback != null) {
            callback.CP_OnBluetoothDeviceDiscovered(name, addr, priv == 0 ? null : new Pointer(priv));
        }
    }
}
