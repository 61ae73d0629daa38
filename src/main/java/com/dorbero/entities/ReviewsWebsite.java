package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one review site: the address of its logo and of the site itself.
 */
public class ReviewsWebsite {

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("url")
    private String url;

    /**
     * 
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 
     * @return The url
     */
    public String getUrl() {
        return url;
    }

}
