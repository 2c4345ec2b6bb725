/*
 * Register sign-in response read from JSON, and the type BluetoothPos.register takes. It holds the
 * dealer name and number, sign date and time, TMS status, and a PIN key with its check value, on
 * top of the common response fields. Unknown keys are skipped.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 注册签到
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterRes extends PosBaseResponse {

    @JsonProperty("DealerName")
    private String dealerName;

    @JsonProperty("DealerNo")
    private String dealerNo;

    @JsonProperty("SignDate")
    private String signDate;

    @JsonProperty("TMSstatus")
    private String tmsStatus;

    @JsonProperty("SignTime")
    private String signTime;

    @JsonProperty("PinKey")
    private String pinKey;

    private String pinKeyCheckNo;

    public String getPinKey() {
        return pinKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public String getPinKeyCkeckNo() {
        return pinKeyCheckNo;
    }

    public void setPinKeyCkeckNo(String pinKeyCkeckNo) {
        this.pinKeyCheckNo = pinKeyCkeckNo;
    }

    public String getDealerNo() {
        return dealerNo;
    }

    public void setDealerNo(String dealerNo) {
        this.dealerNo = dealerNo;
    }

    public String getTmsStatus() {
        return tmsStatus;
    }

    public void setTmsStatus(String tmsStatus) {
        this.tmsStatus = tmsStatus;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }
}
