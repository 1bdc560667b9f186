package light.beacon.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds packets from the bytes decoded off the line and passes each good packet's device code
 * to the registered listeners.
 *
 * Packet format, 4 bytes: START_BYTE (0x7E), the device code's high byte, its low byte, and a
 * checksum byte, the XOR of the two code bytes. Bytes before a start byte are skipped; a packet
 * whose checksum fails is dropped.
 */
public class FramingEngine {

    public static final int START_BYTE = 0x7E;

    /**
     * Interface definition of a callback to be invoked when a good packet is found
     */
    public interface IncomingPacketListener {

        /**
         * Called for each good packet
         *
         * @param id the device code the packet carries
         */
        void IncomingPacketReceive(int id);
    }

    private final List<IncomingPacketListener> _listeners = new ArrayList<IncomingPacketListener>();
    private final int[] _packet = new int[4];
    private int _length = 0;

    public void registerIncomingPacketListener(IncomingPacketListener listener) {
        _listeners.add(listener);
    }

    /**
     * Adds one byte to the packet being built
     *
     * @param b the byte, in its low 8 bits
     */
    public void receiveByte(int b) {
        b &= 0xFF;
        if (_length == 0 && b != START_BYTE) {
            return;
        }
        _packet[_length++] = b;
        if (_length == _packet.length) {
            _length = 0;
            if ((_packet[1] ^ _packet[2]) == _packet[3]) {
                int id = (_packet[1] << 8) | _packet[2];
                for (IncomingPacketListener listener : _listeners) {
                    listener.IncomingPacketReceive(id);
                }
            }
        }
    }

}
