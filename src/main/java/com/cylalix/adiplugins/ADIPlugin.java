/*
 * Connects an audio or Bluetooth device through the delegate of an AndroidDeviceApi, and fills in
 * missing configuration parameters from local storage or, when online interaction is enabled, from
 * an HTTP server. For Bluetooth, the MAC address is turned into a number and matched against hex
 * address ranges in btdevice.xml, kept in app-private storage. That file is first copied from
 * assets and is later replaced by a newer server copy; the match yields a PN, which selects the
 * connection config and the mode bits in BlueToothConfig. For audio, a fail.xml marker file
 * records a failed attempt, and the next call either stops or shows a retry dialog through a
 * broadcast, then polls the shared flag and isChanged statics that the dialog's button listeners
 * set. Every non-null URL argument permanently replaces the matching static endpoint.
 */
package com.cylalix.adiplugins;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ADIPlugin {
    static String logTag = "ADIPlugin";

    /**
     * Text of the local btdevice.xml, reloaded on every getBtPnFromMac call and used there as the
     * local side of the version comparison.
     */
    private static String btDeviceXml = "";

    /**
     * Written by the dialog listeners on the UI thread and read by the polling thread in
     * connectAudioDevice, hence volatile; true means the user chose to retry.
     */
    public static volatile boolean flag = false;// 响应选择框
    /**
     * Handshake for the polling loop in connectAudioDevice: each button sets it true, and
     * connectAudioDevice sets it back to false so the next dialog wait starts blocked.
     */
    public static volatile boolean isChanged = false;// 选择框是否按下，按下即设为true
    /**
     * Used when the url argument is null; paramsDownload, uploadUnsupportPhone and getBtPnFromMac
     * overwrite these with any non-null url they get, so later null calls reuse the last one
     * passed.
     */
    private static String queryParamUrl = "http://203.0.113.10:5001/DeviceConfigsServer/queryParam";
    private static String uploadUnsupportUrl = "http://203.0.113.10:5001/DeviceConfigsServer/uploadUnsupportPhone";
    private static String btAddressUrl = "http://203.0.113.10:5001/DeviceConfigsServer/queryBtAddress";

    /**
     * 是否允许和服务器交互
     */
    private static boolean allowOnlineInteraction = false;

    /**
     * Result of the last audioAutoFit call, read right after it to decide whether to write the
     * failure marker.
     */
    private static boolean audioConnected = false;

    /**
     * 音频设备的PN号
     */
    private static String audioDevicePN = "D20063240";

    public static String getAudioDevicePN() {
        return audioDevicePN;
    }

    public static void setAudioDevicePN(String audioDevicePN) {
        ADIPlugin.audioDevicePN = audioDevicePN;
    }

    /**
     * Registers the single shared dialogReceiver; each button listener unregisters it, so every
     * registration must be followed by exactly one button press.
     */
    public static void registeDialogBroadCast(Context context) {
        IntentFilter dialongFilter = new IntentFilter();
        dialongFilter.addAction("Dialog");
        context.registerReceiver(dialogReceiver, dialongFilter);
    }

    public static boolean isAllowOnlineInteraction() {
        return allowOnlineInteraction;
    }

    public static void setAllowOnlineInteraction(boolean allowOnlineInteraction) {
        ADIPlugin.allowOnlineInteraction = allowOnlineInteraction;
    }

    /**
     * Sends a GET to queryParamUrl with type (not encoded) and the URL-encoded phone model, using
     * a 3 s connect and 10 s read timeout; any exception is logged and "" is returned.
     */
    public static String paramsDownload(String type, String url) {
        if (url != null) {
            queryParamUrl = url;
        }
        String phoneType = Build.MODEL;
        Log.d(logTag, "phone type: " + phoneType);
        String resultInfo = "";
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams
                .setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams,
                10000);

        try {
            String encodedUrl = queryParamUrl + "?type=" + type + "&model="
                    + URLEncoder.encode(phoneType, "utf-8");

            HttpGet get = new HttpGet(encodedUrl);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            resultInfo = client.execute(get, responseHandler);
            if (resultInfo.length() > 0) {
                // BasicResponseHandler reads an undeclared charset as ISO-8859-1, so converting
                // back to bytes and decoding them as UTF-8 recovers UTF-8 text from the server.
                byte[] data = resultInfo.getBytes("ISO-8859-1");
                resultInfo = new String(data, "utf-8");
            }
            Log.d(logTag, "connect server success.");
        } catch (Exception e) {
            Log.d(logTag, "connect server fail.");
            e.printStackTrace();
        } finally {
            // A new client is built on every call, and shutting it down in finally frees its
            // connections on both the success and the failure path.
            client.getConnectionManager().shutdown();
        }
        return resultInfo;
    }

    /**
     * Reports model, manufacturer and OS release (URL-encoded) plus commType and deviceType (sent
     * as given), with shorter 1.5 s / 5 s timeouts; returns the decoded reply, or "" on any
     * failure.
     */
    public static String uploadUnsupportPhone(String commType,
                                              String deviceType, String url) {

        if (url != null) {
            uploadUnsupportUrl = url;
        }
        String phoneType = Build.MODEL;
        String phoneFactory = Build.MANUFACTURER;
        String phoneVersion = Build.VERSION.RELEASE;

        String resultInfo = "";
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(
                httpParams, 1500);
        HttpConnectionParams.setSoTimeout(httpParams,
                5000);
        try {
            String uploadParamsUrl = uploadUnsupportUrl + "?model="
                    + URLEncoder.encode(phoneType, "utf-8") + "&factory="
                    + URLEncoder.encode(phoneFactory, "utf-8") + "&OSVersion="
                    + URLEncoder.encode(phoneVersion, "utf-8") + "&commType="
                    + commType + "&deviceType=" + deviceType;
            HttpGet get = new HttpGet(uploadParamsUrl);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            resultInfo = client.execute(get, responseHandler);
            if (resultInfo.length() > 0) {
                byte[] data = resultInfo.getBytes("ISO-8859-1");
                resultInfo = new String(data, "utf-8");
            }
            Log.d(logTag, "Upload Unsupport Phone：" + resultInfo);
            Log.d("HttpClientConnector", "connect server success.");
        } catch (Exception e) {
            Log.d("HttpClientConnector", "connect server fail.");
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return resultInfo;
    }

    /**
     * 根据MAC地址查找蓝牙设备的PN号
     *
     * @param url     可以传入null，将采取内置的地址
     * @return 找到的话返回对应的Type（即PN号）,没找到means is null
     */
    public static String getBtPnFromMac(String mac, Context context, String url) {
        if (url != null) {
            btAddressUrl = url;
        }

        // A null MAC returns before the context is checked, so neither the file nor the network is
        // touched.
        if (mac == null) {
            return null;
        }
        if (context == null) {
            Log.d(logTag, "context is null");
            return null;
        }
        Context ctx = context.getApplicationContext();
        Log.d(logTag, "mac:" + mac);
        // For example, "AA:BB:CC:00:00:10" becomes "AABBCC000010" and is parsed as the number
        // 0xAABBCC000010, which is then compared numerically with each range; a non-hex character
        // throws NumberFormatException here.
        mac = mac.replaceAll(":", "");
        long macValue = Long.parseLong(mac, 16);
        Log.d(logTag, "macValue:" + macValue);

        String path = ctx.getApplicationContext().getFilesDir()
                .getAbsolutePath()
                + "/btdevice.xml";
        System.out.println("path:" + path);
        File file = new File(path);
        boolean exists = file.exists();
        Log.d(logTag, "btdevice.xml exist? " + exists);
        // On first use the bundled asset seeds the private file; if the copy fails, the read below
        // gives "", parsing gives null, and the lookup falls through to the online branch.
        if (!exists) {
            try {
                InputStream is = ctx.getAssets().open("btMacSection/btdevice.xml");
                saveBtDeviceXml(ctx, is);

                Log.d(logTag, "copy btdevice.xml from asset success!");
            } catch (IOException e) {
                Log.e(logTag, "copy btdevice.xml from asset failed!");
                e.printStackTrace();
            }
        }

        btDeviceXml = readBtDeviceXml(ctx);

        List<BtAddressBean> btAddressList = null;
        try {
            btAddressList = parseBtAddressList(btDeviceXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once containsMac confirms a hit, the loop returns the PN of the first range in list
        // order that holds the MAC, so with overlapping ranges the earlier device wins.
        boolean flag = containsMac(macValue, btAddressList);
        Log.d(logTag, "local List<BtAdressBean> includes macValue? " + flag);
        if (flag && btAddressList != null) {
            for (BtAddressBean dev : btAddressList) {
                if (macValue >= Long.parseLong(dev.getFrom(), 16)
                        && macValue <= Long.parseLong(dev.getTo(), 16)) {
                    return dev.getPn();
                }
            }
        }

        // 如果本地的xml找不到Mac，那么就去网络上找
        if (isAllowOnlineInteraction() && !flag) {
            Log.d(logTag, "get bt adress from net.");
            // The server copy is used only when it has a strictly newer version; a failed fetch
            // returns "", which leaves versionCompare at 0 and skips the update.
            String remoteXml = fetchBtAddressXml();
            int versionCompare = 0;
            if (!"".equals(remoteXml)) {
                // The version is the text between the tags (+9 skips the 9 characters of
                // "<version>"), and compareTo works on characters, so "2.1" > "2.0" but "10" <
                // "9".
                String remoteVersion = remoteXml.substring(
                        remoteXml.indexOf("<version>") + 9,
                        remoteXml.indexOf("</version>"));
                // A local file without a version tag counts as "", so any non-empty remote version
                // compares greater.
                String localVersion = (btDeviceXml.indexOf("<version>") < 0
                        || btDeviceXml.indexOf("</version>") < 0) ? ""
                        : btDeviceXml
                        .substring(btDeviceXml.indexOf("<version>") + 9,
                                btDeviceXml.indexOf("</version>"));
                versionCompare = remoteVersion.compareTo(localVersion);
                Log.d(logTag, "localVersion:" + localVersion);
                Log.d(logTag, "netVersion:" + remoteVersion);
                Log.d(logTag, "localVersion compare to netVersion:" + versionCompare);
            }

            if (versionCompare > 0) {
                Log.d(logTag, "update local btdevice.xml.");
                // The remote text is saved before parsing, so the newer file replaces the local
                // one even when it does not hold this MAC.
                InputStream in = new ByteArrayInputStream(remoteXml.getBytes());
                List<BtAddressBean> remoteList = null;
                try {
                    saveBtDeviceXml(ctx, in);
                    remoteList = parseBtAddressList(remoteXml);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (containsMac(macValue, remoteList)) {
                    Log.d(logTag, "net List<BtAdressBean> includes macValue.");
                    for (BtAddressBean dev : remoteList) {
                        if (macValue >= Long.parseLong(dev.getFrom(), 16)
                                && macValue <= Long.parseLong(dev.getTo(), 16)) {
                            return dev.getPn();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stores the PN as the target device type, then pushes it into the delegate by reflection; the
     * return value is only whether the reflective call succeeded.
     */
    public static boolean setAdiBtPN(AndroidDeviceApi<?, ?, ?> passDevice,
                                     String pn) {
        BlueToothConfig.setTargetDeviceType(pn);
        return applyConnConfig(passDevice, pn);
    }

    public static boolean connectAudioDevice(
            AndroidDeviceApi<?, ?, ?> passDevice, Context context,
            boolean needDialog) {
        try {

            /**
             * 1，音频连接： a,若本地有该设备的参数，则自动连接 b.本地无参数，网上有，则先从网络上下载参数，然后进行自动配置
             */
            AudioManager audioManager = (AudioManager) passDevice
                    .getDelegate();

            String audioDevicePN = getAudioDevicePN();

            Log.e(logTag, "设备型号:" + Build.MODEL);
            // The marker file's presence, not its content, means the previous attempt failed; it
            // is created on failure below and deleted only when the user confirms a retry.
            String audioFailPath = context.getApplicationContext()
                    .getFilesDir().getAbsolutePath()
                    + "/fail.xml";
            File fileFail = new File(audioFailPath);
            if (fileFail.exists()) {
                // Without a dialog, the marker blocks every later attempt until it is removed.
                if (!needDialog) {
                    Log.d(logTag, "检测到上次连接失败，不再进行连接尝试");
                    return false;
                }

                Log.d(logTag, "检测到上次连接失败，弹出提示框");

                // 先触发广播，弹出对话框，再判断用户选择进行下一步处理
                registeDialogBroadCast(context);
                // Must be called off the main thread: the button listeners that set isChanged run
                // on the main thread, so waiting there would never end; the loop polls every 10 ms
                // and has no timeout.
                context.sendBroadcast(new Intent("Dialog"));
                while (!isChanged) {// 选择框是否按下，按下即设为true
                    Thread.sleep(10);
                }
                isChanged = false;

                if (!flag) {
                    Log.d(logTag, "choose cancel");
                    return false;
                }

                // Confirm deletes the marker and resets flag before recursing, so the second call
                // skips this branch and goes straight to a normal connection attempt.
                if (flag) {
                    Log.d(logTag, "choose confirm");
                    fileFail.delete();
                    flag = false;
                    // 递归调用
                    return connectAudioDevice(passDevice, context, needDialog);
                }

            } else {

                // 读取输入的参数加以配置
                boolean hasParams = audioManager
                        .checkAudioParamsExistingState(audioDevicePN);

                if (hasParams) {
                    Log.d(logTag, "本地有参数");
                } else {
                    Log.d(logTag, "本地无参数");

                    // 本地无参数情况下，判断是否允许联网获取参数
                    if (isAllowOnlineInteraction() && isNetworkAvailable(context)) {
                        Log.d(logTag, "准备从网络获取参数");

                        // Type "1" requests audio parameters; passing the URL also resets
                        // queryParamUrl to it.
                        String audioParams = paramsDownload("1",
                                "http://203.0.113.10:5001/DeviceConfigsServer/queryParam");

                        // The reply counts as usable only if its text contains the PN, so an empty
                        // reply from a failed request is rejected here.
                        if (audioParams != null
                                && audioParams.contains(audioDevicePN)) {
                            Log.d(logTag, "网络下载参数成功,准备更新到本地");
                            boolean audioSetSuccess = audioManager
                                    .downloadNetParams(audioParams);
                            Log.d(logTag, "音频参数设置给ADI是否成功："
                                    + audioSetSuccess);

                        } else {
                            Log.d(logTag, "网络上未找到参数");
                        }
                    }

                }

                Log.d(logTag, "准备进行音频连接");
                // Audio resources are set up before auto-fit, whichever source the parameters came
                // from.
                audioManager.initAudioResource();
                audioConnected = audioManager.audioAutoFit(audioDevicePN);
            }

            if (!audioConnected) {
                // Writing the marker makes the next call stop or ask the user before retrying.
                fileFail.createNewFile();
                Log.d(logTag, "连接失败");

                // 上传不支持手机
                if (isAllowOnlineInteraction()) {
                    // The report runs on its own thread so the network request does not delay the
                    // result returned here.
                    new UploadUnsupportThread(audioDevicePN).start();
                }
            }

            if (audioConnected) {
                Log.d(logTag, "音频连接成功");
                return true;
            } else {
                Log.d(logTag, "音频连接失败");
                return false;
            }

        } catch (Exception e) {
            // An exception returns false without writing the marker, so the next call tries again
            // normally.
            e.printStackTrace();
            Log.e(logTag, "音频连接出现异常");
        }

        return false;
    }

    public static boolean connectBTDevice(AndroidDeviceApi<?, ?, ?> passDevice,
                                          String macAddress, Context context) {
        // A null or empty address returns false before the Bluetooth adapter is used.
        if (macAddress == null || macAddress.length() == 0) {
            return false;
        }

        BluetoothDevice mDevice = BlueToothConfig.mBluetoothAdapter
                .getRemoteDevice(macAddress);
        if (mDevice == null) {
            Log.d(logTag, "无法找到MAC对应的设备");
            return false;
        }

        // 以下为预设的蓝牙连接方式
        BlueToothConfig.setBtConnType(0);
        // Connection type starts at 0, and mode 5 makes it (5 << 4) + (0 & 0x0F) = 80; the
        // branches below may change the mode again.
        applyBtConnMode(5);

        BlueToothManage blueToothManage = (BlueToothManage) passDevice
                .getDelegate();

        // Passing null keeps the current btAddressUrl.
        String btDevice = getBtPnFromMac(macAddress, context, null);
        Log.d(logTag, "get pn from Mac:" + btDevice);
        // An unknown PN falls back to a fixed default PN and mode 6, giving (6 << 4) + 0 = 96.
        if (btDevice == null || btDevice.trim().length() <= 0) {
            Log.d(logTag, "无法确定该mac对应的设备类型");
            Log.d(logTag, "device pn supposed to be P20071241");
            setAdiBtPN(passDevice, "P20071241");
            applyBtConnMode(6);
        } else {
            // A PN containing "remain" leaves the config untouched and keeps mode 5.
            if (btDevice.contains("remain")) {
                Log.d(logTag, "not sure of PN,mac belongs to remain!");
            } else {

                // 读取输入的参数加以配置
                boolean hasParams = blueToothManage
                        .checkBTParamsExistingState(btDevice);
                if (hasParams) {
                    Log.d(logTag, "There are btparams on SD card. Connect btdevice immediately!");
                    setAdiBtPN(passDevice, btDevice);

                } else {
                    Log.d(logTag, "There are no btparams on SD card");
                    // 本地无参数情况下，判断是否允许联网获取参数
                    if (isAllowOnlineInteraction()) {
                        Log.d(logTag, "prepare to search params through internet.");
                        boolean isConnected = isNetworkAvailable(context);
                        if (isConnected) {
                            String btParams = paramsDownload(
                                    "2", "http://203.0.113.10:5001/DeviceConfigsServer/queryParam");
                            Log.d(logTag, "bt param from net: " + btParams);
                            // An empty reply means the request failed, so the PN is applied only
                            // after parameters were downloaded; without local parameters,
                            // downloaded ones or a network, setAdiBtPN is never called for this
                            // PN.
                            if (!"".equals(btParams)) {
                                Log.d(logTag, "There is bt param on net.");
                                blueToothManage.downloadNetParams(btParams);
                                setAdiBtPN(passDevice, btDevice);
                            }
                        } else {
                            Log.d(logTag, "no internet avaliable currently!");
                        }

                    }
                }

                // PNs containing this substring keep mode 5; all other known PNs use mode 6.
                if (btDevice.contains("71242")) {
                    applyBtConnMode(5);
                } else {
                    applyBtConnMode(6);
                }
            }
        }

        // The connection is attempted whether or not the PN config was applied.
        boolean connectSuccess = passDevice.connect(mDevice);
        if (connectSuccess) {
            Log.d(logTag, "蓝牙连接成功");
        } else {
            Log.d(logTag, "蓝牙连接失败");
        }
        return connectSuccess;
    }

    private static boolean isNetworkAvailable(Context ctx) {

        // Only the Wi-Fi and mobile types are checked, and each counts only in the CONNECTED
        // state; any other network type reads as offline.
        Context context = ctx.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWifi = false;
        boolean isGprs = false;

        // wifi
        NetworkInfo wifi = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            // 获取wi-fi网络连接状态
            NetworkInfo.State state = wifi.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                isWifi = true;
            }
        }
        Log.d(logTag, "wifi是否连接：" + String.valueOf(isWifi));

        NetworkInfo gprs = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (gprs != null) {
            // 获取GPRS、彩信网络连接状态
            NetworkInfo.State state = gprs.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                isGprs = true;
            }
        }
        Log.d(logTag, "gprs是否连接：" + String.valueOf(isGprs));

        if (isWifi || isGprs) {
            return true;
        } else {
            return false;
        }

    }

    // 通过反射机制应用蓝牙配置
    private static boolean applyConnConfig(AndroidDeviceApi<?, ?, ?> passDevice,
                                           String btDevice) {
        boolean success = false;
        try {
            // Reads the private delegate field of AndroidDeviceApi and calls
            // setConnFromConfig(String) on it; getDeclaredMethod searches only the delegate's own
            // class, so a method declared in a superclass fails with NoSuchMethodException and
            // yields false.
            Field field = AndroidDeviceApi.class
                    .getDeclaredField("delegate");
            field.setAccessible(true);
            Object o = field.get(passDevice);
            Method m = o.getClass().getDeclaredMethod("setConnFromConfig",
                    String.class);
            m.setAccessible(true);
            m.invoke(o, btDevice);
            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static boolean applyBtConnMode(int flag) {
        boolean success = false;
        try {
            // The mode goes into the bits above the low 4, and only the low nibble of the current
            // type is kept; for example, type 0x53 with flag 6 becomes (6 << 4) + 3 = 0x63 = 99.
            int base = ((flag << 4) + (BlueToothConfig.getBtConnType() & 0x0F));
            BlueToothConfig.setBtConnType(base);
            Log.d(logTag, "最终选择的连接方式:" + BlueToothConfig.getBtConnType());
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static List<BtAddressBean> parseBtAddressList(String xml)
            throws XmlPullParserException, IOException {
        // Blank input returns null rather than an empty list, and callers treat both as "no
        // ranges".
        if (xml == null || xml.trim().length() == 0) {
            Log.d(logTag, "传入的String为空");
            return null;
        }

        List<BtAddressBean> devices = null;
        // devices存储多台蓝牙设备的生产地址
        BtAddressBean device = null;

        // 获取XmlPullParserFactory实例
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // 获得XmlPullParser解析器
        XmlPullParser xmlPullParser = factory.newPullParser();
        // Expected shape: device elements with a type attribute holding the PN, each with from and
        // to child elements holding hex range bounds.
        xmlPullParser.setInput(new StringReader(xml));

        // 获得产生的事件
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at START_DOCUMENT, so a well-formed file with no device
                    // elements yields an empty list.
                    devices = new ArrayList<BtAddressBean>();
                    break;
                case XmlPullParser.START_TAG:
                    // 如果获得的是<device>标签
                    if ("device".equals(xmlPullParser.getName())) {
                        device = new BtAddressBean();
                        // 通过getAttributeValue方法获得指定属性的值(type就相当于pn)
                        device.setPn(xmlPullParser.getAttributeValue(null, "type"));

                    } else if ("from".equals(xmlPullParser.getName())) {
                        // 如果是from 标签，它的下一个值是address
                        xmlPullParser.next();
                        // next() moves to the text event inside the element, so getText returns
                        // the address; an empty element would give END_TAG and a null text
                        // instead.
                        device.setFrom(xmlPullParser.getText());
                    }
                    // 如果是to标签，它的下一个值是地址的存储范围中大值
                    else if ("to".equals(xmlPullParser.getName())) {
                        xmlPullParser.next();
                        device.setTo(xmlPullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("device".equals(xmlPullParser.getName())) {
                        // A device is added only at its closing tag, after both bounds were read.
                        devices.add(device);
                    }
                    break;
                default:
                    break;
            }
            // 非常重要:通过next结束本次事件，并且开始下次事件。不然程序一直卡在开始标签。
            event = xmlPullParser.next();
        }

        return devices;
    }

    /**
     * Fetches the whole range list from btAddressUrl with no query parameters, using the same
     * charset handling as paramsDownload; returns "" on any failure.
     */
    private static String fetchBtAddressXml() {
        String resultInfo = "";
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(
                httpParams, 1500);
        HttpConnectionParams.setSoTimeout(httpParams,
                5000);
        try {

            HttpGet get = new HttpGet(btAddressUrl);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            resultInfo = client.execute(get, responseHandler);
            if (resultInfo.length() > 0) {
                byte[] data = resultInfo.getBytes("ISO-8859-1");
                resultInfo = new String(data, "utf-8");
            }
            Log.d(logTag, "connect server success.");
        } catch (Exception e) {
            Log.d(logTag, "connect server fail.");
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return resultInfo;
    }

    /**
     * Reads the whole private file in 1 KB chunks and decodes it with the platform default
     * charset; a missing or unreadable file gives "".
     */
    private static String readBtDeviceXml(Context ctx) {
        String xmlString = "";

        // 打开一个输入流文件
        InputStream inStream;
        try {
            inStream = ctx.openFileInput("btdevice.xml");

            byte[] buffer = new byte[1024];
            int len;
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                arrayOutputStream.write(buffer, 0, len);
            }
            inStream.close();
            arrayOutputStream.close();

            byte[] data = arrayOutputStream.toByteArray();
            // 输出数据成String字符
            xmlString = new String(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xmlString;
    }

    /**
     * A null list returns false; otherwise every range is checked, with no early exit.
     */
    private static boolean containsMac(long mac, List<BtAddressBean> list) {
        boolean contains = false;
        if (list == null) {
            Log.d(logTag, "蓝牙列表为空");
            return false;
        }
        for (BtAddressBean dev : list) {
            if (mac >= Long.parseLong(dev.getFrom(), 16)
                    && mac <= Long.parseLong(dev.getTo(), 16)) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * MODE_PRIVATE overwrites any existing file; the method closes both the output and the
     * caller's input stream.
     */
    private static void saveBtDeviceXml(Context ctx, InputStream in) throws IOException {
        FileOutputStream outputStream = ctx.openFileOutput(
                "btdevice.xml", Context.MODE_PRIVATE);
        byte[] buffer = new byte[1024];
        int count = 0;
        while ((count = in.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        outputStream.flush();
        outputStream.close();
        in.close();
    }

    /**
     * One shared instance, so the listeners unregister the same receiver object that
     * registeDialogBroadCast registered.
     */
    static BroadcastReceiver dialogReceiver = new DialogReceiver();

    static DialogInterface.OnKeyListener backKeyListener = new BackKeyListener();

}
