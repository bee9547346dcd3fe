/*
 * Gson-mapped data holder for a JSON object with accessPath, name, packageName and schedule keys.
 * Each key binds to the private field of the same name, which is read and written only through
 * plain getters and setters.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgentPackagePayload {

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
     * This is a boxed Boolean rather than a boolean, so JSON that omits schedule leaves it null
     * and getSchedule returns null. Callers that unbox it must check for null first.
     */
    @SerializedName("schedule")
    @Expose
    private Boolean schedule;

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

}
