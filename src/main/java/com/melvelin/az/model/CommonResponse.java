package com.melvelin.az.model;

import lombok.Setter;

/**
 * Envelope of every server reply: code 100 means success, otherwise msg says why; data is the
 * payload. Read by fastjson (setters) and Gson (fields), so the names must stay code/msg/data.
 */
@Setter
public class CommonResponse<T> {
    Integer code;
    String msg;
    T data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
