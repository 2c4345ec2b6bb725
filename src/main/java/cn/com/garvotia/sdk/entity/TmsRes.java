/*
 * TMS response read from JSON that carries a device ID and two keys, each with its own check
 * value: MasterKey with MasterKeyMac, and EncKey with EncKeyMac. The fields are public and also
 * have accessors, and unknown keys are skipped when reading.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TmsRes {

    /**
     * Read from PTDeviceID, a different key from the DeviceID used in PosBaseResponse.
     */
    @JsonProperty("PTDeviceID")
    public String deviceID;

    @JsonProperty("MasterKey")
    public String masterKey;

    /**
     * The JSON key is MasterKeyMac while the Java name says CheckNo; keep the annotation when
     * renaming.
     */
    @JsonProperty("MasterKeyMac")
    public String masterKeyCheckNo;

    @JsonProperty("EncKey")
    public String encKey;

    @JsonProperty("EncKeyMac")
    public String encKeyMac;

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getEncKeyMac() {
        return encKeyMac;
    }

    public void setEncKeyMac(String encKeyMac) {
        this.encKeyMac = encKeyMac;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public String getMasterKeyCheckNo() {
        return masterKeyCheckNo;
    }

    public void setMasterKeyCheckNo(String masterKeyCheckNo) {
        this.masterKeyCheckNo = masterKeyCheckNo;
    }
}
