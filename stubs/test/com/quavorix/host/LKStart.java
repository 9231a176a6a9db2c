// The start of LK under Robolectric: it plays the host's part, Android's and the Qt side's, and no
// more, and prints the app's log and each call the Qt side receives. Run: mvn -B test -Dtest=LKStart
package com.quavorix.host;

import android.content.Intent;
import android.media.AudioManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.app.Notification;
import android.hardware.usb.UsbDevice;

import com.quavorix.lk.IMidiManager;
import com.quavorix.lk.LKActivity;
import com.quavorix.lk.LKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import java.net.InetAddress;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LKStart {
    @Test
    public void start() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println(item.tag + ": " + item.msg);
        ShadowLog.stream = System.out;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        Device.audioProperties.put(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE, "48000");
        Device.audioProperties.put(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER, "256");

        System.out.println("== A device without the platform MIDI service");
        ActivityController<LKActivity> controller = Robolectric.buildActivity(LKActivity.class).setup();
        LKActivity.applicationState(4);
        LKActivity.setNotifications(true);
        IMidiManager.start();

        NsdManager nsdManager = controller.get().getSystemService(NsdManager.class);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Bridge");
        found.setServiceType("_lk._tcp.");
        shadowOf(nsdManager).getDiscoveryListeners("_lk._tcp.").get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Bridge");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(5004);
        shadowOf(nsdManager).getResolveListeners(found).get(0).onServiceResolved(resolved);

        UsbDevice keys = Device.usbMidi("Keys");
        Device.usb(keys, true);
        IMidiManager.send("Keys", 0x90, 60, 100);
        byte[] packet = new byte[4];
        shadowOf(Device.usbConnection).readOutgoingData(packet);
        System.out.println("USB Keys <- " + Arrays.toString(packet));
        shadowOf(Device.usbConnection).writeIncomingData(new byte[]{0x09, (byte) 0x90, 62, 80});
        QtNative.received("midiIn(Keys, 144, 62, 80)");

        System.out.println("== The same app on a device with the platform MIDI service");
        PlatformMidi.install();
        ActivityController<LKActivity> platformController = Robolectric.buildActivity(LKActivity.class).setup();
        IMidiManager.start();
        PlatformMidi.add("Pads", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        IMidiManager.send("Pads 0", 0x90, 64, 90);
        System.out.println("MIDI Pads 0 <- " + Arrays.toString(PlatformMidi.sent("Pads 0")));
        PlatformMidi.push("Pads 0", new byte[]{(byte) 0x90, 65, 70}, 0, 3);

        LKService service = Robolectric.buildService(LKService.class,
                new Intent(LKService.ACTION_START_FOREGROUND_SERVICE)).create().startCommand(0, 1).get();
        ShadowService shadowService = shadowOf(service);
        Notification notification = shadowService.getLastForegroundNotification();
        System.out.println("Foreground notification " + shadowService.getLastForegroundNotificationId()
                + " on channel " + notification.getChannelId() + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE));

        platformController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
