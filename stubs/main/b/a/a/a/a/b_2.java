// Stand-in for the USB MIDI driver library: a MIDI input device, one IN endpoint of a USB device. A
// reader thread takes its USB-MIDI event packets and hands each to the driver's callback that its
// code index number names.
package b.a.a.a.a;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class b_2 {
    private final b.a.a.a.c.c listener;
    private final UsbDevice device;
    private final UsbRequest request = new UsbRequest();
    private final ByteArrayOutputStream systemExclusive = new ByteArrayOutputStream();

    public b_2(b.a.a.a.c.c listener, UsbDevice device, UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.listener = listener;
        this.device = device;
        request.initialize(connection, endpoint);
        Thread reader = new Thread(() -> read(connection, endpoint.getMaxPacketSize()), "USB MIDI in");
        reader.setDaemon(true);
        reader.start();
    }

    /** Name. */
    public String d() {
        return device.getProductName();
    }

    /** The USB device. */
    public UsbDevice e() {
        return device;
    }

    /** Stops reading. */
    public void close() {
        request.close();
    }

    private void read(UsbDeviceConnection connection, int packetSize) {
        ByteBuffer buffer = ByteBuffer.allocate(packetSize);
        while (request.queue(buffer) && connection.requestWait() == request) {
            for (int i = 0; i + 4 <= buffer.position(); i += 4)
                dispatch(buffer.array(), i);
            buffer.clear();
        }
    }

    private void dispatch(byte[] packet, int at) {
        int cable = packet[at] >> 4 & 0xf;
        int codeIndex = packet[at] & 0xf;
        int byte1 = packet[at + 1] & 0xff;
        int byte2 = packet[at + 2] & 0xff;
        int byte3 = packet[at + 3] & 0xff;
        int channel = byte1 & 0xf;
        switch (codeIndex) {
            case 0x0:
                listener.onMidiMiscellaneousFunctionCodes(this, cable, byte1, byte2, byte3);
                break;
            case 0x1:
                listener.onMidiCableEvents(this, cable, byte1, byte2, byte3);
                break;
            case 0x2:
                if (byte1 == 0xf1)
                    listener.onMidiTimeCodeQuarterFrame(this, cable, byte2);
                else if (byte1 == 0xf3)
                    listener.onMidiSongSelect(this, cable, byte2);
                else
                    listener.onMidiSystemCommonMessage(this, cable, new byte[]{packet[at + 1], packet[at + 2]});
                break;
            case 0x3:
                if (byte1 == 0xf2)
                    listener.onMidiSongPositionPointer(this, cable, byte2 | byte3 << 7);
                else
                    listener.onMidiSystemCommonMessage(this, cable, new byte[]{packet[at + 1], packet[at + 2], packet[at + 3]});
                break;
            case 0x4:
                systemExclusive.write(packet, at + 1, 3);
                break;
            case 0x5:
                if (byte1 == 0xf6) {
                    listener.onMidiTuneRequest(this, cable);
                    break;
                }
                // Otherwise a system exclusive message ends with this one byte.
            case 0x6:
            case 0x7:
                systemExclusive.write(packet, at + 1, codeIndex - 4);
                listener.onMidiSystemExclusive(this, cable, systemExclusive.toByteArray());
                systemExclusive.reset();
                break;
            case 0x8:
                listener.onMidiNoteOff(this, cable, channel, byte2, byte3);
                break;
            case 0x9:
                listener.onMidiNoteOn(this, cable, channel, byte2, byte3);
                break;
            case 0xa:
                listener.onMidiPolyphonicAftertouch(this, cable, channel, byte2, byte3);
                break;
            case 0xb:
                listener.onMidiControlChange(this, cable, channel, byte2, byte3);
                break;
            case 0xc:
                listener.onMidiProgramChange(this, cable, channel, byte2);
                break;
            case 0xd:
                listener.onMidiChannelAftertouch(this, cable, channel, byte2);
                break;
            case 0xe:
                listener.onMidiPitchWheel(this, cable, channel, byte2 | byte3 << 7);
                break;
            default:
                singleByte(cable, byte1);
        }
    }

    private void singleByte(int cable, int byte1) {
        switch (byte1) {
            case 0xf8:
                listener.onMidiTimingClock(this, cable);
                break;
            case 0xfa:
                listener.onMidiStart(this, cable);
                break;
            case 0xfb:
                listener.onMidiContinue(this, cable);
                break;
            case 0xfc:
                listener.onMidiStop(this, cable);
                break;
            case 0xfe:
                listener.onMidiActiveSensing(this, cable);
                break;
            case 0xff:
                listener.onMidiReset(this, cable);
                break;
            default:
                listener.onMidiSingleByte(this, cable, byte1);
        }
    }
}
