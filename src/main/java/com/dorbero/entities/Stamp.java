/*
 * Gson fills this holder from the JSON keys "code" and "idStamp", both kept as strings. The
 * getters and setters store values as given and do no checking or conversion.
 */
package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stamp {

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("idStamp")
    private String idStamp;

    /**
     * 
     * @return The code
     */
    public String getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *        The code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 
     * @return The idStamp
     */
    public String getIdStamp() {
        return idStamp;
    }

    /**
     * 
     * @param idStamp
     *        The idStamp
     */
    public void setIdStamp(String idStamp) {
        this.idStamp = idStamp;
    }

}
