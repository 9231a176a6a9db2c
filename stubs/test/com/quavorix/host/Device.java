// Stand-ins for what a device gives and Robolectric lacks: the audio properties a device reports,
// USB MIDI devices plugged in and out, and the connection the app opened one with, so that a run can
// play the device's side of it.
package com.quavorix.host;

import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.media.AudioManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /** Audio properties, as AudioManager.getProperty answers them. */
    public static final Map<String, String> audioProperties = new HashMap<>();

    /** The connection the app last opened a USB device with. */
    public static UsbDeviceConnection usbConnection;

    /** A USB MIDI device: one MIDI streaming interface with one IN and one OUT bulk endpoint of 4 bytes. */
    public static UsbDevice usbMidi(String productName) {
        UsbInterface midi = new UsbInterface(1, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        midi.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 4, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 4, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "MIDI", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{midi});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Quavorix", productName,
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, true, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** Plugs a USB device in, or with attached false, pulls it out, as the system announces it. */
    public static void usb(UsbDevice device, boolean attached) {
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        if (attached)
            shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        else
            shadowOf(usbManager).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(attached
                ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        @Implementation
        protected String getProperty(String key) {
            return audioProperties.get(key);
        }
    }

    @Implements(UsbManager.class)
    public static class Usb extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return usbConnection = super.openDevice(device);
        }
    }
}
