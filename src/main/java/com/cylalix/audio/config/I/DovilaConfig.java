/*
 * Reads per-model audio settings from XML assets or a supplied XML string and pushes them to the
 * DovilaApi driver. loadConfig parses one of two asset files, chosen by audio type 0 or 3, and
 * caches the result in config3675 or config14700. The autoConfig and autoFix entry points reuse
 * that cache and hand the config to doConfig or applyFixConfig. Those walk the settings in a fixed
 * order and call one apply* helper per value. Each helper calls DovilaApi directly or, after
 * enableReflection, a same-named method on a supplied class. configState and configType record the
 * outcome of the last run and steer getConfigArgs.
 */
package com.cylalix.audio.config.I;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.I.DovilaApi;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * configure audioPlayer
 * reads the per-model settings from the mobileConfig XML files in the assets directory
 */

public class DovilaConfig extends Activity {
    //AUDIO CONFIGURATION MANAGER  FLAG
    private static int configState = -1;
    //audio type last configured: 0 (3675) or 3 (14700)
    private static int configType = 0;

    /**
     * Cache of the parsed type-0 config for the current device model. loadConfig and
     * loadConfigFromString write it, and autoConfig and autoFix read it. It is null until one of
     * them runs, and also when no mobile block matched.
     */
    private static MobileConfig config3675;

    /**
     * Type-3 counterpart of config3675, with the same writers, readers and null cases.
     */
    private static MobileConfig config14700;

    public static final int DEFAULT_FLAG = 0x01;

    /**
     * When true, every apply* helper calls methods on reflectTarget instead of DovilaApi;
     * enableReflection and disableReflection set it together with reflectTarget.
     */
    private static boolean useReflection = false;

    /**
     * Class whose declared methods the apply* helpers look up by name; read only while
     * useReflection is true.
     */
    private static Class reflectTarget = null;

