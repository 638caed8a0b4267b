package com.bratatix.autoreplyprint.caprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CAPrinterConnectorTest {
    @Test
    public void goesIdleConnectingConnectedIdleAndTellsEveryListener() throws Exception {
        final CAPrinterConnector connector = new CAPrinterConnector();
        final List<String> first = new CopyOnWriteArrayList<String>();
        final List<String> second = new CopyOnWriteArrayList<String>();
        final CountDownLatch connected = new CountDownLatch(1);
        connector.registerConnectionStatusChangedEvent(() -> first.add(state(connector)));
        connector.registerConnectionStatusChangedEvent(() -> {
            second.add(state(connector));
            if (connector.isCurrentConnectedPrinter()) {
                connected.countDown();
            }
        });
        assertNull(connector.getCurrentPrinterHandle());

        connector.connectPrinterAsync(new CAPrinterDevice("com", "/dev/ttyS0", "/dev/ttyS0"));
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        assertNotNull(connector.getCurrentPrinterHandle());
        connector.disconnectPrinter();

        assertNull(connector.getCurrentPrinterHandle());
        List<String> expected = Arrays.asList("connecting /dev/ttyS0", "connected /dev/ttyS0", "idle");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    private static String state(CAPrinterConnector connector) {
        if (connector.isCurrentConnectingPrinter()) {
            return "connecting " + connector.getCurrentPrinterDevice().port_address;
        }
        if (connector.isCurrentConnectedPrinter()) {
            return "connected " + connector.getCurrentPrinterDevice().port_address;
        }
        return "idle";
    }
}
