/*
 * Transaction request built after a card read. It carries the amount, PIN data, the PmSwipResult,
 * the POS type, the dealer and batch, and optional fields such as signature path, fee ID and
 * location, all on top of the common request header. Two requests are equal when their batch
 * number, sequence number and device ID match, and the other fields are not compared. That makes
 * it usable as a key in hash-based collections for one transaction.
 */
package cn.com.garvotia.sdk.entity;

import java.math.BigDecimal;

public class TradeReq extends PosBaseRequest {

    public BigDecimal tradeMoney;

    public String pinData;

    public PmSwipResult pmSwipResult;

    public String posType;

    public String dealerID;

    public String batchNo;

    public String auditPic;

    public String signPath;

    public String poundageID;

    public String tradeOnlyMark;

    public String customInfo;

    public String ksn;
    public String locationb45;

    public String status;

    /**
     * Public and has no accessor pair, unlike most fields here; the same holds for title.
     */
    public Class<?> targetCls;

    public String title;

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getTradeOnlyMark() {
        return tradeOnlyMark;
    }

    public void setTradeOnlyMark(String tradeOnlyMark) {
        this.tradeOnlyMark = tradeOnlyMark;
    }

    public String getPoundageID() {
        return poundageID;
    }

    public void setPoundageID(String poundageID) {
        this.poundageID = poundageID;
    }

    public String getSignPath() {
        return signPath;
    }

    public void setSignPath(String signPath) {
        this.signPath = signPath;
    }

    public String getAuditPic() {
        return auditPic;
    }

    public void setAuditPic(String auditPic) {
        this.auditPic = auditPic;
    }

    public String getLocationb45() {
        return locationb45;
    }

    public void setLocationb45(String locationb45) {
        this.locationb45 = locationb45;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getDealerID() {
        return dealerID;
    }

    public void setDealerID(String dealerID) {
        this.dealerID = dealerID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public PmSwipResult getPmSwipResult() {
        return pmSwipResult;
    }

    public void setPmSwipResult(PmSwipResult pmSwipResult) {
        this.pmSwipResult = pmSwipResult;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public BigDecimal getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(BigDecimal tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    /**
     * Builds the text of batchNo, then seqNo, then deviceID for each side and compares the two
     * strings. For example, batch 000001, seq 12 and device D1 both give 00000112D1, so the
     * requests are equal. A null part is appended as the text null, so two requests with all three
     * values null are equal.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and other types; subclasses of TradeReq pass.
        if (!(o instanceof TradeReq)) {
            return false;
        }
        TradeReq obj = (TradeReq) o;
        StringBuilder builder = new StringBuilder();
        builder.append(obj.getBatchNo()).append(obj.getSeqNo());
        builder.append(obj.getDeviceID());
        StringBuilder builder1 = new StringBuilder();
        builder1.append(this.batchNo).append(this.getSeqNo()).append(this.getDeviceID());
        return builder.toString().equals(builder1.toString());
    }

    /**
     * Hashes the same joined string that equals compares, so equal requests share a hash code.
     */
    @Override
    public int hashCode() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.batchNo).append(this.getSeqNo()).append(this.getDeviceID());
        return builder.toString().hashCode();
    }

}
