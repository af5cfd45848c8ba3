package com.obvalin.bidaai.mvp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Pay parameters of a new order: tid names the order, params holds the Alipay order string or the WeChat fields.
 */
public class WxPayParamBean {
    public String tid;
    public ParamsBean params;

    public static class ParamsBean {
        public String params;
        public String timestamp;
        public String sign;
        public String prepayid;
        public String partnerid;
        public String noncestr;
        @SerializedName("package")
        public String packageX;
    }
}
