// Stand-in for the USB MIDI driver library. It does the work through android.hardware.usb: it finds
// attached devices with a MIDI streaming interface, follows attach and detach broadcasts, and hands
// each endpoint on as a MIDI input or output device to the callbacks below.
package b.a.a.a.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import b.a.a.a.a.b_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class c {
    /** USB audio subclass of MIDI streaming interfaces. */
    private static final int MIDI_STREAMING = 3;

    private final Context context;
    private final UsbManager usbManager;
    private final Map<UsbDevice, UsbDeviceConnection> connections = new HashMap<>();
    private final Map<UsbDevice, Set<b_2>> inputDevices = new HashMap<>();
    private final Map<UsbDevice, Set<b.a.a.a.a.c>> outputDevices = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
                attach(device);
            else
                detach(device);
        }
    };

    public c(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Starts following USB devices, beginning with those attached now. */
    public void open() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(receiver, filter);
        for (UsbDevice device : usbManager.getDeviceList().values())
            attach(device);
    }

    public Set<b.a.a.a.a.c> getMidiOutputDevices(UsbDevice device) {
        return outputDevices.getOrDefault(device, Collections.emptySet());
    }

    private void attach(UsbDevice device) {
        UsbDeviceConnection connection = null;
        Set<b_2> inputs = new HashSet<>();
        Set<b.a.a.a.a.c> outputs = new HashSet<>();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_AUDIO
                    || usbInterface.getInterfaceSubclass() != MIDI_STREAMING)
                continue;
            if (connection == null)
                connection = usbManager.openDevice(device);
            if (connection == null || !connection.claimInterface(usbInterface, true))
                continue;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    inputs.add(new b_2(this, device, connection, endpoint));
                else
                    outputs.add(new b.a.a.a.a.c(device, connection, endpoint));
            }
        }
        if (connection == null)
            return;
        connections.put(device, connection);
        inputDevices.put(device, inputs);
        outputDevices.put(device, outputs);
        onDeviceAttached(device);
        for (b_2 input : inputs)
            onMidiInputDeviceAttached(input);
        for (b.a.a.a.a.c output : outputs)
            onMidiOutputDeviceAttached(output);
    }

    private void detach(UsbDevice device) {
        UsbDeviceConnection connection = connections.remove(device);
        if (connection == null)
            return;
        for (b_2 input : inputDevices.remove(device)) {
            input.close();
            onMidiInputDeviceDetached(input);
        }
        for (b.a.a.a.a.c output : outputDevices.remove(device))
            onMidiOutputDeviceDetached(output);
        connection.close();
        onDeviceDetached(device);
    }

    public abstract void onDeviceAttached(UsbDevice usbDevice);

    public abstract void onDeviceDetached(UsbDevice usbDevice);

    public abstract void onMidiInputDeviceAttached(b_2 midiDevice);

    public abstract void onMidiOutputDeviceAttached(b.a.a.a.a.c midiDevice);

    public abstract void onMidiInputDeviceDetached(b_2 midiDevice);

    public abstract void onMidiOutputDeviceDetached(b.a.a.a.a.c midiDevice);

    public abstract void onMidiMiscellaneousFunctionCodes(b_2 sender, int cable, int byte1, int byte2, int byte3);

    public abstract void onMidiCableEvents(b_2 sender, int cable, int byte1, int byte2, int byte3);

    public abstract void onMidiSystemCommonMessage(b_2 sender, int cable, byte[] bytes);

    public abstract void onMidiSystemExclusive(b_2 sender, int cable, byte[] systemExclusive);

    public abstract void onMidiNoteOff(b_2 sender, int cable, int channel, int note, int velocity);

    public abstract void onMidiNoteOn(b_2 sender, int cable, int channel, int note, int velocity);

    public abstract void onMidiPolyphonicAftertouch(b_2 sender, int cable, int channel, int note, int pressure);

    public abstract void onMidiControlChange(b_2 sender, int cable, int channel, int function, int value);

    public abstract void onMidiProgramChange(b_2 sender, int cable, int channel, int program);

    public abstract void onMidiChannelAftertouch(b_2 sender, int cable, int channel, int amount);

    public abstract void onMidiPitchWheel(b_2 sender, int cable, int channel, int amount);

    public abstract void onMidiSingleByte(b_2 sender, int cable, int byte1);

    public abstract void onMidiTimeCodeQuarterFrame(b_2 sender, int cable, int timing);

    public abstract void onMidiSongSelect(b_2 sender, int cable, int song);

    public abstract void onMidiSongPositionPointer(b_2 sender, int cable, int position);

    public abstract void onMidiTuneRequest(b_2 sender, int cable);

    public abstract void onMidiTimingClock(b_2 sender, int cable);

    public abstract void onMidiStart(b_2 sender, int cable);

    public abstract void onMidiContinue(b_2 sender, int cable);

    public abstract void onMidiStop(b_2 sender, int cable);

    public abstract void onMidiActiveSensing(b_2 sender, int cable);

    public abstract void onMidiReset(b_2 sender, int cable);
}
