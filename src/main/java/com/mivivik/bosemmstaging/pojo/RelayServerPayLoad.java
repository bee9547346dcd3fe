/*
 * Gson-mapped data holder for the staging JSON's RelayServerPayLoad object; each key binds to the field of the same name.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RelayServerPayLoad {

    @SerializedName("hostname")
    @Expose
    private String hostname;
    @SerializedName("port")
    @Expose
    private Integer port;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("path")
    @Expose
    private String path;

    public String getHostname() {
        return hostname;
    }

    public Integer getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

}
