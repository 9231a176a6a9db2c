// Stand-in for the platform MIDI service, which Robolectric lacks: shadows of MidiManager, MidiDevice
// and its ports over devices that a run adds and removes. Input ports keep what is sent to them;
// output ports deliver what a run pushes to the receiver connected to them.
package com.quavorix.host;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class PlatformMidi {
    private static final List<MidiDeviceInfo> devices = new ArrayList<>();
    private static final Map<MidiManager.DeviceCallback, Handler> callbacks = new HashMap<>();
    private static final Map<String, MidiInputPort> inputPorts = new HashMap<>();
    private static final Map<String, MidiOutputPort> outputPorts = new HashMap<>();

    /** Gives the device the MIDI feature and service, with no devices yet. */
    public static void install() {
        devices.clear();
        callbacks.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MIDI, true);
        // The service's binder is only a handle: the MidiManager shadow below answers every call.
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, (IMidiManager) Proxy
                .newProxyInstance(IMidiManager.class.getClassLoader(), new Class<?>[]{IMidiManager.class}, (proxy, method, args) -> null));
    }

    /** Plugs in a device with the given name and port counts. */
    public static MidiDeviceInfo add(String name, int inputs, int outputs) {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, name);
        MidiDeviceInfo info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, devices.size() + 1, inputs, outputs,
                new String[inputs], new String[outputs], properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        devices.add(info);
        callbacks.forEach((callback, handler) -> handler.post(() -> callback.onDeviceAdded(info)));
        return info;
    }

    /** Unplugs a device. */
    public static void remove(MidiDeviceInfo info) {
        devices.remove(info);
        callbacks.forEach((callback, handler) -> handler.post(() -> callback.onDeviceRemoved(info)));
    }

    /** What was sent to input port "name N". */
    public static byte[] sent(String port) {
        return ((InputPort) Shadow.extract(inputPorts.get(port))).sent.toByteArray();
    }

    /** Delivers bytes from output port "name N" to the receiver connected to it. */
    public static void push(String port, byte[] data, int offset, int count) throws IOException {
        ((OutputPort) Shadow.extract(outputPorts.get(port))).receiver.send(data, offset, count);
    }

    private static String portName(MidiDeviceInfo info, int number) {
        return info.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + " " + number;
    }

    private static <T> T port(Class<T> type, int number) {
        return ReflectionHelpers.callConstructor(type,
                ClassParameter.from(IMidiDeviceServer.class, null), ClassParameter.from(IBinder.class, null),
                ClassParameter.from(FileDescriptor.class, null), ClassParameter.from(int.class, number));
    }

    @Implements(MidiManager.class)
    public static class Service {
        @Implementation
        protected void registerDeviceCallback(MidiManager.DeviceCallback callback, Handler handler) {
            callbacks.put(callback, handler);
        }

        @Implementation
        protected MidiDeviceInfo[] getDevices() {
            return devices.toArray(new MidiDeviceInfo[0]);
        }

        @Implementation
        protected void openDevice(MidiDeviceInfo info, MidiManager.OnDeviceOpenedListener listener, Handler handler) {
            MidiDevice device = ReflectionHelpers.callConstructor(MidiDevice.class,
                    ClassParameter.from(MidiDeviceInfo.class, info), ClassParameter.from(IMidiDeviceServer.class, null),
                    ClassParameter.from(IMidiManager.class, null), ClassParameter.from(IBinder.class, null),
                    ClassParameter.from(IBinder.class, null));
            handler.post(() -> listener.onDeviceOpened(device));
        }
    }

    @Implements(MidiDevice.class)
    public static class Device {
        private MidiDeviceInfo info;

        @Implementation
        protected void __constructor__(MidiDeviceInfo info, IMidiDeviceServer server, IMidiManager midiManager,
                                       IBinder clientToken, IBinder deviceToken) {
            this.info = info;
        }

        @Implementation
        protected MidiDeviceInfo getInfo() {
            return info;
        }

        @Implementation
        protected MidiInputPort openInputPort(int number) {
            MidiInputPort port = port(MidiInputPort.class, number);
            inputPorts.put(portName(info, number), port);
            return port;
        }

        @Implementation
        protected MidiOutputPort openOutputPort(int number) {
            MidiOutputPort port = port(MidiOutputPort.class, number);
            outputPorts.put(portName(info, number), port);
            return port;
        }
    }

    @Implements(MidiInputPort.class)
    public static class InputPort {
        private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected void __constructor__(IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
        }

        @Implementation
        protected void onSend(byte[] msg, int offset, int count, long timestamp) {
            sent.write(msg, offset, count);
        }
    }

    @Implements(MidiOutputPort.class)
    public static class OutputPort {
        private MidiReceiver receiver;

        @Implementation
        protected void __constructor__(IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
        }

        @Implementation
        protected void onConnect(MidiReceiver receiver) {
            this.receiver = receiver;
        }
    }
}
