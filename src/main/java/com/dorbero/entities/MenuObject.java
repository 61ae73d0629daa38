package com.dorbero.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MenuObject {

    /**
     * The list starts empty, so a response without the key leaves it empty rather than null.
     */
    @Expose
    @SerializedName("menus")
    private List<Menu> menus = new ArrayList<Menu>();

    /**
     * 
     * @return The menus
     */
    public List<Menu> getMenus() {
        return menus;
    }

}
