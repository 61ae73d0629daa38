/*
 * Gson fills this holder from a JSON object whose "reviews-websites" key carries an array of
 * ReviewsWebsite entries.
 */
package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReviewsObject {

    /**
     * The list starts out empty, so a JSON object without the key gives an empty list rather than
     * null. The setter, however, may store null.
     */
    @Expose
    @SerializedName("reviews-websites")
    private List<ReviewsWebsite> reviewsWebsites = new ArrayList<ReviewsWebsite>();

    /**
     * 
     * @return The reviewsWebsites
     */
    public List<ReviewsWebsite> getReviewsWebsites() {
        return reviewsWebsites;
    }

    /**
     * 
     * @param reviewsWebsites
     *        The reviews-websites
     */
    public void setReviewsWebsites(List<ReviewsWebsite> reviewsWebsites) {
        this.reviewsWebsites = reviewsWebsites;
    }

}
