package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Common header of every backend reply: "Code" ("0000" means success) and "m_sMessage".
 */
public class BaseResponse {

    @JsonProperty("Code")
    private String code;

    @JsonProperty("m_sMessage")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
