/*
 * Drives the SDK's payment screens under Robolectric, one screen at a time. Each test runs against
 * a PaymentBackend started for it and a reader object bound to one Bluetooth address, whose
 * replies it queues in the order the SDK will send its commands. Robolectric records started
 * activities but does not launch them, so each test opens a screen itself with the request that
 * screen would receive. It then reads the intent the screen starts next and checks its target
 * class and extras. runUntil advances the paused main looper while also sleeping in real time, so
 * work on other threads can finish. setUp and tearDown reset state shared across tests: the cached
 * config and trade mark, the TyDevice singleton and the Bluetooth connection flags.
 */
package cn.com.garvotia.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.garvotia.sdk.base.AppConfig;
import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.bluetooth.TyDevice;
import cn.com.garvotia.sdk.entity.PayInfo;
import cn.com.garvotia.sdk.entity.PayResult;
import cn.com.garvotia.sdk.entity.PmSwipResult;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.Resource;

import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.mpos.api.DeviceApi;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PaymentBackend;
import standin.bluetooth.BtReaderStandIn;

/** The payment, job by job, from the merchant's order to the result its callback screen receives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtReaderStandIn.ShadowDevice.class)
public class PaymentTest {

	/**
	 * Named in order() as the success callback; result() requires the started intent to target
	 * this class before it reads the payResult extra.
	 */
	public static class Paid extends Activity {
	}

	/**
	 * Named in order() as the cancel callback, which both cancel paths in
	 * cancelGoesToTheCancelCallback must start.
	 */
	public static class Cancelled extends Activity {
	}

	/**
	 * SN and TERM are the values passed to registerReader, so the backend recognises a reader
	 * whose replies carry them; MAC is where the reader is bound and connected.
	 */
	private static final String MAC = "74:F8:DB:00:00:01", SN = "1122334455667788", TERM = "10000001";
	/**
	 * PAN feeds both the swipe reply and swiped(), so card-number checks hold whichever path
	 * produced the request.
	 */
	private static final String SN_REPLY = "0108" + SN + "9000", PAN = "6222021234567890123";
	/** A swiped card: number, track 2, track 3, expiry, service code (%s). */
	private static final String SWIPE = "00" + "010a" + PAN + "f" + "0204d1d2d3d4" + "0302e1e2" + "04022512" + "0502%s9000";
	private Application app;
	private PaymentBackend backend;
	private BtReaderStandIn reader;
	/**
	 * Taken in setUp from TyDevice.getInstance after its static field is cleared, so tests that
	 * connect directly use the SDK's own instance.
	 */
	private DeviceApi api;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both Bluetooth permissions are granted up front so the SDK's scan and connect calls pass
		// their permission checks.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// A fresh backend per test; its base URL becomes the service URL the SDK sends its
		// requests to, through the cached AppConfig.
		backend = PaymentBackend.start();
		AppConfig config = new AppConfig();
		config.setEosServiceUrl(backend.baseUrl());
		CacheUtil.setAppConfig(app, config);
		// The same mark that tradeReq() and the connect screen's extra carry.
		CacheUtil.setTradeOnlyMark(app, "mark-1");
		// Clearing the static singleton makes TyDevice.getInstance below build its instance again
		// instead of returning one kept from an earlier test.
		Field single = TyDevice.class.getDeclaredField("deviceApi"); // a fresh app process
		single.setAccessible(true);
		single.set(null, null);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// The reader answers for the device at MAC; each test queues its replies on it with
		// reply().
		reader = new BtReaderStandIn(device);
		api = TyDevice.getInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		// Connection state lives in statics of BlueToothApi and BlueToothUtil and would outlast
		// the test, so it is reset before the reader is closed.
		BlueToothApi.disconnectDevice();
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		reader.close();
	}

	/**
	 * A complete order that PayActivity accepts; each refusal check changes one field of it.
	 */
	private static PayInfo order() {
		PayInfo o = new PayInfo();
		o.setComId("M01");
		o.setTradeMoney(new BigDecimal("12.50"));
		o.setOrderNo("A1");
		o.setOrderTime("20250101120000");
		o.setCallBackClassName(Paid.class.getName());
		o.setCancelCallBackClassName(Cancelled.class.getName());
		o.setLocation("30.5;114.3");
		return o;
	}

	/** The request as the connect screen hands it to the card screen. */
	private static TradeReq tradeReq() {
		TradeReq req = new TradeReq();
		req.setTradeMoney(new BigDecimal("12.50"));
		// Batch 000001, together with TERM and the sequence number 000008 from swiped(), forms the
		// saleKey under which the backend records the signature and the sale.
		req.setBatchNo("000001");
		req.setKsn(SN);
		req.setDeviceID(TERM);
		req.setMsgType("0200");
		req.setTradeOnlyMark("mark-1");
		return req;
	}

	/** The request as the card screen hands it on, after a swipe with the PIN on the reader. */
	private static TradeReq swiped() {
		TradeReq req = tradeReq();
		PmSwipResult card = new PmSwipResult();
		card.setSwipType("MAGCARD");
		card.setCardNo(PAN);
		card.setTrk2Str("d1d2d3d4");
		req.setPmSwipResult(card);
		req.setPinData("0123456789abcdef");
		req.setSeqNo("000008");
		return req;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// intent.setClass points the extras at cls, and setup() takes the activity through create,
		// start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
	}

	private Intent screen(TradeReq req) {
		return new Intent().putExtra("tradeReq", req).putExtra("title", "Shop");
	}

	/** Runs the main thread (and its clock) until the condition holds. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 800 rounds. Each round advances the looper clock 10 ms and also sleeps 10 ms of
		// real time, so background work such as backend calls and reader replies gets about 8 s to
		// post its results.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 800);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Runs the main thread until a screen starts another one, which is returned. */
	private Intent nextScreen() throws InterruptedException {
		// A one-element array lets the lambda keep the intent; getNextStartedActivity removes it
		// from the queue, so each call sees the next start.
		Intent[] next = new Intent[1];
		runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private PayResult result(Intent intent) {
		assertEquals(Paid.class.getName(), intent.getComponent().getClassName());
		return (PayResult) intent.getSerializableExtra("payResult");
	}

	private static void tap(AlertDialog d, int button) {
		// Idling afterwards runs whatever the click posted to the main thread, such as finishing
		// the screen or showing the next dialog.
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void orderWithAFieldMissingOrAnAmountOverTenCharactersIsRefused() throws Exception {
		refused(o -> o.setComId(""), "请填写商户ID");
		refused(o -> o.setTradeMoney(null), "请填写交易金额");
		refused(o -> o.setOrderNo(null), "请填写订单号");
		refused(o -> o.setOrderTime(""), "请填写下单时间");
		refused(o -> o.setCallBackClassName(null), "请填写结果回调类");
		refused(o -> o.setLocation(""), "请填写坐标");
		// 12345678.90 is eleven characters with its point and is refused; 1234567.89 below is
		// exactly ten and goes through to the connect screen.
		refused(o -> o.setTradeMoney(new BigDecimal("12345678.90")), "金额最大不能超过10位");

		PayInfo tenCharacters = order();
		tenCharacters.setTradeMoney(new BigDecimal("1234567.89"));
		open(PayActivity.class, new Intent().putExtra("payInfo", tenCharacters));
		assertEquals(TYPosConnectActivity.class.getName(), nextScreen().getComponent().getClassName());
		// The accepted order is cached with its amount unchanged.
		assertEquals("1234567.89", CacheUtil.getPayInfo(app).getTradeMoney().toString());
	}

	private void refused(Consumer<PayInfo> change, String text) {
		PayInfo o = order();
		change.accept(o);
		PayActivity a = open(PayActivity.class, new Intent().putExtra("payInfo", o));
		// The test reads the dialog right after opening the screen without running the looper, so
		// the refusal dialog is already shown by then.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, message(d));
		assertEquals("", CacheUtil.getPayInfo(app).getOrderNo()); // nothing taken further
		tap(d, DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog finishes the pay screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedConfigCanBeRetriedAndATooOldSdkStops() throws Exception {
		// The backend rejects the config request with this text, which the SDK shows as the dialog
		// message.
		backend.refuseConfig("系统维护中");
		open(PayActivity.class, new Intent().putExtra("payInfo", order()));
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统维护中", message(d));
		backend.refuseConfig(null);
		// A required 2.3.0 is above the SDK's own 2.2.0, named in the expected message, so the
		// retried load ends at the version check.
		backend.setVersionNo("2.3.0");
		tap(d, DialogInterface.BUTTON_POSITIVE); // 重试
		// Waits for a new dialog object, since the retry shows another dialog rather than changing
		// the old one's text.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		assertEquals("SDK版本2.2.0过低，请更新SDK", message(ShadowAlertDialog.getLatestAlertDialog()));
		// A full second of looper time with no started screen shows that nothing is started after
		// the version check fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void connectDownloadsTerminalKeysAndSignsIn() throws Exception {
		// Registering the reader gives the backend the keys and the batch number that the
		// assertions compare against.
		PaymentBackend.Terminal t = backend.registerReader(SN, TERM);
		CacheUtil.setPayInfo(app, order());
		// SN, no terminal id (6F00), SN for the key query, master key, track key, terminal id stored; sequence
		// number read and stored, terminal id, PIN key; SN twice and terminal id for the card screen
		reader.reply(SN_REPLY).reply("6f00").reply(SN_REPLY).reply("9000").reply("9000").reply("9000")
				.reply("6f00").reply("9000").reply(TERM + "9000").reply("9000")
				.reply(SN_REPLY).reply(SN_REPLY).reply(TERM + "9000");
		// The thirteen replies above are consumed in command order, so one command more or fewer
		// from the SDK shifts every later reply and every command index asserted below.
		TYPosConnectActivity a = open(TYPosConnectActivity.class, new Intent().putExtra("title", "Shop").putExtra("tradeOnlyMark", "mark-1"));
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// Broadcasting ACTION_FOUND for the MAC device puts it in the screen's list; idling runs
		// the receiver first.
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(Resource.getIDId(a, "listBluetooth"));
		// getView(0) builds the first row so that its connect button can be clicked, which starts
		// the connect sequence.
		list.getAdapter().getView(0, null, list).findViewById(Resource.getIDId(a, "connect")).performClick();

		Intent next = nextScreen();
		assertEquals(TYPosPayCardActivity.class.getName(), next.getComponent().getClassName());
		TradeReq req = (TradeReq) next.getSerializableExtra("tradeReq");
		assertEquals(TERM, req.getDeviceID());
		assertEquals(t.batchNo, req.getBatchNo());
		assertEquals(SN, req.getKsn());
		// command(n) is zero-based and matches the reply order, so command(3) is the master-key
		// write. Its first 32 hex digits (16 bytes) must equal the backend's master key written
		// twice, in lower case; command(9), the PIN-key write, is checked the same way.
		assertEquals(String.valueOf(t.masterKey + t.masterKey).toLowerCase(), hex(reader.command(3)).substring(0, 32));
		assertEquals("f0ec010104" + TERM, hex(reader.command(5)));
		assertEquals(String.valueOf(t.pinKey + t.pinKey).toLowerCase(), hex(reader.command(9)).substring(0, 32));
		assertTrue(t.signedIn);
		// The batch number is also cached per SN.
		assertEquals(t.batchNo, CacheUtil.getPosCatchBySn(app, SN).getBatchNo());
	}

	@Test
	public void cardIsReadWithThePinOnTheReader() throws Exception {
		// Connecting directly skips the connect screen, so the card screen starts with a live
		// reader.
		assertTrue(api.connectDevice(MAC));
		// card info, the card after a wait frame, PIN block, confirm; sequence number read and stored;
		// then the disconnect: confirm, disconnect
		reader.reply("030531323334359000").reply(1, String.format(SWIPE, "1010")).reply("0123456789abcdef9000")
				.reply("9000").reply("0000079000").reply("9000").reply("9000").reply("9000");
		TYPosPayCardActivity a = open(TYPosPayCardActivity.class, screen(tradeReq()));
		// The title extra is shown, and the back button is hidden while the card is read.
		assertEquals("Shop", ((TextView) a.findViewById(Resource.getIDId(a, "actionBarTitle"))).getText().toString());
		assertEquals(View.GONE, a.findViewById(Resource.getIDId(a, "leftActionButton")).getVisibility());
		Intent next = nextScreen();
		assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
		TradeReq req = (TradeReq) next.getSerializableExtra("tradeReq");
		assertEquals("MAGCARD", req.getPmSwipResult().getSwipType());
		assertEquals(PAN, req.getPmSwipResult().getCardNo());
		assertEquals("d1d2d3d4", req.getPmSwipResult().getTrk2Str());
		assertEquals("0123456789abcdef", req.getPinData());
		assertEquals("000008", req.getSeqNo());
		// The sixth command ends in 000008, the same sequence number the request carries on.
		assertEquals("f0ec000103000008", hex(reader.command(5)));
		runUntil(() -> !api.isConnected()); // the reader is let go
	}

	@Test
	public void cardIsReadWithThePinOnThePinScreen() throws Exception {
		assertTrue(api.connectDevice(MAC));
		// card info of a reader without a keypad, the card; PIN block; sequence number; confirm, disconnect
		reader.reply("0305" + "3633323530" + "9000").reply(String.format(SWIPE, "1010")).reply("11223344556677889000")
				.reply("0000079000").reply("9000").reply("9000").reply("9000");
		// With this card-info reply the card screen asks for the PIN on the phone, so the next
		// screen it starts is the PIN screen.
		TYPosPayCardActivity card = open(TYPosPayCardActivity.class, screen(tradeReq()));
		Intent pinScreen = nextScreen();
		// The PIN screen is opened with the intent the card screen started, and receiveResult
		// below feeds its result back to the card screen.
		PosInputPassWordDialog pin = open(PosInputPassWordDialog.class, pinScreen);
		for (char c : "123456".toCharArray()) {
			pin.findViewById(Resource.getIDId(pin, "keyboard_btn" + c)).performClick();
		}
		pin.findViewById(Resource.getIDId(pin, "keyboard_btn_conf")).performClick();
		shadowOf(card).receiveResult(pinScreen, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

		TradeReq req = (TradeReq) nextScreen().getSerializableExtra("tradeReq");
		// The third command holds the typed 123456 followed by f padding; the block the reader
		// returns becomes the request's PIN data.
		assertEquals("0000000008" + "06123456ffffffff", hex(reader.command(2)));
		assertEquals("1122334455667788", req.getPinData());
		assertEquals(PAN, req.getPmSwipResult().getCardNo());
		runUntil(() -> !api.isConnected());
	}

	@Test
	public void failedCardReadEndsWith9009() throws Exception {
		CacheUtil.setPayInfo(app, order());
		assertTrue(api.connectDevice(MAC));
		// a chip card swiped (service code 2...): PIN, confirm
		reader.reply("030531323334359000").reply(String.format(SWIPE, "2201")).reply("9000").reply("9000");
		open(TYPosPayCardActivity.class, screen(tradeReq()));
		PayResult r = result(nextScreen());
		// A failed read reports state 9009 to the success callback, with the reason in
		// orderExplain, and also shows a toast.
		assertEquals("9009", r.getOrderState());
		assertEquals("不允许降级交易,请插入IC卡", r.getOrderExplain());
		assertEquals("刷卡失败", ShadowToast.getTextOfLatestToast());

		reader.reply("030531323334359000"); // then no card comes
		// With no card reply, the reader's wait ends and the result again carries 9009, this time
		// with a cancel explanation.
		open(TYPosPayCardActivity.class, screen(tradeReq()));
		r = result(nextScreen());
		assertEquals("9009", r.getOrderState());
		assertEquals("用户取消操作", r.getOrderExplain()); // the reader's time-out
	}

	@Test
	public void signatureIsUploadedBeforeTheSale() throws Exception {
		PayInfo badLocation = order();
		// A comma in place of the semicolon used in order() makes the location invalid when the
		// signature is confirmed.
		badLocation.setLocation("30.5,114.3");
		CacheUtil.setPayInfo(app, badLocation);
		// Mounted external storage lets the screen write the signature image to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SignatureActivity a = open(SignatureActivity.class, screen(swiped()));
		View ok = a.findViewById(Resource.getIDId(a, "tablet_ok"));
		ok.performClick();
		assertEquals("请确认是否签字~!!!", ShadowToast.getTextOfLatestToast()); // nothing drawn yet

		ViewGroup pad = (ViewGroup) a.findViewById(Resource.getIDId(a, "tablet_view"));
		// A down at (10,10) and an up at (90,40) on the pad's first child draw a stroke, so the
		// next confirm gets past the empty-signature check.
		pad.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 40, 0));
		ok.performClick();
		assertEquals("请正确填写位置信息", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.VISIBLE, ok.getVisibility()); // the signer can go on once it is mended

		// Caching a valid order and confirming again uploads the signature and then starts the
		// trade screen.
		CacheUtil.setPayInfo(app, order());
		ok.performClick();
		Intent next = nextScreen();
		assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
		PaymentBackend.Signature s = backend.signatures.get(PaymentBackend.saleKey(TERM, "000001", "000008"));
		assertNotNull(s);
		// The file at signPath has the byte length of the image the backend received.
		assertEquals(s.jpeg.length, new File(((TradeReq) next.getSerializableExtra("tradeReq")).getSignPath()).length());
	}

	private void sale() {
		// Each sale starts from a valid cached order and the swiped request, and opens the trade
		// screen directly.
		CacheUtil.setPayInfo(app, order());
		open(TradeActivity.class, screen(swiped()));
	}

	@Test
	public void approvedSaleReachesTheMerchantOnce() throws Exception {
		// signedIn lets the backend approve the sale; the refused-sale test leaves it false.
		backend.registerReader(SN, TERM).signedIn = true;
		sale();
		PayResult r = result(nextScreen());
		assertEquals("0000", r.getOrderState());
		// The card number is masked to its first four and last four digits.
		assertEquals("6222****0123", r.getCardAfterFour());
		assertEquals("6222****2222", UIUtils.getCardString("6222222222222222")); // the middle digits recur at its ends
		assertEquals("A1", r.getPayInfo().getOrderNo());
		// The backend's booked sale is found by saleKey and carries the amount as b04.
		assertEquals("12.50", backend.sales.get(PaymentBackend.saleKey(TERM, "000001", "000008")).path("b04").asText());

		sale(); // the same trade again: not sent
		assertEquals("请查看交易明细,确认是否重复交易", ShadowToast.getTextOfLatestToast());
		// Only the first 0200 reached the backend; the repeat is stopped in the app with a toast.
		assertEquals(List.of("0200"), backend.trades);
	}

	@Test
	public void refusedSaleReachesTheMerchantWithTheServerCode() throws Exception {
		backend.registerReader(SN, TERM); // not signed in
		sale();
		PayResult r = result(nextScreen());
		// The server's code and message pass through unchanged as the order state and the
		// explanation.
		assertEquals("77", r.getOrderState());
		assertEquals("请重新签到", r.getOrderExplain());
		assertTrue(backend.sales.isEmpty());
	}

	@Test
	public void saleTimedOutIsQueriedWith0480() throws Exception {
		backend.registerReader(SN, TERM).signedIn = true;
		// holdNextSale keeps back the reply to the next sale, so the SDK's wait runs out and it
		// asks about the sale with 0480.
		backend.holdNextSale();
		sale();
		PayResult r = result(nextScreen());
		assertEquals(List.of("0200", "0480"), backend.trades);
		assertEquals("0000", r.getOrderState()); // the backend had booked it
	}

	@Test
	public void cancelGoesToTheCancelCallback() throws Exception {
		CacheUtil.setPayInfo(app, order());
		TYPosConnectActivity a = open(TYPosConnectActivity.class, new Intent().putExtra("title", "Shop").putExtra("tradeOnlyMark", "mark-1"));
		a.findViewById(Resource.getIDId(a, "leftActionButton")).performClick(); // 取消支付
		// Confirming the cancel dialog starts the cancel callback and finishes the connect screen.
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Cancelled.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		PosInputPassWordDialog pin = open(PosInputPassWordDialog.class, new Intent());
		// The PIN screen, even when opened with an empty intent, offers the same cancel path
		// through its Cancel method.
		pin.Cancel(null);
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Cancelled.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pin.isFinishing());
	}

	private static String hex(byte[] b) {
		// Each byte becomes two lower-case hex digits; for a Byte argument, %02x formats the
		// unsigned value, so (byte) -1 gives ff.
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
