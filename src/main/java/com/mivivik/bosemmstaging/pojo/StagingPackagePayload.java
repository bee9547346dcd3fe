/*
 * Gson-mapped holder with the same accessPath, name, packageName and schedule keys as
 * AgentPackagePayload, plus a version string. The two classes share no supertype, so values move
 * between them only by copying fields one at a time.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StagingPackagePayload {

    @SerializedName("accessPath")
    @Expose
    private String accessPath;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    /**
     * Boxed Boolean, so an absent schedule key stays null rather than becoming false.
     */
    @SerializedName("schedule")
    @Expose
    private Boolean schedule;
    /**
     * Version is kept as an opaque String; nothing here parses or compares it.
     */
    @SerializedName("version")
    @Expose
    private String version;

    public String getAccessPath() {
        return accessPath;
    }

    public void setAccessPath(String accessPath) {
        this.accessPath = accessPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Boolean getSchedule() {
        return schedule;
    }

    public void setSchedule(Boolean schedule) {
        this.schedule = schedule;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
