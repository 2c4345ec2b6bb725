package cn.com.garvotia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.garvotia.sdk.activity.PayActivity;
import cn.com.garvotia.sdk.activity.PosInputPassWordDialog;
import cn.com.garvotia.sdk.activity.SignatureActivity;
import cn.com.garvotia.sdk.activity.TYPosConnectActivity;
import cn.com.garvotia.sdk.bluetooth.TyDevice;
import cn.com.garvotia.sdk.entity.PayInfo;
import cn.com.garvotia.sdk.entity.PayResult;
import cn.com.garvotia.sdk.util.Resource;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PaymentBackend;
import standin.bluetooth.BtReaderStandIn;

/**
 * A merchant app takes a card payment through the SDK: it starts PayActivity with its order, and the
 * user taps the reader, types the PIN, signs and taps OK. Robolectric plays Android; the backend and the
 * Bluetooth reader are stand-ins. Run:
 * mvn -B -q test -Dtest=PaymentExample [-Damount=12.50] [-DorderNo=A0001]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtReaderStandIn.ShadowDevice.class)
public class PaymentExample {

	/** The merchant's result screen. */
	public static class ResultActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PayResult r = (PayResult) getIntent().getSerializableExtra("payResult");
			System.out.println("example: PayResult state " + r.getOrderState() + " \"" + r.getOrderExplain() + "\", card "
					+ r.getCardAfterFour() + ", order " + r.getPayInfo().getOrderNo() + ", amount "
					+ r.getPayInfo().getTradeMoney() + ", completed " + r.getOrderCompleteTime());
		}
	}

	/** The merchant's screen for a cancelled payment. */
	public static class CancelActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			System.out.println("example: payment cancelled");
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sn = "1122334455667788", termId = "10000001";
		PaymentBackend.start().registerReader(sn, termId);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("74:F8:DB:00:00:01");
		shadowOf(device).setName("TYKSPAY-0001");
		try (BtReaderStandIn reader = new BtReaderStandIn(device)) {
			// The reader answers in order: serial number, no terminal id yet (6F00), serial number, master key,
			// track key, terminal id stored; sequence number (none yet) and stored, terminal id, PIN key; serial
			// number twice, terminal id; card info (a reader without a keypad), a swiped card after a wait frame;
			// the PIN block of the typed PIN; sequence number and stored; then confirm and disconnect.
			String snReply = "0108" + sn + "9000";
			reader.reply(snReply).reply("6f00").reply(snReply).reply("9000").reply("9000").reply("9000")
					.reply("6f00").reply("9000").reply(termId + "9000").reply("9000")
					.reply(snReply).reply(snReply).reply(termId + "9000").reply("0305" + "3633323530" + "9000")
					.reply(1, "00" + "010a6222021234567890123f" + "020cd1d2d3d4d5d6d7d8d9dadbdc" + "0308e1e2e3e4e5e6e7e8"
							+ "04022512" + "05021010" + "9000")
					.reply("0123456789abcdef9000").reply("0000019000").reply("9000").reply("9000").reply("9000");

			PayInfo order = new PayInfo();
			order.setComId("M0001");
			order.setTradeMoney(new BigDecimal(System.getProperty("amount", "12.50")));
			order.setOrderNo(System.getProperty("orderNo", "A0001"));
			order.setOrderTime("20250101120000");
			order.setLocation("30.52;114.31");
			order.setCallBackClassName(ResultActivity.class.getName());
			order.setCancelCallBackClassName(CancelActivity.class.getName());
			Activity screen = show(new Intent(app, PayActivity.class).putExtra("payInfo", order)), caller = null;
			while (!(screen instanceof ResultActivity || screen instanceof CancelActivity)) {
				if (screen instanceof TYPosConnectActivity) { // Android finds the reader; the user taps it
					screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
					shadowOf(Looper.getMainLooper()).idle();
					ListView list = (ListView) screen.findViewById(Resource.getIDId(screen, "listBluetooth"));
					list.getAdapter().getView(0, null, list).findViewById(Resource.getIDId(screen, "connect")).performClick();
				} else if (screen instanceof PosInputPassWordDialog) { // the user types the PIN and confirms
					for (char c : "123456".toCharArray()) {
						screen.findViewById(Resource.getIDId(screen, "keyboard_btn" + c)).performClick();
					}
					screen.findViewById(Resource.getIDId(screen, "keyboard_btn_conf")).performClick();
					shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
					screen = caller;
				} else if (screen instanceof SignatureActivity) { // the user draws a stroke and taps OK
					View pad = ((ViewGroup) screen.findViewById(Resource.getIDId(screen, "tablet_view"))).getChildAt(0);
					pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
					pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 60, 0));
					pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 60, 0));
					screen.findViewById(Resource.getIDId(screen, "tablet_ok")).performClick();
				}
				caller = screen;
				screen = next(screen);
			}
			while (TyDevice.getInstance(app).isConnected()) { // the SDK lets the reader go in the background
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
		}
	}

	/** Android starts the screen an intent names. */
	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("example: screen " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Android runs the app's main thread until the screen starts another one. */
	private static Activity next(Activity screen) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return show(intent);
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("no screen after " + screen.getClass().getSimpleName());
	}
}
