/*
 * Gson-mapped data holder for the staging JSON's ProductPayLoad object; each key binds to the field of the same name.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductPayLoad {

    @SerializedName("id")
    @Expose
    private Integer id;

    public Integer getId() {
        return id;
    }

}
