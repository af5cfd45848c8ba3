package com.obvalin.bidaai.mvp.model;

/**
 * Envelope of every API reply: status 200 on success, msg otherwise tells why.
 */
public class BaseResponse<T> {
    public int status;
    public String msg;
    public T data;
}
