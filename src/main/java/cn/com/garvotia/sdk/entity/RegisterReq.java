/*
 * Register sign-in request that adds a dealer ID and a TMS status to the common request header.
 * tmsStatus is sent under the key TSMstatus, while RegisterRes reads the key TMSstatus.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterReq extends PosBaseRequest {

    @JsonProperty("TSMstatus")
    private String tmsStatus;

    private String dealerID;

    public String getDealerID() {
        return dealerID;
    }

    public void setDealerID(String dealerID) {
        this.dealerID = dealerID;
    }

    public String getTmsStatus() {
        return tmsStatus;
    }

    public void setTmsStatus(String tmsStatus) {
        this.tmsStatus = tmsStatus;
    }

    /**
     * Static, so it hides rather than overrides the same method in PosBaseRequest; both return 1L.
     */
    public static long getSerialversionuid() {
        return 1L;
    }

}