    /**
     * Parses the asset file for type 0 or 3 with a fresh handler on every call, overwrites the
     * matching cache field and returns the block whose model equals Build.MODEL, or null when none
     * matched. Any other type logs and returns null.
     */
    public static MobileConfig loadConfig(int audioType, Context context){
        AssetManager am = context.getAssets();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            /**
             * read configuration information from the assets directory
             */
            if(audioType == 0){
                MobileCfgHandler handler = new MobileCfgHandler();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(am.open("I/mobileConfig3675.xml")));
                config3675 = handler.getConfig();
                return config3675;
            }else if(audioType == 3){
                MobileCfgHandler handler = new MobileCfgHandler();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(am.open("I/mobileConfig14700.xml")));
                config14700 = handler.getConfig();
                return config14700;
            }
            // Reached only for types other than 0 and 3, which have no asset file here.
            Log.d("DovilaConfig", "getConfigInfo finish...");
        }catch(Exception ex){
            // A parser or I/O failure, such as a missing asset, never reaches the cache
            // assignment, so the cached config keeps its earlier value.
            throw rethrow(ex);
        }

        return null;
    }

    /**
     * 获取所有配置项
     */
    public static List getAllConfigInfo(int audioType, Context context){
        // Parses the same asset file as loadConfig but returns every closed mobile block whose
        // model matches, in document order, and leaves both caches untouched. Types other than 0
        // and 3 yield null.
        AssetManager am = context.getAssets();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            /**
             * read configuration information from the assets directory
             */
            if(audioType == 0){
                MobileCfgHandler handler = new MobileCfgHandler();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(am.open("I/mobileConfig3675.xml")));
                return handler.getConfigList();
            }else if(audioType == 3){
                MobileCfgHandler handler = new MobileCfgHandler();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(am.open("I/mobileConfig14700.xml")));
                return handler.getConfigList();
            }
            Log.d("DovilaConfig", "getConfigInfo finish...");
        }catch(Exception ex){
            throw rethrow(ex);
        }
        return null;
    }


    /**
     * 按音频类型加载配置并应用。
     * @return -2 for an unknown audio type, 2 when no config could be applied
     */
    public static int autoConfig(int audioType, Context context){
        // Returns doConfig's 1 or -1 after a run, -2 for a type other than 0 or 3, and 2 when no
        // block matched or applying threw; configState follows each outcome. loadConfig is called
        // outside the try, so its exceptions propagate to the caller.
        MobileConfig config = null;
        if(audioType ==0) {
            Log.d("DovilaConfig","autoConfig 3675!");
            config = DovilaConfig.config3675 == null? loadConfig(audioType, context):DovilaConfig.config3675;
        }else if(audioType == 3) {
            Log.d("DovilaConfig","autoConfig 14700!");
            config = DovilaConfig.config14700 == null? loadConfig(audioType, context):DovilaConfig.config14700;
        }else{
            configState = -1;
            return -2;
        }
        // Recorded before applying, so configType changes even when the run later fails.
        DovilaConfig.configType = audioType;
        // The driver timeout is held at 1000 while settings are sent, and the finally block sets
        // it to 3000 however the run ends.
        DovilaApi.setTimeOut(1000);
        try{
            if (config != null ){
                configState = doConfig(config);
                return configState;
            }
        }catch(Exception e){
            // Exceptions such as NumberFormatException from a non-numeric setting are printed here
            // and end in the return of 2 below.
            e.printStackTrace();
        }finally {
            DovilaApi.setTimeOut(3000);
        }
        configState = -1;
        return 2;
    }


    /**
     * 修复并自动重新load配置
     */
    public static int autoFix(int audioType, Context context){
        // Same type selection, caching and timeout handling as autoConfig(int, Context), but it
        // calls applyFixConfig, which skips ResponseDelayFir and the response commands. Its 1 or
        // -1 is returned without updating configState.
        MobileConfig config = null;
        if(audioType ==0) {
            Log.d("DovilaConfig","autoConfig 3675!");
            config = DovilaConfig.config3675 == null? loadConfig(audioType, context):DovilaConfig.config3675;
        }else if(audioType == 3) {
            Log.d("DovilaConfig","autoConfig 14700!");
            config = DovilaConfig.config14700 == null? loadConfig(audioType, context):DovilaConfig.config14700;
        }else{
            configState = -1;
            return -2;
        }
        DovilaConfig.configType = audioType;
        DovilaApi.setTimeOut(1000);
        try{
            if (config != null ){
                return applyFixConfig(config);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            DovilaApi.setTimeOut(3000);
        }
        configState = -1;
        return 2;
    }


    /**
     * 根据用户手机型号自动配置
     */
    @SuppressWarnings("static-access")
    public static int autoConfig(Context context){

        // Tries type 3 first, and applies that config when a block matched and the baud-rate
        // change succeeds. Type 0 is tried only when the type-3 config has _support_3675_only "s"
        // in any case and the type-0 config has a sample rate other than "n".
        String model = Build.MODEL;

        // Stays false when no type-3 block matched, so the type-0 attempt below is then never
        // made.
        boolean isSupport_3675_Only = false;
        MobileConfig mc = loadConfig(3, context);
        if(mc != null){
            if("s".equals(mc.get_support_3675_only().toLowerCase())){
                isSupport_3675_Only = true;
            }

            //try to init sdk with audio type 14700.
            int sampleRate = 44100;
            // A sample rate of "n" keeps the default 44100; any other text must parse as an int,
            // or Integer.valueOf throws NumberFormatException out of this method.
            if(!"n".equals(mc.getSampleRate())){
                sampleRate = Integer.valueOf(mc.getSampleRate());
            }

            // The SDK is initialised before changeBaudrate is asked to switch to type 3; only a
            // true result leads to applying the config.
            DovilaApi.initSDK(3, sampleRate);
            boolean bRet = DovilaApi.changeBaudrate(3);
            if(bRet)
            {
                configType = 3;
                // configState takes doConfig's 1 or -1, and the same value is returned.
                return configState = doConfig(mc);
            }
        }

        //try to init sdk with audio type 3675.
        MobileConfig mcD  = loadConfig(0, context);

        if(isSupport_3675_Only && mcD != null && !"n".equals(mcD.getSampleRate())){
            DovilaApi.initSDK(0, Integer.valueOf(mcD.getSampleRate()));
            boolean bRet = DovilaApi.changeBaudrate(0);
            if(bRet){
                configType = 0;
                return configState = doConfig(mcD);
            }
        }

        //can't init AudioManager, try to init the device with default values.
        DovilaApi.initSDK(3, 44100);
        // Reached after the SDK was initialised again as type 3 at 44100; configState is reset, so
        // getConfigArgs returns null afterwards.
        configState = -1;
        return 2;
    }

    /**
     * apply all configured values, then send the response delay and pre-length commands.
     * @return 1 - success; -1 - failed.
     */
    @SuppressWarnings("static-access")
    protected static int doConfig(MobileConfig mc){

        // Applies settings in a fixed order and skips each whose text is "n". The first helper
        // that returns false ends the run with -1, and the settings already applied stay in
        // effect. Example: MinAmplitude "n" and PCMBuffer "4096" skip the first helper and call
        // applyPcmBuffer(4096).
        if(!mc.getMinAmplitude().equals("n")){
            if (!applyMinAmplitude(Integer.valueOf(mc.getMinAmplitude()))){
                return -1;
            }
        }
        // PCMBuffer and InitTrackArgs both uninitialise and re-initialise audio after storing
        // their value, so one run can restart audio twice.
        if(!mc.getPCMBuffer().equals("n")){
            if (!applyPcmBuffer(Integer.valueOf(mc.getPCMBuffer()))){
                return -1;
            }
        }
        if(!mc.getSampleRate().equals("n")){
            if (!applySampleRate(Integer.valueOf(mc.getSampleRate()))){
                return -1;
            }
        }
        // ResponseDelayFir is sent as a device command through applyResponseDelay rather than a
        // driver setter. A zero or negative transfer count fails the run here, unlike the later
        // unchecked sends.
        if(!mc.getResponseDelayFir().equals("n")){
            if (!applyResponseDelay(Integer.valueOf(mc.getResponseDelayFir()))){
                return -1;
            }
        }
        if(!mc.getTimeout().equals("n")){
            if (!applyTimeout(Integer.valueOf(mc.getTimeout()))){
                return -1;
            }
        }
        if(!mc.getPlayDelay().equals("n")){
            if (!applyPlayDelay(Integer.valueOf(mc.getPlayDelay()))){
                return -1;
            }
        }
        if(!mc.getInitTrackArgs().equals("n")){
            if (!applyInitTrackArgs(Integer.valueOf(mc.getInitTrackArgs()))) {
                return -1;
            }
        }
        if(!mc.getMaxAmplitude().equals("n")){
            if (!applyMaxAmplitude(Integer.valueOf(mc.getMaxAmplitude()))) {
                return -1;
            }
        }
        if(!mc.getPreLength().equals("n")){
            if (!applyPreLength(Integer.valueOf(mc.getPreLength()))) {
                return -1;
            }
        }
        if(!mc.getEndLength().equals("n")){
            if (!applyEndLength(Integer.valueOf(mc.getEndLength()))) {
                return -1;
            }
        }
        //response delay and response pre-length are sent twice; their results are not checked.
        int tempCount = 0;

        wrapCommand(new byte[]{});

        // Each pass sends the delay command before the pre-length command. With both set to "n"
        // the loop sends nothing, and the method still returns 1.
        while(tempCount < 2){
            if(!mc.getResponseDelay().equals("n")){
                applyResponseDelay(Integer.valueOf(mc.getResponseDelay()));
            }
            if(!mc.getResponsePreLength().equals("n")){
                applyResponsePreLength(Integer.valueOf(mc.getResponsePreLength()));
            }
            tempCount++;
        }
        return 1;
    }

    /**
     * Same ordered, stop-at-first-false run as doConfig, returning 1 or -1. ResponseDelayFir and
     * the two response commands are left out, so none of the transCommand-based helpers run.
     */
    protected static int applyFixConfig(MobileConfig mc){
        if(!mc.getMinAmplitude().equals("n")){
            if (!applyMinAmplitude(Integer.valueOf(mc.getMinAmplitude()))){
                return -1;
            }
        }
        if(!mc.getPCMBuffer().equals("n")){
            if (!applyPcmBuffer(Integer.valueOf(mc.getPCMBuffer()))){
                return -1;
            }
        }
        if(!mc.getSampleRate().equals("n")){
            if (!applySampleRate(Integer.valueOf(mc.getSampleRate()))){
                return -1;
            }
        }
        if(!mc.getTimeout().equals("n")){
            if (!applyTimeout(Integer.valueOf(mc.getTimeout()))){
                return -1;
            }
        }
        if(!mc.getPlayDelay().equals("n")){
            if (!applyPlayDelay(Integer.valueOf(mc.getPlayDelay()))){
                return -1;
            }
        }
        if(!mc.getInitTrackArgs().equals("n")){
            if (!applyInitTrackArgs(Integer.valueOf(mc.getInitTrackArgs()))) {
                return -1;
            }
        }
        if(!mc.getMaxAmplitude().equals("n")){
            if (!applyMaxAmplitude(Integer.valueOf(mc.getMaxAmplitude()))) {
                return -1;
            }
        }
        if(!mc.getPreLength().equals("n")){
            if (!applyPreLength(Integer.valueOf(mc.getPreLength()))) {
                return -1;
            }
        }
        if(!mc.getEndLength().equals("n")){
            if (!applyEndLength(Integer.valueOf(mc.getEndLength()))) {
                return -1;
            }
        }

        return 1;
    }


    /**
     * 获取当前音频类型配置文件中的8个配置参数.
     */
    public static String[] getConfigArgs(Context context){
        // Returns null unless the last doConfig run returned 1. Each call parses the asset for
        // configType again, with 0 selecting type 0 and any other value type 3, which also
        // overwrites the cached config. The eight raw strings, "n" included, come in doConfig's
        // apply order.
        if(configState != -1){
            MobileConfig mc;
            if(DovilaConfig.configType == 0){
                mc = loadConfig(0, context);
                return new String[]{mc.getMinAmplitude(), mc.getPCMBuffer(), mc.getSampleRate(),
                        mc.getResponseDelayFir(), mc.getTimeout(), mc.getPlayDelay(),
                        mc.getInitTrackArgs(), mc.getMaxAmplitude()
                };
            }else{
                mc = loadConfig(3, context);
                return new String[]{mc.getMinAmplitude(), mc.getPCMBuffer(), mc.getSampleRate(),
                        mc.getResponseDelayFir(), mc.getTimeout(), mc.getPlayDelay(),
                        mc.getInitTrackArgs(), mc.getMaxAmplitude()
                };
            }
        }
        return null;
    }

    /**
     * 读取 mobileConfig3675.xml 中的配置版本.
     */
    public static String getConfigVersion(Context context){
        // Always reads the type-0 asset, whatever type is in use. String concatenation turns a
        // missing version attribute into the text "null".
        AssetManager am = context.getAssets();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            MobileCfgHandler handler = new MobileCfgHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(am.open("I/mobileConfig3675.xml")));
            return "" + handler.getVersion();
        }catch(Exception ex){
            throw rethrow(ex);
        }
    }


    /**
     * load config form string and decide to do immediate.
     * @param content: contains the xml infos.
     */
    public static void loadConfigFromString(String content, int audioType, Context context) {
        // Parses caller-supplied XML with external general and parameter entities turned off and
        // caches the matching block for type 0 or 3. A null cache, when no block matched, makes
        // the next autoConfig parse the asset again. configType is set even for other types, which
        // are otherwise ignored.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            MobileCfgHandler handler = new MobileCfgHandler();
            xr.setContentHandler(handler);

            StringReader sr = new StringReader(content);
            InputSource is = new InputSource(sr);
            xr.parse(is);
            configType = audioType;
            if(audioType == 0){
                config3675 = handler.getConfig();
                if(config3675 != null){
                    // The match is exact and case-sensitive, so "True" or text with surrounding
                    // whitespace does not start a run of autoConfig(int, Context), which then uses
                    // the config just cached.
                    if(config3675.getImmediate().equals("true")){
                        autoConfig(audioType, context);
                    }
                }
            }else if(audioType == 3){
                config14700 = handler.getConfig();
                if(config14700 != null){
                    if(config14700.getImmediate().equals("true")){
                        autoConfig(audioType, context);
                    }
                }
            }

        } catch(Exception ex){
            throw rethrow(ex);
        }
    }

    public static String getVersion(){
        return "V1.00.00.B1172";
    }

    /**
     * getDeclaredMethod finds only methods declared on c itself, not inherited ones. The setting
     * is static and affects every later apply* call until disableReflection.
     */
    public static void enableReflection(Class c){
        useReflection = true;
        reflectTarget = c;
    }

    public static void disableReflection(){
        useReflection = false;
        reflectTarget = null;
    }

    /**
     * Pattern shared by the setter helpers: true when the call returned, false after any exception
     * is printed, including a missing method. invoke ignores the Class receiver for static
     * methods; for an instance method it throws, and the helper yields false.
     */
    private static boolean applyMinAmplitude(int value){
        try{
            if(!useReflection){
                DovilaApi.setMinAvailableAmplitude(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setMinAvailableAmplitude", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On both paths the buffer argument is stored first, then audio is uninitialised and
     * initialised. If a reinit step throws, false is returned with the new argument already set.
     */
    private static boolean applyPcmBuffer(int value){
        try{
            if(!useReflection){
                DovilaApi.setInitBufferArgs(value);

                DovilaApi.uninitAudio();
                DovilaApi.initAudio();
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setInitBufferArgs", Integer.TYPE);
                method.invoke(reflectTarget, value);
                method = reflectTarget.getDeclaredMethod("uninitAudio");
                method.invoke(reflectTarget);
                method = reflectTarget.getDeclaredMethod("initAudio");
                method.invoke(reflectTarget);

            }

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean applySampleRate(int value){
        try{
            if(!useReflection){
                DovilaApi.changeSampleRate(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("changeSampleRate", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the same seven bytes as buildResponseDelayCommand and sends them with transCommand
     * into a seven-byte receive buffer. Success means a positive returned count. Example: 300
     * gives bytes 5 and 6 of 0x01 and 0x2C.
     */
    private static boolean applyResponseDelay(int value){
        System.out.println("call setResponseDelay(" + value + ")");

        boolean bRet = false;
        byte[] cmd = new byte[7];
        byte[] recvBuff = new byte[7];
        int delay = value;
        cmd[0] = (byte)0xf0;
        cmd[1] = (byte)0xc6;
        cmd[2] = (byte)0;
        cmd[3] = (byte)0;
        cmd[4] = (byte)2;
        // Both branches put the value big-endian in bytes 5 and 6, and bits above 16 are dropped,
        // so 65536 is sent as 0x00 0x00. A negative value takes the first branch and sends only
        // its low byte, so -1 becomes 0x00 0xFF.
        if(delay < 255){
            cmd[5] = (byte)0;
            cmd[6] = (byte)(delay & 0xff);
        }else{
            cmd[5] = (byte)((delay >> 8) & 0xff);
            cmd[6] = (byte)(delay & 0xff);
        }

        int retCount = 0;
        try{
            if(!useReflection){
                retCount = DovilaApi.transCommand(cmd, cmd.length, recvBuff);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("transCommand", byte[].class, Integer.TYPE, byte[].class);
                // The reflective result is unboxed from Integer; a null result throws
                // NullPointerException, which the catch turns into false.
                retCount = (Integer) method.invoke(reflectTarget, cmd, cmd.length, recvBuff);
            }
            if(retCount > 0){
                bRet = true;
            }else{
                bRet = false;
            }
        }catch(Exception e){
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * This is the same driver timeout that autoConfig and autoFix set to 1000 and 3000 around a
     * run.
     */
    private static boolean applyTimeout(int value){
        try{
            if(!useReflection){
                DovilaApi.setTimeOut(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setTimeOut", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean applyPlayDelay(int value){
        try{
            if(!useReflection){
                DovilaApi.setPlayDelay(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setPlayDelay", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Like applyPcmBuffer, it stores the argument and then uninitialises and initialises audio.
     */
    private static boolean applyInitTrackArgs(int value){
        try{
            if(!useReflection){
                DovilaApi.setInitTrackBufferArgs(value);

                DovilaApi.uninitAudio();
                DovilaApi.initAudio();
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setInitTrackBufferArgs", Integer.TYPE);
                method.invoke(reflectTarget, value);
                method = reflectTarget.getDeclaredMethod("uninitAudio");
                method.invoke(reflectTarget);
                method = reflectTarget.getDeclaredMethod("initAudio");
                method.invoke(reflectTarget);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean applyMaxAmplitude(int value){
        try{
            if(!useReflection){
                DovilaApi.setMaxAmplitude(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setMaxAmplitude", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean applyPreLength(int value){
        try{
            if(!useReflection){
                DovilaApi.setPreLength(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setPreLength", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean applyEndLength(int value){
        try{
            if(!useReflection){
                DovilaApi.setEndLength(value);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("setEndLength", Integer.TYPE);
                method.invoke(reflectTarget, value);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the bytes from buildResponsePreLengthCommand with a 260-byte receive buffer. Returns
     * true only for a positive transfer count, and false for zero, a negative count or any
     * exception.
     */
    private static boolean applyResponsePreLength(int value){
        System.out.println("call setResponsePreLength(" + value + ")");

        byte[] recvBuff = new byte[260];
        int retCount = 0;
        boolean bRet = false;

        byte[] cmd = buildResponsePreLengthCommand(value);
        try{
            if(!useReflection){
                retCount = DovilaApi.transCommand(cmd, cmd.length, recvBuff);
            }else if(useReflection){
                Method method = reflectTarget.getDeclaredMethod("transCommand", byte[].class, Integer.TYPE, byte[].class);
                retCount = (Integer) method.invoke(reflectTarget, cmd, cmd.length, recvBuff);
            }
            if(retCount > 0){
                bRet = true;
            }else{
                bRet = false;
            }
        }catch(Exception e){
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Seven bytes: a fixed five-byte header whose byte 4 is the payload length 2, then the value
     * big-endian in bytes 5 and 6, keeping only the low 16 bits. Example: 200 gives 0x00 0xC8, and
     * 512 gives 0x02 0x00.
     */
    public static byte[] buildResponsePreLengthCommand(int value){
        byte[] cmd = new byte[7];
        cmd[0] = (byte)0xf0;
        cmd[1] = (byte)0xc7;
        cmd[2] = (byte)0;
        cmd[3] = (byte)0;
        cmd[4] = (byte)2;
        if(value < 255){
            cmd[5] = (byte)0;
            cmd[6] = (byte)(value & 0xff);
        }else{
            cmd[5] = (byte)((value >> 8) & 0xff);
            cmd[6] = (byte)(value & 0xff);
        }
        return cmd;
    }

    /**
     * Same layout and truncation as buildResponsePreLengthCommand, differing only in byte 1;
     * applyResponseDelay builds identical bytes inline.
     */
    public static byte[] buildResponseDelayCommand(int value){
        byte[] cmd = new byte[7];
        cmd[0] = (byte)0xf0;
        cmd[1] = (byte)0xc6;
        cmd[2] = (byte)0;
        cmd[3] = (byte)0;
        cmd[4] = (byte)2;
        if(value < 255){
            cmd[5] = (byte)0;
            cmd[6] = (byte)(value & 0xff);
        }else{
            cmd[5] = (byte)((value >> 8) & 0xff);
            cmd[6] = (byte)(value & 0xff);
        }
        return cmd;
    }

    /**
     * Prepends a five-byte header to a copy of cmd, with byte 4 holding cmd.length cut to one
     * byte. A two-byte input gives seven bytes with byte 4 equal to 2, and a 300-byte input stores
     * 44 there. An empty input yields the header alone, and null throws NullPointerException.
     */
    public static byte[] wrapCommand(byte[] cmd){
        byte[] bCmdByte = new byte[cmd.length + 5];
        bCmdByte[0] = (byte)0xf0;
        bCmdByte[1] = (byte)0xc3;
        bCmdByte[2] = (byte)0;
        bCmdByte[3] = (byte)0;
        bCmdByte[4] = (byte)cmd.length;
        for(int i = 0; i < cmd.length; i++){
            bCmdByte[i + 5] = cmd[i];
        }
        return bCmdByte;
    }

    public static void main(String[] args) {
        System.out.print(0);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original Throwable, checked or not, is
        // thrown unchanged. Callers write throw rethrow(ex) only so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
