/*
 * Stand-in for a card reader on the headset jack, the device behind all seven audio driver stacks of
 * com.cylalix.audio; the class comment below says how to use it and the line code it speaks.
 */
package standin.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stands in for a card reader on the headset jack: the device behind every audio driver stack
 * (com.cylalix.audio, stacks D and I to VI, which share one line code). It hears what the phone
 * plays on an AudioTrack, decodes the command frame and answers on the phone's AudioRecord.
 *
 * Use in a Robolectric test:
 * <pre>
 *   &#64;Config(shadows = AudioJackReader.ShadowTrack.class)   // captures AudioTrack.write(short[])
 *   AudioJackReader reader = AudioJackReader.install();       // in each test, before connecting
 *   reader.setPn("D10000001");          // answers the PN query FE 01 01 03 00 with 01 len PN 90 00
 *   reader.queueReply(0x12, 0x90, 0x00);           // the next other command gets this reply
 *   reader.queueBusyReply(1500, 0x90, 0x00);       // wait frames every 400 ms, reply after 1500 ms
 *   reader.queueReplyWithBadCrc(0x90, 0x00);       // first sent with a bad CRC, repeated on a NAK
 *   reader.listenOnlyAt(0);            // a reader that only hears baud code 0 (3675) or 3 (14700)
 *   reader.commands(), reader.baudCodes(), reader.nakCount()   // what it heard
 * </pre>
 * Commands it hears with nothing queued (and no PN for the PN query) get no answer. Every command
 * takes the next queued reply, also the two reset commands (F0 C6, F0 C7) that each connect sends
 * first: queue the replies for later commands after connecting.
 *
 * Line code (both ways): 16-bit mono PCM, two levels; each bit is two half-units with a level
 * change in the middle, a 0 bit also flips at its start, a 1 bit keeps the level; bytes LSB first.
 * The half-unit is sampleRate/14700 (baud code 3) or sampleRate/3675 (baud code 0) samples; the
 * reader answers at the rate and baud it was spoken to.
 * Phone to reader: preamble of 0 bits, then per group of up to 4 bytes a start marker (one bit held
 * at the level opposite to the last half, then a 0 bit) and the bits, then an end marker of three
 * flat bits. A frame is [FF sendId] cmd CRC16 (CRC-16/MCRF4XX, low byte first); the FF sendId
 * prefix is taken as present when the first byte is FF. A frame holding a single 1 bit is the
 * phone's request to repeat the last reply (NAK).
 * Reader to phone: a short silence, 16 0 bits, the start marker, the bytes with the same marker
 * before every further group of 4, a stop (a 3 half-unit run opposite to the last half, then one
 * half back), a few 0 bits. The reply frame is [FF sendId] data CRC16 when the command had the
 * prefix, else data CRC16. A wait frame is a start marker, one 0 bit and a stop: the phone then
 * restarts its reply timer.
 *
 * Time: Robolectric's clock stands still in PAUSED looper mode, and the drivers measure reply
 * timeouts on it. Each AudioRecord read returns at most 10 ms of samples (reply or silence) and
 * advances the clock by that much, sleeping 1 ms of real time per 10 ms recorded, so a reader
 * that stays silent lets the phone's timeouts run out ten times faster than real time. Playing
 * a command takes no time on the clock.
 */
public class AudioJackReader {

	/** FE 01 01 03 00: the PN query every stack sends through AgentUtil. */
	private static final byte[] PN_QUERY = { (byte) 0xFE, 0x01, 0x01, 0x03, 0x00 };
	public static final long WAIT_INTERVAL_MS = 400;
	private static final short LEVEL = 16000;
	private static final long PACE_NANOS = 10_000_000L;

	private static volatile AudioJackReader current;

	private String pn;
	private int onlyBaudCode = -1;
	private final Deque<Reply> replies = new ArrayDeque<Reply>();
	private byte[] lastFrame;
	private int lastBaudCode;
	private final List<byte[]> commands = new ArrayList<byte[]>();
	private final List<Integer> baudCodes = new ArrayList<Integer>();
	private int naks;

