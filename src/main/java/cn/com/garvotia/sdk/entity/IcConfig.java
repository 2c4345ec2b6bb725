/*
 * Request for IC parameter configuration that adds the strings f62 and icConfig to the common POS
 * request header.
 */
package cn.com.garvotia.sdk.entity;

public class IcConfig extends PosBaseRequest {

    private String f62;

    public String getF62() {
        return f62;
    }

    public void setF62(String f62) {
        this.f62 = f62;
    }

    private String icConfig;

    public String getIcConfig() {
        return icConfig;
    }

    public void setIcConfig(String icConfig) {
        this.icConfig = icConfig;
    }
}
