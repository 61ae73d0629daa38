/*
 * Gson maps the JSON key "referral" into this holder. CouponsFragment receives it from the
 * promo-code web call and keeps the referral when it is not null.
 */
package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionCode
{

    @Expose
    @SerializedName("referral")
    private String referral;

    /**
     * 
     * @return The referral
     */
    public String getReferral()
    {
        return referral;
    }

    /**
     * 
     * @param referral
     *        The referral
     */
    public void setReferral(String referral)
    {
        this.referral = referral;
    }

}
