/*
 * Common header of every POS request, mapped to the JSON keys MsgType, DeviceID and SeqNO.
 * RegisterReq, IcConfig and TradeReq extend it to add their own fields.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 所有的Pos请求公用参数模型
 */
public class PosBaseRequest implements Serializable {

    @JsonProperty("MsgType")
    private String msgType;

    @JsonProperty("DeviceID")
    private String deviceID;

    /**
     * The key is SeqNO here but SeqNo in PosBaseResponse; Jackson matches keys case-sensitively by
     * default.
     */
    @JsonProperty("SeqNO")
    private String seqNo;


    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String mSeqNO) {
        this.seqNo = mSeqNO;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String mDeviceID) {
        this.deviceID = mDeviceID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String mMsgType) {
        this.msgType = mMsgType;
    }

    /**
     * A static method returning the constant 1L; it declares no serialVersionUID field.
     */
    public static long getSerialversionuid() {
        return 1L;
    }

}
