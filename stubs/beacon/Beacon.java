/*
 * Stand-in for the light beacon on the headset jack: it turns device codes into the samples that
 * the beacon puts on the microphone line (FramingEngine's packet, SerialDecoder's line format) and
 * hands them to the app through Robolectric's audio input, at the pace of a real line.
 */
package beacon;

import java.util.Arrays;

import light.beacon.core.FramingEngine;
import light.beacon.core.SerialDecoder;

import org.robolectric.shadows.ShadowAudioRecord;

public class Beacon {

	private static final short LEVEL = 8000;
	private static final int SAMPLES_PER_BIT = SerialDecoder.SAMPLES_PER_BIT;

	/** The line for one packet: each byte sent as an idle bit, the start bit, 8 data bits and the stop bit. */
	public static short[] samples(int code) {
		int high = (code >> 8) & 0xFF, low = code & 0xFF;
		int[] packet = { FramingEngine.START_BYTE, high, low, high ^ low };
		short[] line = new short[packet.length * 11 * SAMPLES_PER_BIT];
		int i = 0;
		for (int b : packet) {
			int bits = 1 | (b << 2) | (1 << 10);
			for (int k = 0; k < 11; k++) {
				Arrays.fill(line, i, i += SAMPLES_PER_BIT, (bits >> k & 1) == 1 ? LEVEL : (short) -LEVEL);
			}
		}
		return line;
	}

	/** Plays the line once to every recorder that reads, then silence. */
	public static void send(final short[] line) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int position = 0;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int k = 0; k < size; k++) {
					buffer[offset + k] = position < line.length ? line[position++] : 0;
				}
				try {
					Thread.sleep(size * 1000L / SerialDecoder.SAMPLE_RATE);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

}
