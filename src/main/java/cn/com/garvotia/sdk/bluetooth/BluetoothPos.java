/*
 * Defines what a Bluetooth POS driver offers the SDK: opening and closing the link, reading
 * terminal identity, register sign-in with a RegisterRes, loading master and encryption keys,
 * reading a card into a PmSwipResult, PIN entry for an amount, a MAC over raw bytes, and loading
 * IC card AID and public-key parameters. Results come back as booleans or strings. An
 * implementation keeps a last error code and message, plus the POS type and the Android context
 * that callers set through the interface.
 */
package cn.com.garvotia.sdk.bluetooth;

import android.content.Context;

import cn.com.garvotia.sdk.entity.PmSwipResult;
import cn.com.garvotia.sdk.entity.RegisterRes;

import java.math.BigDecimal;

public interface BluetoothPos {

    String getPosType();

    void setPosType(String posType);

    /**
     * Stores the code that getLastError returns; getLastErrorMsg gives the matching text.
     */
    void setLastError(int error);

    int getLastError();

    String getLastErrorMsg();

    /**
     * 连接指定的蓝牙设备
     */
    String ConectSpp(String address);


    /**
     * 断开连接的蓝牙设备<br>
     * 或关闭蓝牙接口<br>
     */
    boolean CloseSpp();

    /**
     * 断开与pos的蓝牙连接
     */
    boolean unLink();

    /**
     * 自动连接设备
     */
    boolean autoLink();

    /**
     * 获取终端id<br>
     *
     * @return 返回终端编号
     */
    String getTermId();

    boolean setTermId(String termId);

    /**
     * 获取序列号<br>
     *
     * @return 返回序列号
     */
    String getSeqNo();

    /**
     * 获取终端型号
     */
    String getPosTypeNo();

    /**
     * 获取终端sn序列号<br>
     *
     * @return SN序列号
     */
    String getSn();


    /**
     * 终端注册签到<br>
     */
    String register(RegisterRes regRes);


    /**
     * 终端重置
     */
    boolean reset();

    /**
     * 更新MasterKey<br>
     *
     * @return 更新主密钥结果
     */
    String updateMasterKey(String masterKey, String paramKeyCheck);

    /**
     * Takes a key and a check value, the same shape as updateMasterKey.
     */
    String updateEncKey(String interKey, String paramKeyCheck);

    /**
     * 获取输入密码的随机数<br>
     *
     * @return 交易密钥
     */
    String getPayPassword();

    byte[] getPayPasswordByte();

    /**
     * 设备刷卡<br>
     */
    boolean swingCard();

    /**
     * 返回刷卡后的结果<br>
     *
     * @return 刷卡结果
     */
    PmSwipResult getPmSwipResult();


    void setContext(Context context);

    /**
     * Works on raw bytes both ways, unlike most members here, which return strings.
     */
    byte[] mac(byte[] src);

    /**
     * The amount is a BigDecimal, the same type TradeReq uses for tradeMoney.
     */
    boolean inputPayPassWord(BigDecimal paymoney);

    // AID参数
    boolean addIcAid(String aidhex);

    // PK参数
    boolean addIcCardPK(String pkhex);

    // 删除IC卡PK参数
    boolean clearIcCardPK(String ridhex);

    // 删除IC卡AID参数
    boolean clearAllIcCardAid(String aidhex);


    boolean isIcAidAndPkFinish();

}
