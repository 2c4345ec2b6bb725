/*
 * Generic response wrapper that adds a typed payload under the JSON key Detail to the fields
 * inherited from BaseResponse.
 */
package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEntity<T> extends BaseResponse {

    @JsonProperty("Detail")
    public T detail;

    public BaseEntity(T obj) {
        this.detail = obj;
    }

    public BaseEntity() {
    }

}
