/*
 * Checks the beacon path from microphone samples to the map. SerialDecoder turns the audio line
 * into bytes, FramingEngine turns those bytes into device codes, and a full MapActivity run moves
 * the map and reports the code to the server. Beacon builds each line and plays it through
 * Robolectric's audio input, so every test sets a source, lets a reader consume it, then checks
 * what came out.
 */
package light.beacon.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.synelia.indoor.AppTest;
import com.synelia.indoor.activity.MapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import beacon.Beacon;

public class BeaconTest extends AppTest {

	@After
	public void silence() {
		// Resets the shared audio source so that the next test's recorder reads nothing left over
		// from this one.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void beaconCodeMovesTheMapAndIsLogged() throws Exception {
		Beacon.send(Beacon.samples(1234));
		startMap(new Intent(context, MapActivity.class));
		// Waits at most 100 × 20 ms = 2 s for the app to decode the line and report the code.
		for (int i = 0; i < 100 && server.deviceLog.isEmpty(); i++) {
			Thread.sleep(20);
		}
		idle();
		assertEquals("1234", config.getCurrentDeviceCode());
		assertEquals("javascript:setCurrentLoction('1234',true);", pageCalls().get(pageCalls().size() - 1));
		assertEquals(Arrays.asList("1234 " + config.getUUID()), server.deviceLog);

		// a second code inside 30 s is not taken
		Beacon.send(Beacon.samples(1300));
		Thread.sleep(500);
		idle();
		assertEquals("1234", config.getCurrentDeviceCode());
		assertEquals(1, server.deviceLog.size());
	}

	@Test
	public void framingSkipsNoiseAndDropsBadChecksums() {
		final List<Integer> codes = new ArrayList<Integer>();
		FramingEngine framer = new FramingEngine();
		framer.registerIncomingPacketListener(new FramingEngine.IncomingPacketListener() {
			@Override
			public void IncomingPacketReceive(int id) {
				codes.add(id);
			}
		});
		// Each packet is start byte 0x7E, high byte, low byte, then high XOR low. 0x12 and 0x00
		// are skipped as noise. The first 0x7E 0x04 0xD2 packet ends in 0x00 instead of 0xD6, so
		// it is dropped. The next packet yields 0x04D2 = 1234, and 0x7E 0x00 0x07 0x07 yields 7.
		for (int b : new int[] { 0x12, 0x00, 0x7E, 0x04, 0xD2, 0x00, 0x7E, 0x04, 0xD2, 0xD6, 0x7E, 0x00, 0x07, 0x07 }) {
			framer.receiveByte(b);
		}
		assertEquals(Arrays.asList(1234, 7), codes);
	}

	@Test
	public void decoderDropsAFrameWithABrokenStopBit() throws Exception {
		assertEquals(Arrays.asList(0x7E, 0x04, 0xD2, 0xD6), decode(Beacon.samples(1234)));
		short[] line = Beacon.samples(1234);
		// Each byte takes 11 bit slots: idle, start, 8 data bits, then stop. Slot 10 is the first
		// byte's stop bit, and driving it low loses 0x7E while the other three bytes still decode.
		Arrays.fill(line, 10 * SerialDecoder.SAMPLES_PER_BIT, 11 * SerialDecoder.SAMPLES_PER_BIT, (short) -8000);
		assertEquals(Arrays.asList(0x04, 0xD2, 0xD6), decode(line));
	}

	private static List<Integer> decode(short[] line) throws Exception {
		final SerialDecoder decoder = new SerialDecoder();
		final List<Integer> bytes = new ArrayList<Integer>();
		decoder.registerBytesAvailableListener(new OnBytesAvailableListener() {
			@Override
			public void onBytesAvailable(int numberOfBytes) {
				for (int i = 0; i < numberOfBytes; i++) {
					bytes.add(decoder.readByte());
				}
			}
		});
		Beacon.send(line);
		decoder.start();
		// The source plays at real line pace, so the decoder needs time to read the whole line
		// before it is stopped.
		Thread.sleep(300);
		decoder.stop();
		return bytes;
	}

}
