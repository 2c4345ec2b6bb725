/*
 * Response holding one downloaded IC parameter item: a type, a TLV string and a hasTlv flag, on
 * top of the common POS response fields.
 */
package cn.com.garvotia.sdk.entity;

public class IcConfigDownLoadRes extends PosBaseResponse {
    private String type;

    private String tlvString;

    /**
     * A primitive, so it is false until set and is never null.
     */
    private boolean hasTlv;

    public boolean isHasTlv() {
        return hasTlv;
    }

    public void setHasTlv(boolean hasTlv) {
        this.hasTlv = hasTlv;
    }

    public String getTlvString() {
        return tlvString;
    }

    public void setTlvString(String tlvString) {
        this.tlvString = tlvString;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
