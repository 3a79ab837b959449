/*
 * Carries the payment parameters a web page hands over as JSON, one String field per key. fastjson
 * binds keys to fields through the getters and setters, so each bean property name must match its
 * JSON key exactly. The one key that is a Java keyword is bound through @JSONField instead. Every
 * value stays a string, and this class neither converts nor checks any of them.
 */
package com.dormenix.kgparent.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Payment parameters handed over by a web page (the "pay" JSON).
 */
public class WechatPayEntity {

    private String appid;
    private String noncestr;
    /**
     * The payment API's own name for this field is "package" (a Java keyword).
     */
    @JSONField(name = "package")
    private String packageValue;
    private String partnerid;
    private String prepayid;
    /**
     * Kept as a String, not a number, so no parsing or overflow can happen here; any conversion is
     * left to the reader.
     */
    private String timestamp;
    /**
     * Carried exactly as received; this class never computes or checks it.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
