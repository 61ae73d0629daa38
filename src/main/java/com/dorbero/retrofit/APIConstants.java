/*
 * Static app settings: nine drawable ids, merchant name, contact and location strings, social page
 * identifiers, and the server endpoints used for requests.
 */
package com.dorbero.retrofit;

import com.dorbero.R;

public class APIConstants {

    /**
     * Nine drawable resource ids, in order from gal1 to gal9.
     */
    public static final int ids[] = {R.drawable.gal1,R.drawable.gal2,R.drawable.gal3,R.drawable.gal4,R.drawable.gal5
            ,R.drawable.gal6,R.drawable.gal7,R.drawable.gal8,R.drawable.gal9
    };
    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    public static final String NAME_OF_MERCHANT = "Sample Shop App";
    public static final String TOS_URL = "";
    public static final String SURVEY_URL = "";
    public static final String MERCHANT_WEB_URL = "http://www.merchant.example";
    public static final String ORDER_ONLINE_URL = "";
    public static final String FB_PAGE_ID = "YOUR_FB_PAGE_ID";
    public static final String FB_PAGE_URL = "https://www.facebook.com/sampleshop";
    public static final String ADDRESS_1 = "100 Sample Street\nSample City A1A 1A1\nSample Region";
    public static final String ADDRESS_2 = "";
    /**
     * Coordinates are held as strings; the second location's LAT_2 and LONG_2, like ADDRESS_2, are
     * empty.
     */
    public static final String LAT_1 = "45.0000000";
    public static final String LONG_1 = "-73.0000000";
    public static final String LAT_2 = "";
    public static final String LONG_2 = "";
    public static final String CONTACT_NUMBER_1 = "+1 555-555-0100";
    public static final String CONTACT_EMAIL = "contact@merchant.example";
    public static final String LIVE_URL = "https://api.example/app/shop/app";
    public static final String DIRECT_LOGIN_URL = "https://api.example/app/shop/directlogin";

    /**
     * Unlike the other fields this one is not final, so code can point requests at another server
     * at run time; it starts as LIVE_URL.
     */
    public static String SERVER_URL = LIVE_URL;
    
}
