/*
 * Holds a failure reply as five string fields that Jackson writes under the keys named in each
 * @JsonProperty. The fields can be filled only through their setters.
 */
package com.garvotia.tools.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 客户端自己构造的失败应答，各Handler按"Code"和"m_sMessage"读取
 */
public class AppResponseF {

    @JsonProperty("Status")
    private String status;

    @JsonProperty("ErrorInfo")
    private String errorInfo;

    @JsonProperty("Code")
    private String code;

    @JsonProperty("ErrorMsg")
    private String errorMsg;

    /**
     * The Java name message differs from its JSON key m_sMessage, and the annotation sets the key,
     * so renaming this field leaves the JSON unchanged.
     */
    @JsonProperty("m_sMessage")
    private String message;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
