package light.beacon.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Decodes the beacon's serial signal on the headset jack's microphone line into bytes.
 *
 * Line format: mono 16-bit PCM at SAMPLE_RATE, SAMPLES_PER_BIT samples a bit, UART framing with
 * the line idling high: a start bit (low), 8 data bits low bit first, a stop bit (high). A bit's
 * level is the sign of the sample at its middle: negative is low, anything else high. A frame
 * whose stop bit is low is dropped, and the next start bit is looked for once the line is high
 * again.
 */
public class SerialDecoder {

    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLES_PER_BIT = 20;

    private final List<OnBytesAvailableListener> _listeners = new ArrayList<OnBytesAvailableListener>();
    private final ConcurrentLinkedQueue<Integer> _bytes = new ConcurrentLinkedQueue<Integer>();
    private volatile Thread _thread;

    // samples since the start bit's falling edge, -1 while the line is idle
    private int _sample = -1;
    private boolean _waitForHigh = false;
    private int _byte;

    public void registerBytesAvailableListener(OnBytesAvailableListener listener) {
        _listeners.add(listener);
    }

    /**
     * Takes the oldest decoded byte
     *
     * @return the byte, or -1 when none is available
     */
    public int readByte() {
        Integer b = _bytes.poll();
        return b == null ? -1 : b;
    }

    /**
     * Starts reading the microphone line on a thread of its own
     */
    public void start() {
        _thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "SerialDecoder");
        _thread.start();
    }

    /**
     * Ends the reading thread, which then releases the recorder
     */
    public void stop() {
        _thread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        short[] samples = new short[1024];
        recorder.startRecording();
        while (_thread == Thread.currentThread()) {
            decode(samples, recorder.read(samples, 0, samples.length));
        }
        recorder.stop();
        recorder.release();
    }

    private void decode(short[] samples, int count) {
        boolean found = false;
        for (int i = 0; i < count; i++) {
            boolean high = samples[i] >= 0;
            if (_waitForHigh) {
                _waitForHigh = !high;
            } else if (_sample < 0) {
                if (!high) {
                    _sample = 0;
                    _byte = 0;
                }
            } else if (++_sample % SAMPLES_PER_BIT == SAMPLES_PER_BIT / 2) {
                int bit = _sample / SAMPLES_PER_BIT;
                if (bit == 0) {
                    // a start bit that is high at its middle was only a glitch
                    if (high) {
                        _sample = -1;
                    }
                } else if (bit <= 8) {
                    if (high) {
                        _byte |= 1 << (bit - 1);
                    }
                } else {
                    if (high) {
                        _bytes.add(_byte);
                        found = true;
                    } else {
                        _waitForHigh = true;
                    }
                    _sample = -1;
                }
            }
        }
        if (found) {
            for (OnBytesAvailableListener listener : _listeners) {
                listener.onBytesAvailable(_bytes.size());
            }
        }
    }

}
