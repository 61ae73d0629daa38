package com.dorbero.helpers;

public class Utils {

    /**
     * True for null and for the empty string; blank text counts as present.
     */
    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

}
