package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one menu: its title and the PDF file name that MenuPDF joins to the media path.
 */
public class Menu {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("pdf-url")
    private String pdfUrl;

    /**
     * 
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @return The pdf-url
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

}
