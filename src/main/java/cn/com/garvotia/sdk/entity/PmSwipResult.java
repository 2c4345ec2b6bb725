/*
 * Result of reading a card, the type BluetoothPos.getPmSwipResult returns and TradeReq carries on
 * to a transaction. It holds the card number, read type, encrypted track 2 and 3 data, IC field 55
 * data, sequence number and expiry, plus two random values from the read. It also holds a parsed
 * ICCardResult with the chip details. Every field stays null until set, and nothing here checks
 * that the values agree with each other.
 */
package cn.com.garvotia.sdk.entity;

import java.io.Serializable;

/**
 * 刷卡结果参数
 */
public class PmSwipResult implements Serializable {

    /**
     * 刷卡卡号
     */
    private String cardNo;

    /**
     * 刷卡类型
     */
    private String swipType;

    /**
     * 2磁道加密数据
     */
    private String trk2Str;

    /**
     * 3磁道加密数据
     */
    private String trk3Str;

    /**
     * IC卡55域数据
     */
    private String icData55;

    /**
     * 卡片序列号
     */
    private String cardSequenceNumber;

    /**
     * 卡有效期
     */
    private String cardExpirationDate;

    /**
     * 刷卡后返回的随机数据
     */
    private String encRandomNumber;

    /**
     * 刷卡后PIN密钥的随机数据
     */
    private String pinRandomNumber;

    /**
     * Chip details kept apart from the raw icData55 string; because ICCardResult is Serializable,
     * the whole result serializes as one object graph, and this stays null when no chip data was
     * set.
     */
    private ICCardResult icCardResult;

    public String getEncRandomNumber() {
        return encRandomNumber;
    }

    public void setEncRandomNumber(String encRandomNumber) {
        this.encRandomNumber = encRandomNumber;
    }

    public String getPinRandomNumber() {
        return pinRandomNumber;
    }

    public void setPinRandomNumber(String pinRandomNumber) {
        this.pinRandomNumber = pinRandomNumber;
    }

    public ICCardResult getIcCardResult() {
        return icCardResult;
    }

    public void setIcCardResult(ICCardResult icCardResult) {
        this.icCardResult = icCardResult;
    }

    public String getSwipType() {
        return swipType;
    }

    public void setSwipType(String swipType) {
        this.swipType = swipType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTrk2Str() {
        return trk2Str;
    }

    public void setTrk2Str(String trk2Str) {
        this.trk2Str = trk2Str;
    }

    public String getTrk3Str() {
        return trk3Str;
    }

    public void setTrk3Str(String trk3Str) {
        this.trk3Str = trk3Str;
    }

    public String getIcData55() {
        return icData55;
    }

    public void setIcData55(String icData55) {
        this.icData55 = icData55;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }
}
