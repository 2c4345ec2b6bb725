/*
 * Generic request wrapper that carries one payload object under the JSON key Req; unknown keys are
 * skipped when reading.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseRequest<T> implements Serializable {
    @JsonProperty("Req")
    public T detail;

    public BaseRequest(T obj) {
        this.detail = obj;
    }

    public BaseRequest() {
    }

}
