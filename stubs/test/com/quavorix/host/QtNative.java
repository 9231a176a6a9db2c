// Stand-in for the Qt C++ side of LK, which is absent here: Robolectric shadows serve the native
// methods of the app's classes, and each call is printed with its arguments and recorded.
package com.quavorix.host;

import com.quavorix.lk.IBridgeManager;
import com.quavorix.lk.IMidiManager;
import com.quavorix.lk.LKActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QtNative {
    /** The calls the Qt side has received, as "name(arg, arg)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static void call(String name, Object... args) {
        String line = name + "(" + Arrays.toString(args).replaceAll("^\\[|\\]$", "") + ")";
        System.out.println("Qt <- " + line);
        calls.add(line);
    }

    /** Waits up to two seconds for a call, as calls from a USB reader thread come on their own time. */
    public static boolean received(String line) throws InterruptedException {
        for (int i = 0; i < 200 && !calls.contains(line); i++)
            Thread.sleep(10);
        return calls.contains(line);
    }

    @Implements(LKActivity.class)
    public static class Activity extends ShadowActivity {
        @Implementation
        protected static void block(String error) {
            call("block", error);
        }

        @Implementation
        protected static void deviceToken(String token) {
            call("deviceToken", token);
        }

        @Implementation
        protected static void setDefaultBufferSize(int bufferSize) {
            call("setDefaultBufferSize", bufferSize);
        }

        @Implementation
        protected static void setDefaultSampleRate(int sampleRate) {
            call("setDefaultSampleRate", sampleRate);
        }
    }

    @Implements(IMidiManager.class)
    public static class Midi {
        @Implementation
        protected static void inputDeviceAdded(String name) {
            call("inputDeviceAdded", name);
        }

        @Implementation
        protected static void inputDeviceRemoved(String name) {
            call("inputDeviceRemoved", name);
        }

        @Implementation
        protected static void outputDeviceAdded(String name) {
            call("outputDeviceAdded", name);
        }

        @Implementation
        protected static void outputDeviceRemoved(String name) {
            call("outputDeviceRemoved", name);
        }

        @Implementation
        protected static void midiIn(String port, int status, int data1, int data2) {
            call("midiIn", port, status, data1, data2);
        }
    }

    @Implements(IBridgeManager.class)
    public static class Bridge {
        @Implementation
        protected static void bridgeAdded(String name, String ip, int port) {
            call("bridgeAdded", name, ip, port);
        }

        @Implementation
        protected static void bridgeRemoved(String name) {
            call("bridgeRemoved", name);
        }
    }
}
