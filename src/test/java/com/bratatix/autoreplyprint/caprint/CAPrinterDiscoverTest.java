package com.bratatix.autoreplyprint.caprint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CAPrinterDiscoverTest {

    @Test
    public void bluetoothPrinterFoundByAndroidDiscoveryIsReported() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("LabelPrinter");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);

        final List<String> found = new CopyOnWriteArrayList<String>();
        final CountDownLatch finished = new CountDownLatch(1);
        CAPrinterDiscover discover = new CAPrinterDiscover();
        discover.setOnPrinterDiscoveredListener(printer -> found.add(printer.port_type + " " + printer.port_address + " " + printer.printer_name));
        discover.setOnPrinterDiscoverThreadListener(new CAPrinterDiscover.OnPrinterDiscoverThreadListener() {
            public void onPrinterDiscoverThreadStarted() {
            }

            public void onPrinterDiscoverThreadFinished() {
                finished.countDown();
            }
        });
        discover.startDiscover();
        for (int i = 0; i < 500 && !adapter.isDiscovering(); i++) {
            Thread.sleep(10);
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        discover.stopDiscover();

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertTrue(found.toString(), found.contains("bt 00:11:22:33:44:55 LabelPrinter"));
    }
}
