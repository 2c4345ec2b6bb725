/*
 * Opens each SDK screen under Robolectric with the extras its caller would pass and checks the
 * views and texts it shows, with no reader and no working backend. setUp caches an order and
 * points the service URL at a free local port, so any request a screen sends fails instead of
 * reaching a server. Each test builds its screen with Robolectric.buildActivity and finds views by
 * their resource name through Resource.
 */
package cn.com.garvotia.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.garvotia.sdk.base.AppConfig;
import cn.com.garvotia.sdk.entity.PayInfo;
import cn.com.garvotia.sdk.entity.PmSwipResult;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.CustomColorsButton;
import cn.com.garvotia.sdk.util.PaintView;
import cn.com.garvotia.sdk.util.Resource;

import java.math.BigDecimal;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each SDK screen opens with the extras its caller passes and shows the views the user needs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // A valid order is cached as the pay flow would leave it; the reader screen's intent
        // carries no amount, yet the screen shows ￥12.50.
        CacheUtil.setPayInfo(app, payInfo());
        // Requests the screens send go to a port nobody listens on and fail at once.
        int port;
        // Port 0 asks the system for a free port, and closing the socket right away leaves nothing
        // bound to it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AppConfig config = new AppConfig();
        config.setEosServiceUrl("http://127.0.0.1:" + port);
        CacheUtil.setAppConfig(app, config);
    }

    private static PayInfo payInfo() {
        PayInfo info = new PayInfo();
        info.setComId("M01");
        info.setTradeMoney(new BigDecimal("12.50"));
        info.setOrderNo("A1");
        info.setOrderTime("20240101120000");
        info.setCallBackClassName("merchant.NoSuchResult");
        info.setLocation("30.5;114.3");
        return info;
    }

    /**
     * An IC-card request with the fields the later screens read.
     */
    private static TradeReq tradeReq() {
        PmSwipResult swip = new PmSwipResult();
        swip.setSwipType("ICCARD");
        swip.setCardNo("6222020200112233");
        TradeReq req = new TradeReq();
        req.setMsgType("0200");
        req.setTradeMoney(new BigDecimal("12.50"));
        req.setPmSwipResult(swip);
        req.setSeqNo("000007");
        req.setDeviceID("10000001");
        req.setBatchNo("000100");
        req.setTradeOnlyMark("mark-1");
        return req;
    }

    private static Intent screen(Class<? extends Activity> cls, TradeReq req) {
        // The intent carries both the request and the title, the two extras the later screens
        // read.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("tradeReq", req).putExtra("title", "Shop Pay");
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(Resource.getIDId(a, id))).getText().toString();
    }

    @Test
    public void payScreenShowsLogo() {
        Intent intent = new Intent(app, PayActivity.class).putExtra("payInfo", payInfo());
        PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ImageView logo = (ImageView) a.findViewById(Resource.getIDId(a, "iv_logo"));
        // The logo must be visible and have an image set.
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void readerScreenShowsAmountAndListsOnlyKnownReaders() {
        Intent intent = new Intent(app, TYPosConnectActivity.class).putExtra("title", "Shop Pay").putExtra("tradeOnlyMark", "mark-1");
        TYPosConnectActivity a = Robolectric.buildActivity(TYPosConnectActivity.class, intent).setup().get();
        // The amount is shown with a yuan sign and two decimals, and the search text shows while
        // discovery runs.
        assertEquals("￥12.50", text(a, "paymoney"));
        assertEquals("Shop Pay", text(a, "actionBarTitle"));
        assertEquals("取消支付", text(a, "leftActionButton"));
        assertEquals("搜索中...", text(a, "souShuoText"));

        found(a, "74:F8:DB:00:00:01", "Reader one");
        found(a, "00:11:22:33:44:55", "Headset");
        ListView list = (ListView) a.findViewById(Resource.getIDId(a, "listBluetooth"));
        // Two devices were found, but only the first is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's bluetoothAddress view holds the device name set on the shadow, not the MAC.
        assertEquals("Reader one", ((TextView) row.findViewById(Resource.getIDId(a, "bluetoothAddress"))).getText().toString());
        assertNotNull(row.findViewById(Resource.getIDId(a, "connect")));
    }

    private void found(Activity a, String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling delivers the broadcast to the screen's receiver before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinScreenKeysFillAndClearTheDots() {
        PosInputPassWordDialog a = Robolectric.buildActivity(PosInputPassWordDialog.class).setup().get();
        for (int i = 0; i <= 9; i++) {
            assertEquals(String.valueOf(i), text(a, "keyboard_btn" + i));
        }
        // Drawables loaded from the same resource share a ConstantState, so comparing it tells an
        // empty dot from a filled one.
        Object empty = a.getDrawable(Resource.getDrawableId(a, "input_password_circular_empty")).getConstantState();
        Object filled = a.getDrawable(Resource.getDrawableId(a, "input_password_circular")).getConstantState();
        for (ImageView dot : a.passwordCircles) {
            assertEquals(empty, dot.getDrawable().getConstantState());
        }

        a.digitButton1.performClick();
        a.digitButton2.performClick();
        // Two digits fill dots 0 and 1; dot 2 stays empty.
        assertEquals(filled, a.passwordCircles[1].getDrawable().getConstantState());
        assertEquals(empty, a.passwordCircles[2].getDrawable().getConstantState());
        // One press of delete empties both filled dots, not just the last one.
        a.findViewById(Resource.getIDId(a, "keyboard_btn_del")).performClick();
        for (ImageView dot : a.passwordCircles) {
            assertEquals(empty, dot.getDrawable().getConstantState());
        }

        // Keys 9 down to 3 are seven presses, but the PIN holds only six, so the 3 is dropped and
        // the result is 987654. The 1 and 2 typed earlier were cleared by delete.
        for (int k = 9; k >= 3; k--) {
            a.findViewById(Resource.getIDId(a, "keyboard_btn" + k)).performClick();
        }
        a.findViewById(Resource.getIDId(a, "keyboard_btn_conf")).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Confirm returns RESULT_OK with the PIN in the PayPWD extra.
        assertEquals("987654", shadowOf(a).getResultIntent().getStringExtra("PayPWD"));
    }

    @Test
    public void signatureScreenShowsAmountPadAndConfirm() {
        SignatureActivity a = Robolectric.buildActivity(SignatureActivity.class, screen(SignatureActivity.class, tradeReq())).setup().get();
        assertEquals("￥12.50", text(a, "payMoney"));
        // The screen sets its own title and does not use the title extra.
        assertEquals("签名确认", text(a, "actionBarTitle"));
        assertEquals("重新签名", text(a, "rightActionButton"));
        FrameLayout pad = (FrameLayout) a.findViewById(Resource.getIDId(a, "tablet_view"));
        // The pad's first child is the PaintView that takes the strokes.
        assertTrue(pad.getChildAt(0) instanceof PaintView);
        CustomColorsButton ok = (CustomColorsButton) a.findViewById(Resource.getIDId(a, "tablet_ok"));
        assertEquals(View.VISIBLE, ok.getVisibility());
    }

    @Test
    public void tradeScreenShowsLoadingWhileTheSaleIsSent() {
        CacheUtil.setTradeOnlyMark(app, "mark-1");
        // Only create() is run, so the test sees the screen while the sale request is still out.
        TradeActivity a = Robolectric.buildActivity(TradeActivity.class, screen(TradeActivity.class, tradeReq())).create().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("请求数据中,请稍后", ((TextView) loading.findViewById(Resource.getIDId(a, "tips_loading_msg"))).getText().toString());
        // The trade mark is emptied as soon as the screen is created.
        assertEquals("", CacheUtil.getTradeOnlyMark(a));
    }
}