	private short[] heard = new short[0];
	private int heardLength;
	private int heardRate;

	private short[] speech = new short[0];
	private int speechLength;
	private int speechPos;
	private int speechHalf;
	private int speechLevel;

	private long pacedNanos;

	private static class Reply {
		final byte[] data;
		final long busyMs;
		final boolean badCrc;

		Reply(byte[] data, long busyMs, boolean badCrc) {
			this.data = data;
			this.busyMs = busyMs;
			this.badCrc = badCrc;
		}
	}

	/** Plugs a new reader into the jack: every AudioRecord reads from it, every AudioTrack plays to it. */
	public static AudioJackReader install() {
		final AudioJackReader reader = new AudioJackReader();
		current = reader;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				return reader.record(audioData, offsetInShorts, sizeInShorts, record.getSampleRate());
			}
		});
		return reader;
	}

	public synchronized void setPn(String pn) {
		this.pn = pn;
	}

	/** The reader hears only commands sent at this baud code (0: 3675, 3: 14700); -1 hears both. */
	public synchronized void listenOnlyAt(int baudCode) {
		this.onlyBaudCode = baudCode;
	}

	public synchronized void queueReply(int... data) {
		replies.add(new Reply(bytes(data), 0, false));
	}

	/** Keeps the phone waiting: a wait frame every WAIT_INTERVAL_MS, the reply after busyMs. */
	public synchronized void queueBusyReply(long busyMs, int... data) {
		replies.add(new Reply(bytes(data), busyMs, false));
	}

	/** The reply goes out first with a corrupted CRC; the repeat the phone asks for is right. */
	public synchronized void queueReplyWithBadCrc(int... data) {
		replies.add(new Reply(bytes(data), 0, true));
	}

	/** Commands heard, without prefix and CRC, in order. */
	public synchronized List<byte[]> commands() {
		return new ArrayList<byte[]>(commands);
	}

	/** Baud code (0 or 3) each command was heard at. */
	public synchronized List<Integer> baudCodes() {
		return new ArrayList<Integer>(baudCodes);
	}

	public synchronized int nakCount() {
		return naks;
	}

	private static byte[] bytes(int[] data) {
		byte[] b = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			b[i] = (byte) data[i];
		}
		return b;
	}

	/** AudioTrack.write(short[]) of any track lands here. */
	@Implements(AudioTrack.class)
	public static class ShadowTrack extends ShadowAudioTrack {
		@RealObject
		private AudioTrack track;

		@Implementation
		protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
				boolean isBlocking) {
			AudioJackReader reader = current;
			if (reader != null) {
				reader.hear(audioData, offsetInShorts, sizeInShorts, track.getSampleRate());
			}
			return sizeInShorts;
		}
	}

	private synchronized void hear(short[] data, int offset, int size, int sampleRate) {
		if (sampleRate != heardRate) {
			heardLength = 0;
			heardRate = sampleRate;
		}
		if (heardLength + size > heard.length) {
			heard = Arrays.copyOf(heard, Math.max(2 * heard.length, heardLength + size));
		}
		System.arraycopy(data, offset, heard, heardLength, size);
		heardLength += size;
	}

	private int record(short[] buffer, int offset, int size, int sampleRate) {
		int n = Math.min(size, Math.max(1, sampleRate / 100));
		synchronized (this) {
			answer(sampleRate);
			for (int i = 0; i < n; i++) {
				buffer[offset + i] = speechPos < speechLength ? speech[speechPos++] : 0;
			}
			if (speechPos == speechLength) {
				speechPos = 0;
				speechLength = 0;
			}
		}
		long nanos = n * 1_000_000_000L / sampleRate;
		ShadowSystemClock.advanceBy(Duration.ofNanos(nanos));
		pacedNanos += nanos;
		if (pacedNanos >= PACE_NANOS) {
			pacedNanos -= PACE_NANOS;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ phone -> reader

	/** Decodes every complete frame heard so far and answers it; an unfinished frame is kept. */
	private void answer(int recordRate) {
		if (heardLength == 0) {
			return;
		}
		int[] halves = new int[heardLength];
		int count = 0;
		int halfUnit = Integer.MAX_VALUE;
		int[] runs = new int[heardLength];
		int[] signs = new int[heardLength];
		int runCount = 0;
		for (int i = 0; i < heardLength;) {
			int sign = Integer.signum(heard[i]);
			int j = i;
			while (j < heardLength && Integer.signum(heard[j]) == sign) {
				j++;
			}
			runs[runCount] = j - i;
			signs[runCount++] = sign;
			if (sign != 0) {
				halfUnit = Math.min(halfUnit, j - i);
			}
			i = j;
		}
		for (int r = 0; r < runCount; r++) {
			int n = signs[r] == 0 ? 1 : Math.round((float) runs[r] / halfUnit);
			for (int k = 0; k < n; k++) {
				halves[count++] = signs[r];
			}
		}
		boolean complete = false;
		int pos = 0;
		while (true) {
			int header = findHeader(halves, count, pos);
			if (header < 0) {
				break;
			}
			List<Integer> bits = new ArrayList<Integer>();
			int end = readBits(halves, count, header + 4, halves[header + 3], bits);
			if (end == -1) {
				break;	// not all heard yet
			}
			if (end > 0) {
				complete = true;
				onFrame(bits, heardRate / halfUnit, recordRate);
				pos = end;
			} else {
				pos = header + 1;
			}
		}
		if (complete || heardLength > 10 * heardRate) {
			heardLength = 0;
		}
	}

	/** Start marker: -p -p p -p after 0 bits (single half-units). */
	private static int findHeader(int[] h, int n, int from) {
		for (int k = Math.max(from, 1); k + 3 < n; k++) {
			if (h[k] != 0 && h[k] == h[k + 1] && h[k + 2] == -h[k] && h[k + 3] == h[k] && h[k - 1] == -h[k]) {
				return k;
			}
		}
		return -1;
	}

	/** Returns the index after the end marker, 0 for a broken frame, -1 when it is not complete. */
	private static int readBits(int[] h, int n, int pos, int prev, List<Integer> bits) {
		while (true) {
			if (pos + 1 >= n) {
				return -1;
			}
			int a = h[pos];
			int b = h[pos + 1];
			if (a == 0 || b == 0) {
				return 0;
			}
			if (a == -b) {
				bits.add(a == prev ? 1 : 0);
				prev = b;
				pos += 2;
				continue;
			}
			if (pos + 3 >= n) {
				return -1;
			}
			int c = h[pos + 2];
			int d = h[pos + 3];
			if (c == 0 || d == 0 || c != -a) {
				return 0;
			}
			if (c == d) {
				return pos + 4;	// end marker
			}
			prev = d;	// start marker of the next group
			pos += 4;
		}
	}

	private void onFrame(List<Integer> bits, int lineRate, int recordRate) {
		int baudCode = lineRate == 14700 ? 3 : lineRate == 3675 ? 0 : -1;
		if (bits.size() == 1) {
			// some stacks ask at 3675 whatever the baud: the repeat goes out as the reply did
			if (bits.get(0) == 1 && lastFrame != null) {
				naks++;
				speak(lastFrame, 0, lastBaudCode, recordRate);
			}
			return;
		}
		if (baudCode < 0 || (onlyBaudCode >= 0 && baudCode != onlyBaudCode)) {
			return;
		}
		if (bits.size() < 24 || bits.size() % 8 != 0) {
			return;
		}
		byte[] frame = new byte[bits.size() / 8];
		for (int i = 0; i < bits.size(); i++) {
			frame[i / 8] |= bits.get(i) << (i % 8);
		}
		if (!Arrays.equals(frame, withCrc(Arrays.copyOf(frame, frame.length - 2)))) {
			return;
		}
		boolean prefix = frame[0] == (byte) 0xFF;
		byte[] command = Arrays.copyOfRange(frame, prefix ? 2 : 0, frame.length - 2);
		commands.add(command);
		baudCodes.add(baudCode);

		Reply reply;
		if (pn != null && Arrays.equals(command, PN_QUERY)) {
			byte[] id = pn.getBytes();
			byte[] data = new byte[id.length + 4];
			data[0] = 0x01;
			data[1] = (byte) id.length;
			System.arraycopy(id, 0, data, 2, id.length);
			data[data.length - 2] = (byte) 0x90;
			reply = new Reply(data, 0, false);
		} else if ((reply = replies.poll()) == null) {
			return;
		}
		byte[] body = reply.data;
		if (prefix) {
			body = new byte[reply.data.length + 2];
			body[0] = (byte) 0xFF;
			body[1] = frame[1];
			System.arraycopy(reply.data, 0, body, 2, reply.data.length);
		}
		lastFrame = withCrc(body);
		byte[] sent = lastFrame;
		if (reply.badCrc) {
			sent = lastFrame.clone();
			sent[sent.length - 1] ^= 0x5A;
		}
		speak(sent, reply.busyMs, baudCode, recordRate);
	}

	/** CRC-16/MCRF4XX (init FFFF, reflected 0x1021, no final xor), appended low byte first. */
	static byte[] withCrc(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= b & 0xFF;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
		}
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) crc;
		out[data.length + 1] = (byte) (crc >> 8);
		return out;
	}

	// ------------------------------------------------------------------ reader -> phone

	private void speak(byte[] frame, long busyMs, int baudCode, int recordRate) {
		lastBaudCode = baudCode;
		speechHalf = recordRate / (baudCode == 3 ? 14700 : 3675);
		if (busyMs > 0) {
			long frames = Math.max(1, busyMs / WAIT_INTERVAL_MS);
			for (long i = 0; i < frames; i++) {
				silence(recordRate, busyMs / frames);
				preamble();
				startMarker();
				zeroBit();
				stop();
			}
		}
		silence(recordRate, 5);
		preamble();
		for (int i = 0; i < frame.length; i++) {
			if (i % 4 == 0) {
				startMarker();
			}
			for (int bit = 0; bit < 8; bit++) {
				if (((frame[i] >> bit) & 1) == 1) {
					half(speechLevel);
					half(-speechLevel);
				} else {
					zeroBit();
				}
			}
		}
		stop();
		for (int i = 0; i < 4; i++) {
			zeroBit();
		}
		silence(recordRate, 2);
	}

	private void preamble() {
		if (speechLevel == 0) {
			speechLevel = -1;
		}
		for (int i = 0; i < 16; i++) {
			zeroBit();
		}
	}

	private void startMarker() {
		half(-speechLevel);
		half(speechLevel);
		zeroBit();
	}

	private void zeroBit() {
		half(-speechLevel);
		half(-speechLevel);
	}

	private void stop() {
		half(-speechLevel);
		half(speechLevel);
		half(speechLevel);
		half(-speechLevel);
	}

	/** One half-unit at level; speechLevel becomes that level. */
	private void half(int level) {
		ensure(speechHalf);
		Arrays.fill(speech, speechLength, speechLength + speechHalf, (short) (level * LEVEL));
		speechLength += speechHalf;
		speechLevel = level;
	}

	private void silence(int sampleRate, long ms) {
		int n = (int) (sampleRate * ms / 1000);
		ensure(n);
		Arrays.fill(speech, speechLength, speechLength + n, (short) 0);
		speechLength += n;
	}

	private void ensure(int more) {
		if (speechLength + more > speech.length) {
			speech = Arrays.copyOf(speech, Math.max(2 * speech.length, speechLength + more));
		}
	}
}
