/*
 * Top-level Gson-mapped object with code and host strings plus a nested PayLoad, which Gson builds
 * recursively while parsing.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanDetails {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("host")
    @Expose
    private String host;
    /**
     * This is null when the JSON has no payLoad key. The capital L must match the JSON key
     * exactly.
     */
    @SerializedName("payLoad")
    @Expose
    private PayLoad payLoad;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public PayLoad getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(PayLoad payLoad) {
        this.payLoad = payLoad;
    }

}
