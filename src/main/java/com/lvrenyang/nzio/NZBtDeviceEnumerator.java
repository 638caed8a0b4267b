/*
 * Runs classic Bluetooth device discovery and passes each found device's name and address to
 * native code through NZNative.OnBluetoothDeviceScan. initBroadcast registers the receiver and
 * must come before StartScan, or found devices are never delivered. StartScan stores a native
 * callback handle and an opaque value, which the receiver later passes back with each device. It
 * then turns on the adapter if needed, restarts discovery and waits for discovery to begin.
 * StopScan cancels discovery, and uninitBroadcast unregisters the receiver.
 */
package com.lvrenyang.nzio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class NZBtDeviceEnumerator {
    private static final String TAG = "NZBtDeviceEnumerator";
    /**
     * StartScan sets this native callback handle. While it is zero, the receiver only logs devices
     * and does not call native code.
     */
    private long function_ptr = 0;
    /**
     * This value is handed back unchanged to native code with each reported device.
     */
    private long private_data = 0;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //通过intent对象获取搜索到的蓝牙设备
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (null != bluetoothDevice) {
                    String name = bluetoothDevice.getName();
                    String address = bluetoothDevice.getAddress();
                    // getType exists only from API 18. On older versions, every found device
                    // passes this filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        int type = bluetoothDevice.getType();
                        // LE-only and unknown device types are dropped. Only classic and dual-mode
                        // devices are reported.
                        if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC
                                && type != BluetoothDevice.DEVICE_TYPE_DUAL) {
                            Log.i(TAG, "onBtScan Ignored " + type + " " + name + " " + address);
                            return;
                        }
                    }
                    Log.i(TAG, "onBtScan " + name + " " + address);
                    if (function_ptr != 0) {
                        // Adding "" turns a null name into the text "null", so native code never
                        // receives a null Java string. getName can return null when the device
                        // name is not known.
                        NZNative.OnBluetoothDeviceScan(function_ptr, private_data, "" + name, "" + address);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.i(TAG, "BluetoothAdapter.ACTION_DISCOVERY_STARTED");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i(TAG, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
            }
        }
    };
    /**
     * Because the filter is a field, repeated initBroadcast calls reuse it. The hasAction checks
     * stop actions from being added twice.
     */
    private IntentFilter intentFilter = new IntentFilter();

    public void initBroadcast(Context ctx) {
        //注册搜索相关的广播
        if (!intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)) {
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        }
        if (!intentFilter.hasAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        }
        if (!intentFilter.hasAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        }
        ctx.registerReceiver(broadcastReceiver, intentFilter);
        checkPermission(ctx);
    }

    public void uninitBroadcast(Context ctx) {
        // This needs an earlier initBroadcast on the same context. Android throws
        // IllegalArgumentException when it unregisters a receiver that is not registered.
        ctx.unregisterReceiver(broadcastReceiver);
    }

    public boolean StartScan(long function_ptr_, long private_data_) {
        Log.i(TAG, "StartScan");
        // The callback is stored before any adapter check, so even a failed start replaces the
        // earlier handle.
        function_ptr = function_ptr_;
        private_data = private_data_;
        boolean ret = false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                // enable() returns before the adapter is on. The loop polls every 10 ms, for up to
                // 10 s, until isEnabled is true. If the adapter never turns on, the code below is
                // skipped and false is returned.
                if (adapter.enable()) {
                    long time = System.currentTimeMillis();
                    while (System.currentTimeMillis() - time < 10000) {
                        if (adapter.isEnabled())
                            break;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed. Polling goes on until the deadline
                            // passes or the state changes.
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (adapter.isEnabled()) {
                if (adapter.isDiscovering()) {
                    Log.i(TAG, "StartScan Find adapter.isDiscovering, Set adapter.cancelDiscovery.");
                    // Any discovery already running is cancelled before a fresh one starts. The
                    // loop waits up to 2 s for discovery to stop or for the adapter to turn off.
                    adapter.cancelDiscovery();
                    long time = System.currentTimeMillis();
                    while (System.currentTimeMillis() - time < 2000) {
                        if (!adapter.isDiscovering() || !adapter.isEnabled())
                            break;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i(TAG, "StartScan Set adapter.cancelDiscovery Finished");
                }
                Log.i(TAG, "StartScan adapter.startDiscovery");
                // startDiscovery returns at once. The loop then waits up to 2 s for isDiscovering
                // to become true, so that an IsScanning call made right after sees the scan. ret
                // stays true even if that wait times out.
                ret = adapter.startDiscovery();
                if (ret) {
                    long time = System.currentTimeMillis();
                    while (System.currentTimeMillis() - time < 2000) {
                        if (adapter.isDiscovering() || !adapter.isEnabled())
                            break;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.i(TAG, "StartScan " + (ret ? "Success" : "Failed"));
        return ret;
    }

    public boolean IsScanning() {
        boolean ret = false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // This reports any discovery running on the adapter, not only one that StartScan
            // began.
            ret = adapter.isDiscovering();
        }
        return ret;
    }

    public void StopScan() {
        Log.i(TAG, "StopScan");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()) {
                // If the adapter is off, nothing is cancelled. Otherwise the method waits up to 2
                // s for discovery to stop.
                adapter.cancelDiscovery();
                long time = System.currentTimeMillis();
                while (System.currentTimeMillis() - time < 2000) {
                    if (!adapter.isDiscovering())
                        break;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "StopScan Finished");
            }
        }
    }

    /**
     * Nothing is requested from the user. The method only reads the last known location from one
     * enabled provider and discards it. When location permission is missing, the SecurityException
     * is caught and printed. Any other error, including a null LocationManager, is swallowed as
     * well.
     */
    private void checkPermission(Context ctx) {
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // 获取所有可用的位置提供器

            List<String> providers = locationManager.getProviders(true);
            String locationProvider;

            // The GPS provider is preferred over the network provider. If neither is enabled, no
            // location is read.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;//是否为GPS位置控制器
                locationManager.getLastKnownLocation(locationProvider);
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;//是否为网络位置控制器
                locationManager.getLastKnownLocation(locationProvider);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
