package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the /stamps/get answer; the count stays a string, as the API sends it.
 */
public class StampsObject {

    @Expose
    @SerializedName("stamps")
    private String stamps;

    /**
     * 
     * @return The stamps
     */
    public String getStamps() {
        return stamps;
    }

}
