/*
 * Stand-in for a BLE card reader, the device that com.cylalix.tyblelib talks to over GATT. It sits on
 * Robolectric's shadows of BluetoothDevice and BluetoothGatt. When the app opens a GATT client to the
 * reader's address, the reader offers its service (a notify characteristic with its notification
 * descriptor, and a write characteristic) and answers the connection. The app then discovers the
 * service and enables notifications from its own callbacks. The reader takes the chunks the app writes
 * until a whole CCID command frame (6F, 4-byte little-endian length, 10-byte header, payload) has come,
 * and answers with the next reply the test queued, as notifications of at most 20 bytes, in CCID reply
 * framing (80, 4-byte little-endian length, 4 zero bytes, chain byte, payload). A reply longer than the
 * reader's packet size goes out as chained packets (chain byte 1 first, 3 middle, 2 last); the app asks
 * for each next packet with the empty frame (length 0, 0x10 in the 10th byte). The same empty frame with
 * no packet left is a cancel: the reader drops the command it is working on and answers with the stop
 * frame (81 and nine zero bytes). Wait frames (80 .. 80 ..) can go before a reply while the reader
 * "works". Most command bytes are blank in the library, so the reader cannot tell commands apart: it
 * answers in order and keeps each command payload for the test to look at. A command with no queued
 * reply gets no answer. Nothing is notified before the app has enabled notifications.
 * Robolectric's clock does not move by itself, so while the reader has nothing to do it lets
 * SystemClock run (10x real time) and the app's timeouts expire; each wait frame stands for 2 s of work.
 */
