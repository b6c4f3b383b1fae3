package it.obridex.ROJPCSW1;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.DeviceServer;

/**
 * The set-up shared by the tests against the stand-in device: one device for the class, started
 * before the application is created, and each test starting from the host's state of a new app
 * process and the device in stubs/device.properties' state. Subclasses set their own state over it.
 */
public abstract class DeviceTest {

    protected static DeviceServer device;

    @BeforeClass
    public static void startDevice() throws Exception {
        device = Host.startDevice();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.stop();
    }

    /**
     * A sync that the test started posts from its own thread and outlives the test's looper: the
     * next test starts once the device has heard nothing for a moment.
     */
    @After
    public void awaitQuietDevice() throws InterruptedException {
        int heard;
        long end = System.currentTimeMillis() + 10000;
        do {
            heard = device.getReceived().size();
            Thread.sleep(400);
        } while (heard != device.getReceived().size() && System.currentTimeMillis() < end);
    }

    @Before
    public void resetDevice() throws Exception {
        Host.setUp();
        device.setAll(DeviceServer.readFile(new File("stubs/device.properties")));
    }
}
