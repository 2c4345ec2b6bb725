/*
 * Request body for the TMS call that sends only the SN ID string, under the JSON key Req.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TmsReq {


    @JsonProperty("Req")
    public String snid;

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }
}
