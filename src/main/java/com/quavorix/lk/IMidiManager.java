package com.quavorix.lk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import b.a.a.a.c.c;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Routes MIDI between native code and devices, using the platform MIDI service when the MIDI
 * feature is present and the USB driver otherwise.
 */
public class IMidiManager
{
    private static IMidiManager instance;
    private boolean _running;

    public IMidiManager(Activity activity)
    {
        // The static send, start and stop calls all go through the most recently constructed
        // instance.
        instance = this;
        Log.d("LK", "Starting MIDI Mananger");
        PackageManager pm = activity.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_MIDI))
        { // Android 6.0 support
            Log.d("LK", "Using Android 6.0 MIDI features");
            midiManager = (MidiManager) activity.getSystemService(Context.MIDI_SERVICE);
            // Device callbacks run on the main looper, so registerDevice and unregisterDevice are
            // called on the main thread here.
            midiManager.registerDeviceCallback(new MidiManager.DeviceCallback(){
                @Override
                public void onDeviceAdded(MidiDeviceInfo info){
                    registerDevice(info);
                }

                @Override
                public void onDeviceRemoved(MidiDeviceInfo info){
                    unregisterDevice(info);
                }
            }, new Handler(Looper.getMainLooper()));
        }
        else
        { // Native Android/USB support for this device
            usbMidiDriver = new c(activity)
            {
                @Override
                public void onMidiInputDeviceAttached(final b.a.a.a.a.b_2 midiDevice) {
                    String name = midiDevice.d();
                    
                    // Native code hears of a device only while running, but the map is filled
                    // either way so later detach handling can find the name.
                    if (_running)
                        inputDeviceAdded(name);
                    _inputDevices.put(midiDevice.e(), name);
                }

                @Override
                public void onMidiOutputDeviceAttached(final b.a.a.a.a.c midiDevice) {
                    String name = midiDevice.d();
                    
                    if (_running)
                        outputDeviceAdded(name);
                    _outputDevices.put(midiDevice.e(), name);
                }

                @Override
                public void onDeviceAttached(final UsbDevice usbDevice) {
                    // usbDevices is locked here and in detach because driver callbacks may come on
                    // another thread; sendImpl iterates it without this lock.
                    synchronized (usbDevices) {
                        usbDevices.add(usbDevice);
                    }
                }

                @Override
                public void onMidiInputDeviceDetached(final b.a.a.a.a.b_2 midiDevice) {
                }

                @Override
                public void onMidiOutputDeviceDetached(final b.a.a.a.a.c midiDevice) {
                }

                @Override
                public void onDeviceDetached(final UsbDevice usbDevice) {
                    synchronized (usbDevices) {
                        usbDevices.remove(usbDevice);
                        
                        // The maps are keyed by the UsbDevice, so a detach removes the names of
                        // every MIDI endpoint recorded for that device.
                        if (_outputDevices.containsKey(usbDevice))
                        {
                            String name = _outputDevices.get(usbDevice);
                            if (_running)
                                outputDeviceRemoved(name);
                            _outputDevices.remove(usbDevice);
                        }
                        if (_inputDevices.containsKey(usbDevice))
                        {
                            String name = _inputDevices.get(usbDevice);
                            if (_running)
                                inputDeviceRemoved(name);
                            _inputDevices.remove(usbDevice);
                        }
                    }
                }

                @Override
                public void onMidiNoteOff(final b.a.a.a.a.b_2 sender, int cable, int channel, int note, int velocity) {
                    if (_running)
                        midiIn(sender.d(), 0x80, note, velocity);
                }

                @Override
                public void onMidiNoteOn(final b.a.a.a.a.b_2 sender, int cable, int channel, int note, int velocity) {
                    if (_running)
                        midiIn(sender.d(), 0x90, note, velocity);
                }

                @Override
                public void onMidiPolyphonicAftertouch(final b.a.a.a.a.b_2 sender, int cable, int channel, int note,
                                                       int pressure) {
                }

                @Override
                public void onMidiControlChange(final b.a.a.a.a.b_2 sender, int cable, int channel, int function,
                                                int value) {
                    if (_running)
                        midiIn(sender.d(), 0xb0, function, value);
                }

                @Override
                public void onMidiProgramChange(final b.a.a.a.a.b_2 sender, int cable, int channel, int program) {
                }

                @Override
                public void onMidiSystemExclusive(final b.a.a.a.a.b_2 sender, int cable,
                                                  final byte[] systemExclusive) {
                }

                @Override
                public void onMidiSystemCommonMessage(final b.a.a.a.a.b_2 sender, int cable,
                                                      final byte[] bytes) {
                }

                @Override
                public void onMidiSingleByte(final b.a.a.a.a.b_2 sender, int cable, int byte1) {
                }

                @Override
                public void onMidiTimeCodeQuarterFrame(final b.a.a.a.a.b_2 sender, int cable, int timing) {
                }

                @Override
                public void onMidiSongSelect(final b.a.a.a.a.b_2 sender, int cable, int song) {
                }

                @Override
                public void onMidiSongPositionPointer(final b.a.a.a.a.b_2 sender, int cable, int position) {
                }

                @Override
                public void onMidiTuneRequest(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiTimingClock(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiStart(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiContinue(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiStop(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiActiveSensing(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiReset(final b.a.a.a.a.b_2 sender, int cable) {
                }

                @Override
                public void onMidiMiscellaneousFunctionCodes(final b.a.a.a.a.b_2 sender, int cable,
                                                             int byte1, int byte2, int byte3) {
                }

                @Override
                public void onMidiCableEvents(final b.a.a.a.a.b_2 sender, int cable, int byte1, int byte2,
                                              int byte3)
                {
                }

                @Override
                public void onMidiChannelAftertouch(final b.a.a.a.a.b_2 sender, int cable, int channel,
                                                    int amount)
                {
                    if (_running)
                        midiIn(sender.d(), 0xd0 | channel, 0, amount);
                }

                @Override
                public void onMidiPitchWheel(final b.a.a.a.a.b_2 sender, int cable,
                                                    int channel,
                                                    int amount)
                {
                    if (_running)
                        midiIn(sender.d(), 0xe0 | channel, 0, amount);
                }
            };
            usbMidiDriver.open();
        }
    }
    
    private static native void inputDeviceAdded(String name);
    private static native void inputDeviceRemoved(String name);
    private static native void outputDeviceAdded(String name);
    private static native void outputDeviceRemoved(String name);

    public static native void midiIn(String port, int status, int data1, int data2);

    /**
     * Throws if called before any IMidiManager was constructed, since instance is then null.
     */
    public static void send(String port, int status, int data1, int data2) { instance().sendImpl(port, status, data1, data2); }
    public static void start() { instance().setRunning(true); }
    public static void stop() { instance().setRunning(false); }
    public static IMidiManager instance() { return instance; }

    private MidiManager midiManager;
    private c usbMidiDriver;
    private Set<UsbDevice> usbDevices = new HashSet<UsbDevice>();
    private HashMap<UsbDevice, String> _inputDevices = new HashMap<UsbDevice, String>();
    private HashMap<UsbDevice, String> _outputDevices = new HashMap<UsbDevice, String>();
    private HashMap<String, MidiInputPort> _nativeOutputDevices = new HashMap<String, MidiInputPort>();
    
    
    /**
     * Opens the device and announces each port to native code as "name N", numbering input and
     * output ports separately from 0.
     */
    public void registerDevice(MidiDeviceInfo info)
    {
        int inputPortCount = info.getInputPortCount();
        int outputPortCount = info.getOutputPortCount();
        
        midiManager.openDevice(info, new MidiManager.OnDeviceOpenedListener() {
            @Override
            public void onDeviceOpened(MidiDevice device) {
                if (device == null)
                    Log.e("LK", "could not open device");
                else
                {
                    String deviceName = device.getInfo().getProperties().getString("name");
                    MidiDeviceInfo.PortInfo[] ports = device.getInfo().getPorts();
                    Log.d("LK", "MIDI device added. Name: " + deviceName);
                    Log.d("LK", "Number of ports: " + ports.length);
                    Log.e("LK", "Device open");
                    int portNumber = 0;
                    for (int i = 0; i < ports.length; i++)
                    {
                        if (ports[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT)
                        {
                            MidiInputPort inputPort = device.openInputPort(i);
                            // Platform input ports are where this app writes, so they are stored
                            // as outputs for sendImpl while reported to native code as input
                            // devices.
                            _nativeOutputDevices.put(deviceName + " " + portNumber, inputPort);
                            String name = deviceName + " " + portNumber;
                            inputDeviceAdded(name);
                            portNumber++;
                        }
                    }
                    portNumber = 0;
                    for (int i = 0; i < ports.length; i++)
                    {
                        if (ports[i].getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT)
                        {
                            String name = deviceName + " " + portNumber;
                            // The output port is opened by its per-type index portNumber, not by its
                            // position i in the ports array.
                            MidiOutputPort outputPort = device.openOutputPort(portNumber);
                            outputPort.connect(new IMidiReceiver(name));
                            outputDeviceAdded(name);
                            portNumber++;
                        }
                    }
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    // -------------------------------
    // Sending data to MIDI Instruments
    // -------------------------------

    public void sendImpl(String port, int status, int data1, int data2)
    {
        // Native Android support
        if (_nativeOutputDevices.containsKey(port))
        {
            // Exactly three bytes are always sent, even for messages with fewer data bytes.
            byte data[] = new byte[3];
            data[0] = (byte) status;
            data[1] = (byte) data1;
            data[2] = (byte) data2;
            
            MidiInputPort inputPort =  _nativeOutputDevices.get(port);
            try {
                inputPort.send(data, 0, 3);
            }
            catch (final Exception e) { }
        }

        // USB/external Android support
        for (UsbDevice usbDevice : usbDevices) {
            Set<b.a.a.a.a.c> midiDevices = usbMidiDriver.getMidiOutputDevices(usbDevice);
            // The set is copied to an array on every iteration to reach element i.
            for (int i = 0; i < midiDevices.size(); i++) {

                b.a.a.a.a.c midiDevice = (b.a.a.a.a.c) midiDevices.toArray()[i];
                if (port.equals(midiDevice.d()))
                    midiDevice.a(0, status, data1, data2);
            }
        }
    }

    // --------------------------
    // Standard methods used by android devices
    // --------------------------

    public void setRunning(boolean running)
    {
        // Starting re-registers every platform device found, so ports present before start are
        // announced too; calling it twice announces them again.
        _running = running;
        if (_running && midiManager != null)
        {
            MidiDeviceInfo[] devices = midiManager.getDevices();
            Log.d("LK", "Found " + devices.length + " devices");
            
            for (int i = 0; i < devices.length; i++)
            {
                Log.d("LK", "Registering device: " + i);
                registerDevice(devices[i]);
            }
        }
    }

    /**
     * Rebuilds the same "name N" keys as registerDevice so native code can match the removal;
     * entries in _nativeOutputDevices are left in place.
     */
    public void unregisterDevice(MidiDeviceInfo info)
    {
        Log.d("LK", "MIDI device removed");
        String deviceName = info.getProperties().getString("name");
        MidiDeviceInfo.PortInfo[] ports = info.getPorts();
        Log.d("LK", "Number of ports: " + ports.length);
        int portNumber = 0;
        for (int i = 0; i < ports.length; i++)
        {
            if (ports[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT)
            {
                if (_running)
                    inputDeviceRemoved(deviceName + " " + portNumber);
                portNumber++;
            }
        }
        portNumber = 0;
        for (int i = 0; i < ports.length; i++)
        {
            if (ports[i].getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT)
            {
                Log.d("LK", deviceName + " output " + portNumber);
                if (_running)
                    outputDeviceRemoved(deviceName + " "  + portNumber);
                portNumber++;
            }
        }
    }
}
