// Stand-in for the USB MIDI driver library: a MIDI output device, one OUT endpoint of a USB device.
package b.a.a.a.a;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class c {
    private static final int TIMEOUT_MS = 10;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpoint;

    public c(UsbDevice device, UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.device = device;
        this.connection = connection;
        this.endpoint = endpoint;
    }

    /** Name. */
    public String d() {
        return device.getProductName();
    }

    /** The USB device. */
    public UsbDevice e() {
        return device;
    }

    /** Sends one MIDI message as a 4-byte USB-MIDI event packet, its code index number taken from the status. */
    public void a(int cable, int status, int data1, int data2) {
        byte[] packet = {(byte) (cable << 4 | (status >> 4 & 0xf)), (byte) status, (byte) data1, (byte) data2};
        connection.bulkTransfer(endpoint, packet, packet.length, TIMEOUT_MS);
    }
}
