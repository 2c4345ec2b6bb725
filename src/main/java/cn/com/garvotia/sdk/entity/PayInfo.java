/*
 * Order details for one payment. Only orderNo and customInfo take part in JSON, under the keys
 * OutOrderNO and Comment, and unknown keys are skipped when reading. Every other field is marked
 * @JsonIgnore, so Jackson leaves it out in both directions. Because the class is Serializable,
 * Java serialization still writes those fields, so they can travel inside the app even though they
 * never reach the JSON.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayInfo implements Serializable {

    @JsonIgnore
    private String comId;

    /**
     * BigDecimal keeps the amount exact, for example 12.30 stays 12.30, where a double could round
     * it.
     */
    @JsonIgnore
    private BigDecimal tradeMoney;

    /**
     * The Java name differs from the JSON key OutOrderNO; keep the annotation if the field is
     * renamed, or the key changes.
     */
    @JsonProperty("OutOrderNO")
    private String orderNo;

    @JsonIgnore
    private String businessName;

    @JsonIgnore
    private String tradeRemarks;

    @JsonIgnore
    private String orderTime;

    @JsonIgnore
    private String userNumber;

    /**
     * Sent as Comment; this and orderNo are the only values that reach the JSON.
     */
    @JsonProperty("Comment")
    private String customInfo;

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    /**
     * Holds a class name as a string; nothing here loads or checks it.
     */
    @JsonIgnore
    private String callBackClassName;

    @JsonIgnore
    private String cancelCallBackClassName;

    @JsonIgnore
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCancelCallBackClassName() {
        return cancelCallBackClassName;
    }

    public void setCancelCallBackClassName(String cancelCallBackClassName) {
        this.cancelCallBackClassName = cancelCallBackClassName;
    }

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public BigDecimal getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(BigDecimal tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getTradeRemarks() {
        return tradeRemarks;
    }

    public void setTradeRemarks(String tradeRemarks) {
        this.tradeRemarks = tradeRemarks;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getCallBackClassName() {
        return callBackClassName;
    }

    public void setCallBackClassName(String callBackClassName) {
        this.callBackClassName = callBackClassName;
    }
}
