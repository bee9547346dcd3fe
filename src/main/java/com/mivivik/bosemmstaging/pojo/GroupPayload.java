/*
 * Gson-mapped data holder for the staging JSON's GroupPayload object; each key binds to the field of the same name.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupPayload {

    @SerializedName("group")
    @Expose
    private String group;

    public String getGroup() {
        return group;
    }

}
