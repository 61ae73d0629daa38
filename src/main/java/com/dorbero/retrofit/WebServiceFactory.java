package com.dorbero.retrofit;

import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * Holds the one WebService. Its endpoint reads APIConstants.SERVER_URL on every call, so a new
 * value of that field applies to the calls made after it is set.
 */
public class WebServiceFactory {

    private static WebService mWebService;

    public static synchronized WebService getInstance() {
        if (mWebService == null) {
            mWebService = new RestAdapter.Builder()
                    .setEndpoint(new Endpoint() {
                        @Override
                        public String getUrl() {
                            return APIConstants.SERVER_URL;
                        }

                        @Override
                        public String getName() {
                            return "default";
                        }
                    })
                    .build()
                    .create(WebService.class);
        }
        return mWebService;
    }

}
