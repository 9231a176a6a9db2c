package com.quavorix.lk;

import android.media.midi.MidiReceiver;

/**
 * A MidiReceiver that pipes incoming data to IMidiManager.midiIn.
 */
class IMidiReceiver extends MidiReceiver {

    private String _name;

   public IMidiReceiver(String name)
    {
        _name = name;
    }

    /**
     * Called whenever the client receives data. Splits it into 3-byte messages and forwards
     * each one under this receiver's port name.
     */
    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) {
        
        // Reconstruct messages in case they arrived chunked.
        for (int i = 0; i < count/3; i++)
        {
            int[] array = new int[3];
            int loc = offset;
            for (int j = 0; j < 3; j++)
            {
                array[j] = data[i * 3 + loc++] & 0xff; // quick and dirty unsigned byte to int conversion
            }
            IMidiManager.midiIn(_name, array[0], array[1], array[2]);
        }
    }
}
