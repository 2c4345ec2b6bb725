/*
 * Stand-in for a USB card reader of the CCID class, the device that com.cylalix.usb and
 * com.cylalix.usbsdk.USBApi talk to by bulk transfer. It sits on Robolectric's USB shadows: it is
 * listed by ShadowUsbManager (interface 0 of class 11, bulk IN 0x81 and bulk OUT 0x02), plays the
 * system's answer to the permission request and the detach broadcast, and serves every exchange on
 * the connection the library opened (USBUtil.mUsbDeviceConnection; Robolectric keeps no list).
 *
 * An exchange is seen when the app registers a new UsbRequest on the connection (it does so after
 * its bulk-out write), and is answered in one 1024-byte frame, since ShadowUsbRequest.queue reads
 * exactly that much:
 * - a command frame with data (6F, little-endian length, 10-byte header, payload): the next reply
 *   the test queued, as a data block (80, little-endian length, slot and sequence echoed, payload);
 *   with none queued, a failed data block (status 40|card state, error FE: the card is mute);
 * - a header with no data (the library's card-state query): a slot status (81) whose status byte
 *   holds the card state: 1 inserted, 2 none. A card stays inserted-but-unpowered: the library's
 *   power-on bytes are blank, so the reader never receives a power-on it could carry out;
 * - nothing at all (a zero-length write, as the library's blank power-on, power-off and cancel
 *   commands are): a slot status with status 40|card state, error 00 (command not supported).
 * Robolectric's clock does not move by itself: while no exchange is on, the reader lets SystemClock
 * run (5x real time), so the app's SystemClock waits end.
 */
package standin.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.cylalix.usb.util.USBUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbReaderStandIn implements AutoCloseable {

	private final Context context;
	private final UsbDevice device;
	private final ShadowUsbManager usbManager;
	private final ConcurrentLinkedQueue<byte[]> replies = new ConcurrentLinkedQueue<>();
	private final List<byte[]> commands = new ArrayList<>();
	/**
	 * Every request answered, kept: a UsbRequest's finalizer closes it, and ShadowUsbRequest.close
	 * unhooks whichever request is current on the connection (the app's requestWait then throws).
	 */
	private final List<Object> answered = new ArrayList<>();
	private final Thread thread;
	private volatile boolean running = true;
	private volatile boolean card;

	/** Plugs the reader in (no permission yet) and starts serving. */
	public UsbReaderStandIn(Context context, int vid, int pid) {
		this.context = context;
		UsbInterface itf = new UsbInterface(0, 0, "ccid", 11, 0, 0);
		itf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
		UsbConfiguration cfg = new UsbConfiguration(1, "ccid", 0, 0);
		cfg.setInterfaces(new Parcelable[] {itf});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "reader", "ccid", "1",
				new UsbConfiguration[] {cfg}, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		usbManager = Shadow.extract(context.getSystemService(Context.USB_SERVICE));
		usbManager.addOrUpdateUsbDevice(device, false);
		thread = new Thread(this::serve, "UsbReaderStandIn");
		thread.setDaemon(true);
		thread.start();
	}

	/** The user answers the permission dialog: the system's broadcast to the app's PendingIntent. */
	public void answerPermission(boolean granted) {
		usbManager.addOrUpdateUsbDevice(device, granted);
		context.sendBroadcast(new Intent(USBUtil.ACTION_USB_PERMISSION)
				.putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
	}

	/** Pulls the reader out: gone from the device list, and the system's detach broadcast. */
	public void unplug() {
		usbManager.removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
				.putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	public void insertCard() {
		card = true;
	}

	public void removeCard() {
		card = false;
	}

	/** Queues the next reply to a command: data and status word in hex, e.g. "55669000". */
	public UsbReaderStandIn reply(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		replies.add(b);
		return this;
	}

	/** Payload (header stripped) of the i-th command with data, from 0. */
	public synchronized byte[] command(int i) {
		return commands.get(i);
	}

	private void serve() {
		try {
			Field listener = ShadowUsbDeviceConnection.class.getDeclaredField("dataListener");
			listener.setAccessible(true);
			Method requestOf = listener.getType().getDeclaredMethod("getUsbRequest");
			requestOf.setAccessible(true);
			Field toApp = ShadowUsbRequest.class.getDeclaredField("incomingDataPipedOutputStream");
			toApp.setAccessible(true);
			while (running) {
				UsbDeviceConnection conn = USBUtil.mUsbDeviceConnection;
				ShadowUsbDeviceConnection shadow = conn == null ? null : Shadow.extract(conn);
				Object request = shadow == null ? null : listener.get(shadow);
				if (request == null || answered.contains(request)) {
					ShadowSystemClock.advanceBy(Duration.ofMillis(10));
					Thread.sleep(2);
					continue;
				}
				answered.add(request);
				DataInputStream fromApp = new DataInputStream(shadow.getOutgoingDataStream());
				byte[] cmd = new byte[fromApp.available()];
				fromApp.readFully(cmd);
				// as writeIncomingData does, then a flush: the app's read wakes now, not within 1 s
				OutputStream out = (OutputStream) toApp.get(Shadow.extract(requestOf.invoke(request)));
				out.write(answer(cmd));
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			running = false;
		}
	}

	private byte[] answer(byte[] cmd) {
		byte[] frame = new byte[1024];
		int state = card ? 1 : 2;
		frame[0] = (byte) 0x81;
		if (cmd.length < 10) {
			frame[7] = (byte) (0x40 | state);
			return frame;
		}
		frame[5] = cmd[5];
		frame[6] = cmd[6];
		if (cmd.length == 10) {
			frame[7] = (byte) state;
			return frame;
		}
		byte[] payload = new byte[cmd.length - 10];
		System.arraycopy(cmd, 10, payload, 0, payload.length);
		synchronized (this) {
			commands.add(payload);
		}
		byte[] reply = replies.poll();
		frame[0] = (byte) 0x80;
		if (reply == null) {
			frame[7] = (byte) (0x40 | state);
			frame[8] = (byte) 0xFE;
			return frame;
		}
		for (int i = 0; i < 4; i++) {
			frame[1 + i] = (byte) (reply.length >> (8 * i));
		}
		System.arraycopy(reply, 0, frame, 10, reply.length);
		return frame;
	}

	/** Stops serving. The app's connection should be closed first, so no exchange is left waiting. */
	@Override
	public void close() throws InterruptedException {
		running = false;
		thread.join(1000);
	}
}
