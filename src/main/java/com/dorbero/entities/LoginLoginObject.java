package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the /login/login/ answer: the signed-in guest's own referral code.
 */
public class LoginLoginObject {

    @Expose
    @SerializedName("referral")
    private String referral;

    /**
     * 
     * @return The referral
     */
    public String getReferral() {
        return referral;
    }

}
