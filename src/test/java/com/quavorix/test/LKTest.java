package com.quavorix.test;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.media.midi.MidiDeviceInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.quavorix.host.Device;
import com.quavorix.host.PlatformMidi;
import com.quavorix.host.QtNative;
import com.quavorix.lk.IMidiManager;
import com.quavorix.lk.LKActivity;
import com.quavorix.lk.LKService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LKTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        QtNative.calls.clear();
        Device.audioProperties.put(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE, "44100");
        Device.audioProperties.put(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER, "192");
    }

    private LKActivity activity() {
        return Robolectric.buildActivity(LKActivity.class).setup().get();
    }

    private boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    private void assertCalls(String... calls) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(calls), QtNative.calls);
        QtNative.calls.clear();
    }

    @Test
    public void applicationStartsPushAndAnalytics() {
        assertTrue(logged("OneSignal", "started true"));
        assertTrue(logged("Facebook", "initialised true"));
    }

    @Test
    public void storagePermissionsAreRequestedOnlyWhenNotGranted() {
        LKActivity activity = activity();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(activity()).getLastRequestedPermission());
    }

    @Test
    public void activeStateInitialisesOnceAndHandsOnTheLicenceRefusal() {
        activity();
        LKActivity.applicationState(2);
        assertCalls();
        LKActivity.applicationState(4);
        assertCalls("setDefaultSampleRate(44100)", "setDefaultBufferSize(192)", "deviceToken(null)",
                "block(The licence of this app could not be confirmed.)");
        LKActivity.applicationState(4);
        assertCalls();

        Device.audioProperties.clear();
        activity();
        LKActivity.applicationState(4);
        assertCalls("deviceToken(null)", "block(The licence of this app could not be confirmed.)");
    }

    @Test
    public void notificationsSetThePushSubscription() {
        LKActivity.setNotifications(true);
        assertTrue(logged("OneSignal", "subscribed true"));
        LKActivity.setNotifications(false);
        assertTrue(logged("OneSignal", "subscribed false"));
    }

    @Test
    public void resumeAndPauseSwitchAnalyticsAndKeepScreenOnAndDestroyEndsTheCheck() {
        ActivityController<LKActivity> controller = Robolectric.buildActivity(LKActivity.class).setup();
        int flags = controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(logged("Facebook", "app events active true for FACEBOOK_APP_ID"));

        controller.pause();
        flags = controller.get().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(logged("Facebook", "app events active false for FACEBOOK_APP_ID"));
        controller.stop().destroy();
        assertTrue(logged("PiracyChecker", "destroyed"));
    }

    @Test
    public void bridgesOfTheLkTypeAreResolvedAndReported() {
        LKActivity activity = activity();
        LKActivity.applicationState(4);
        QtNative.calls.clear();
        NsdManager nsdManager = activity.getSystemService(NsdManager.class);
        NsdManager.DiscoveryListener discovery = shadowOf(nsdManager).getDiscoveryListeners("_lk._tcp.").get(0);
        NsdServiceInfo other = new NsdServiceInfo();
        other.setServiceName("Printer");
        other.setServiceType("_http._tcp.");
        discovery.onServiceFound(other);
        assertNull(shadowOf(nsdManager).getResolveListeners(other));

        NsdServiceInfo bridge = new NsdServiceInfo();
        bridge.setServiceName("Stage");
        bridge.setServiceType("_lk._tcp.");
        discovery.onServiceFound(bridge);
        bridge.setHost(InetAddress.getLoopbackAddress());
        bridge.setPort(5004);
        shadowOf(nsdManager).getResolveListeners(bridge).get(0).onServiceResolved(bridge);
        discovery.onServiceLost(bridge);
        assertCalls("bridgeAdded(Stage, 127.0.0.1, 5004)", "bridgeRemoved(Stage)");
    }

    @Test
    public void platformDevicesAnnounceTheirPortsAndTakeAndDeliverMessages() throws Exception {
        PlatformMidi.install();
        activity();
        IMidiManager.start();
        MidiDeviceInfo synth = PlatformMidi.add("Synth", 2, 1);
        assertCalls("inputDeviceAdded(Synth 0)", "inputDeviceAdded(Synth 1)", "outputDeviceAdded(Synth 0)");

        IMidiManager.send("Synth 1", 0xc0, 5, 0);
        assertArrayEquals(new byte[]{(byte) 0xc0, 5, 0}, PlatformMidi.sent("Synth 1"));
        assertEquals(0, PlatformMidi.sent("Synth 0").length);

        // Two messages at an offset; the partial one behind them is dropped.
        PlatformMidi.push("Synth 0", new byte[]{0, (byte) 0x90, 60, 100, (byte) 0x80, 60, 0, (byte) 0xb0}, 1, 7);
        assertCalls("midiIn(Synth 0, 144, 60, 100)", "midiIn(Synth 0, 128, 60, 0)");

        PlatformMidi.remove(synth);
        assertCalls("inputDeviceRemoved(Synth 0)", "inputDeviceRemoved(Synth 1)", "outputDeviceRemoved(Synth 0)");
        IMidiManager.stop();
        PlatformMidi.remove(PlatformMidi.add("Synth", 1, 0));
        assertCalls("inputDeviceAdded(Synth 0)");
    }

    @Test
    public void usbDevicesAreNamedWhileRunningAndCarryMessages() throws Exception {
        activity();
        UsbDevice keys = Device.usbMidi("Keys");
        Device.usb(keys, true);
        assertCalls();

        IMidiManager.start();
        IMidiManager.send("Keys", 0x91, 61, 101);
        byte[] packet = new byte[4];
        assertEquals(4, shadowOf(Device.usbConnection).getOutgoingDataStream().available());
        shadowOf(Device.usbConnection).readOutgoingData(packet);
        assertArrayEquals(new byte[]{0x09, (byte) 0x91, 61, 101}, packet);

        List<String> received = Arrays.asList("midiIn(Keys, 144, 60, 100)", "midiIn(Keys, 128, 60, 0)",
                "midiIn(Keys, 176, 7, 90)", "midiIn(Keys, 210, 0, 33)", "midiIn(Keys, 227, 0, 8192)");
        shadowOf(Device.usbConnection).writeIncomingData(new byte[]{0x09, (byte) 0x92, 60, 100, 0x08, (byte) 0x82, 60, 0,
                0x0b, (byte) 0xb2, 7, 90, 0x0d, (byte) 0xd2, 33, 0, 0x0e, (byte) 0xe3, 0, 64});
        assertTrue(QtNative.received(received.get(4)));
        assertEquals(received, QtNative.calls);
        QtNative.calls.clear();

        Device.usb(keys, false);
        assertCalls("outputDeviceRemoved(Keys)", "inputDeviceRemoved(Keys)");
    }

    @Test
    public void serviceStartsAndStopsForeground() {
        ServiceController<LKService> controller = Robolectric.buildService(LKService.class,
                new Intent(LKService.ACTION_START_FOREGROUND_SERVICE)).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals(2, service.getLastForegroundNotificationId());
        assertEquals("com.quavorix.lk", service.getLastForegroundNotification().getChannelId());
        assertFalse(service.isForegroundStopped());

        controller.withIntent(new Intent(LKService.ACTION_STOP_FOREGROUND_SERVICE)).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
    }
}
