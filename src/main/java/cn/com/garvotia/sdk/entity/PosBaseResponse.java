/*
 * Common fields of every POS response, read from the JSON keys MsgType, TradeSatus, TradeMessage,
 * SeqNo, DeviceID and BatchNO. Unknown keys are skipped, so extra fields in a reply do not fail
 * parsing. TradeRes, RegisterRes and IcConfigDownLoadRes extend it.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PosBaseResponse implements Serializable {

    @JsonProperty("MsgType")
    private String msgType;

    /**
     * The JSON key and the accessors are spelled TradeSatus while the field is tradeStatus;
     * replies are matched on the key exactly as written.
     */
    @JsonProperty("TradeSatus")
    private String tradeStatus;

    @JsonProperty("TradeMessage")
    private String tradeMessage;

    @JsonProperty("SeqNo")
    private String seqNo;

    @JsonProperty("DeviceID")
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Declared after the methods but mapped like the other fields, under the key BatchNO.
     */
    @JsonProperty("BatchNO")
    private String batchNo;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTradeSatus() {
        return tradeStatus;
    }

    public void setTradeSatus(String mTradeSatus) {
        this.tradeStatus = mTradeSatus;
    }

    public String getTradeMessage() {
        return tradeMessage;
    }

    public void setTradeMessage(String mTradeMessage) {
        this.tradeMessage = mTradeMessage;
    }


}