package standin.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BleReaderStandIn implements AutoCloseable {

	private static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	private static final UUID NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	private static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final byte[] WAIT_FRAME = {(byte) 0x80, 0, 0, 0, 0, 0, 0, (byte) 0x80, 0, 0};
	private static final byte[] STOP_FRAME = {(byte) 0x81, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private final String address;
	private final int packetSize;
	/** A new GATT client (with the app's thread that opened it), or a whole command frame written. */
	private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
	private final ConcurrentLinkedQueue<byte[]> replies = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<Integer> waits = new ConcurrentLinkedQueue<>();
	private final List<byte[]> commands = new ArrayList<>();
	private final Thread thread;
	private volatile boolean running = true;
	private volatile Link link;
	private volatile boolean notifying;
	// the reader thread's own state: packets still to send, the reply being worked on
	private final ArrayDeque<byte[]> packets = new ArrayDeque<>();
	private byte[] working;
	private int waitsLeft;

	/**
	 * Puts the reader at the device's address; it sends at most packetSize data bytes in one CCID
	 * packet.
	 */
	public BleReaderStandIn(BluetoothDevice device, int packetSize) {
		this.address = device.getAddress();
		this.packetSize = packetSize;
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setGattConnectionInterceptor(this::opened);
		thread = new Thread(this::serve, "BleReaderStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	/** Queues the next reply: data and status word, in hex, e.g. "1122334455667788" + "9000". */
	public BleReaderStandIn reply(String hex) {
		return reply(0, hex);
	}

	/** Queues the next reply, sent after the given number of wait frames. */
	public synchronized BleReaderStandIn reply(int waitFrames, String hex) {
		replies.add(hex(hex));
		waits.add(waitFrames);
		return this;
	}

	/** Payload (header stripped) of the i-th command frame received, from 0. */
	public synchronized byte[] command(int i) {
		return commands.get(i);
	}

	public synchronized int commandCount() {
		return commands.size();
	}

	/** Inside connectGatt, on the app's thread: the reader's service and a link that listens in. */
	private void opened(BluetoothGatt gatt) {
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattService service = new BluetoothGattService(SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		Link l = new Link(gatt, shadow.getGattCallback(), notify);
		shadow.setGattCallback(l);
		notifying = false;
		link = l;
		events.add(new Object[] {gatt, Thread.currentThread()});
	}

	private void serve() {
		try {
			while (running) {
				Object event = events.poll(10, TimeUnit.MILLISECONDS);
				if (event instanceof Object[]) {
					answerConnection((BluetoothGatt) ((Object[]) event)[0], (Thread) ((Object[]) event)[1]);
				} else if (event == null && working == null) {
					ShadowSystemClock.advanceBy(Duration.ofMillis(100)); // idle: the app's time runs
				} else if (event == null) {
					work();
					if (waitsLeft > 0) {
						waitsLeft--;
						send(WAIT_FRAME);
					} else {
						split(working);
						working = null;
						send(packets.poll());
					}
				} else {
					take((byte[]) event);
				}
			}
		} catch (InterruptedException e) {
			running = false;
		}
	}

	/** The device side of the connection: it answers once the app holds its new client. */
	private void answerConnection(BluetoothGatt gatt, Thread app) throws InterruptedException {
		// the app sleeps (TIMED_WAITING) right after connectGatt has handed it the client
		for (int i = 0; i < 200 && app.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(5);
		}
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		shadow.notifyConnection(address);
		// the app discovers the service and writes the notification descriptor on its own thread
		for (int i = 0; i < 200 && !notifying; i++) {
			Thread.sleep(5);
		}
		Thread.sleep(50);
	}

	/** A whole frame the app wrote: a command, or the empty frame (next packet, or cancel). */
	private void take(byte[] frame) throws InterruptedException {
		if (frame.length == 10 && frame[9] == 0x10) {
			working = null;
			byte[] next = packets.poll();
			send(next != null ? next : STOP_FRAME);
			return;
		}
		packets.clear();
		working = null;
		byte[] reply;
		Integer w;
		synchronized (this) {
			commands.add(Arrays.copyOfRange(frame, 10, frame.length));
			reply = replies.poll();
			w = waits.poll();
		}
		if (reply == null) {
			return; // silent: the clock runs on until the app gives up
		}
		if (w == 0) {
			split(reply);
			send(packets.poll());
		} else {
			working = reply;
			waitsLeft = w;
		}
	}

	/** The reply as CCID packets of at most packetSize data bytes, chained when more than one. */
	private void split(byte[] data) {
		packets.clear();
		int n = Math.max(1, (data.length + packetSize - 1) / packetSize);
		for (int i = 0; i < n; i++) {
			byte[] part = Arrays.copyOfRange(data, i * packetSize, Math.min(data.length, (i + 1) * packetSize));
			byte[] frame = new byte[10 + part.length];
			frame[0] = (byte) 0x80;
			for (int k = 0; k < 4; k++) {
				frame[1 + k] = (byte) (part.length >> (8 * k));
			}
			frame[9] = (byte) (n == 1 ? 0 : i == 0 ? 1 : i == n - 1 ? 2 : 3);
			System.arraycopy(part, 0, frame, 10, part.length);
			packets.add(frame);
		}
	}

	/** The reader works for 2 s; the app gets a moment to see that time pass. */
	private static void work() throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		Thread.sleep(50);
	}

	/** Notifies a frame in pieces of at most 20 bytes, if the app has enabled notifications. */
	private void send(byte[] frame) throws InterruptedException {
		Link l = link;
		if (!notifying || l == null) {
			return;
		}
		for (int i = 0; i < frame.length; i += 20) {
			l.notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
			l.app.onCharacteristicChanged(l.gatt, l.notify);
		}
		Thread.sleep(50); // the clock stands still while the app takes the frame
	}

	/** Ends the reader's thread. */
	/** The radio link drops: the app hears the disconnect with an error status (8, link timeout). */
	public void loseLink() {
		Link l = link;
		l.onConnectionStateChange(l.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
	}

	@Override
	public void close() throws InterruptedException {
		running = false;
		thread.join(1000);
	}

	/** Sits between the GATT client and the app's callback: sees what the app writes. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notify;
		private final ByteArrayOutputStream written = new ByteArrayOutputStream();

		Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
			this.gatt = gatt;
			this.app = app;
			this.notify = notify;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				notifying = false;
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			if (CCC.equals(d.getUuid())) {
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			byte[] chunk = ch.getValue();
			written.write(chunk, 0, chunk.length);
			byte[] all = written.toByteArray();
			if (all.length >= 10) {
				int len = (all[1] & 0xff) | (all[2] & 0xff) << 8 | (all[3] & 0xff) << 16 | (all[4] & 0xff) << 24;
				if (all.length >= 10 + len) {
					written.reset();
					events.add(Arrays.copyOf(all, 10 + len));
				}
			}
			app.onCharacteristicWrite(g, ch, status);
		}
	}

	private static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
