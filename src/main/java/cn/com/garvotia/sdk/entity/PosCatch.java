/*
 * Cache record the SDK keeps for a POS: dealer ID, sign-in date, batch and serial numbers, SN and
 * device IDs, and two flags that mark whether IC public keys and IC AIDs have been loaded. It has
 * no JSON annotations and does not implement Serializable, so how it is stored depends on the
 * caller.
 */
package cn.com.garvotia.sdk.entity;

/**
 * Pos机接入SDK的时候缓存用的实体类
 */
public class PosCatch {

    private String dealerID;
    /**
     * Both flags are primitives, so a new instance starts with each one false.
     */
    private boolean icPkFinish;
    private boolean icAidFinish;
    private String signDate;
    private String batchNo;
    private String serialNo;
    private String snId;
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSnId() {
        return snId;
    }

    public void setSnId(String snId) {
        this.snId = snId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDealerID() {
        return dealerID;
    }

    public void setDealerID(String dealerID) {
        this.dealerID = dealerID;
    }

    public boolean isIcPkFinish() {
        return icPkFinish;
    }

    public void setIcPkFinish(boolean icPkFinish) {
        this.icPkFinish = icPkFinish;
    }

    public boolean isIcAidFinish() {
        return icAidFinish;
    }

    public void setIcAidFinish(boolean icAidFinish) {
        this.icAidFinish = icAidFinish;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }
}
