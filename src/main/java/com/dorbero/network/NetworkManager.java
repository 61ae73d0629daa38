/*
 * Sends GET and POST requests through one shared AsyncHttpClient and passes JSON replies back to
 * the caller's handler. setContext must run before any request, because URL building and the
 * network check both read mContext. Each request wraps the caller's JsonHttpResponseHandler.
 * Successful bodies first go through handleResponseError, which can call mCallback.handleFail or
 * open the login screen. Failures are forwarded in text form. setCallback must run before a reply
 * with errorCode loginFail arrives, because handleFail is called on mCallback without a null
 * check.
 */
package com.dorbero.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dorbero.FacebookLogin;
import com.dorbero.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
	  public static enum NMNotifyError {
	        YES,
	        NO
	    }
	/**
	 * The single instance, created on the first getShared call.
	 */
	private static NetworkManager mNetworkManager;
	/**
	 * One client carries every request, so settings made on it apply to all later calls; ports 80
	 * and 443 serve http and https.
	 */
	private final AsyncHttpClient HTTP_CLIENT = new AsyncHttpClient(false, 80, 443);
	private com.dorbero.object.Callback mCallback = null;
	private Context mContext;
	/**
	 * Synchronized, so two threads making the first call at the same moment still get the same
	 * instance.
	 */
	public static synchronized NetworkManager getShared() {
		if (mNetworkManager == null) {
			mNetworkManager = new NetworkManager();
		}

		return (mNetworkManager);
	}

	public void setCallback(com.dorbero.object.Callback callback){
		mCallback = callback;
	}

	/*
	 * prevent cloning of the network manager
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Stores cookies persistently, keeping the session between requests. With URL encoding off,
	 * URLs and parameters are sent exactly as given. With redirects off, a 3xx reply is not
	 * followed automatically.
	 */
	public void setContext(Context context){
		mContext = context;
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		HTTP_CLIENT.setCookieStore(myCookieStore);
		HTTP_CLIENT.setURLEncodingEnabled(false);
		HTTP_CLIENT.setEnableRedirects(false);
	}


	/**
	 * Returns false when no network is active or the active one is not connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void get(String url, RequestParams params, 
			AsyncHttpResponseHandler responseHandler) {
		get(url, params, NMNotifyError.YES, responseHandler);
	}

	public void get(String url, RequestParams params, 
			NMNotifyError notifyError, final AsyncHttpResponseHandler responseHandler) {
		// Only JSON handlers are served; any other handler is logged and never receives a
		// callback.
		if (responseHandler instanceof JsonHttpResponseHandler) {
			// 20 * 1000 gives 20,000 ms. It is set on the shared client, so posts made after any
			// get also use it.
			HTTP_CLIENT.setTimeout(20 * 1000);
			HTTP_CLIENT.get(getAbsoluteUrl(url), params,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int httpStatus, Header[] headers, JSONObject response) {
					Log.v("response",response.toString());
					// A body that handleResponseError rejects is dropped: the caller gets neither
					// onSuccess nor onFailure.
					if (handleResponseError(response)) {
						((JsonHttpResponseHandler) responseHandler).
						onSuccess(httpStatus, headers, response);
					}
				};
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.e("Network Manager", "onFailure in get request / response : "
							+ responseString);
					((JsonHttpResponseHandler)responseHandler).onFailure(statusCode, headers, 
							responseString, throwable);
				};

				// An error status with a JSON body, or a failure with no body, reaches the caller
				// through the text form above.
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					onFailure(statusCode, headers, String.valueOf(errorResponse != null ? errorResponse : throwable),
							throwable);
				};

			});
		}
		else {
			Log.e("NetworkManager", "error in get methode: responseHandler " +
					"isn't an instance of JsonHttpResponseHandler");
		}
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(url, params, NMNotifyError.YES, responseHandler);
	}

	public void post(String url, RequestParams params, NMNotifyError notifyError, final AsyncHttpResponseHandler responseHandler) {
		if (responseHandler instanceof JsonHttpResponseHandler) {
			Log.i("Network Manager", "responseHandler instanceof JsonHttpResponseHandler");
			HTTP_CLIENT.post(getAbsoluteUrl(url), params, new JsonHttpResponseHandler(){
				public void onSuccess(int httpStatus, Header[] headers, JSONObject response) {
					Log.i("Network Manager", "onSuccess");
					// As in get, a rejected body gets no callback; here it is only logged.
					if (handleResponseError(response)) {
						((JsonHttpResponseHandler) responseHandler).
						onSuccess(httpStatus, headers, response);
					}else {
						Log.e("Network Manager", "error in handle the response of post request / response : " + response.toString() );
						
					}
				};

				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.e("Network Manager", "onFailure in post request / response : "
							+ responseString);
					((JsonHttpResponseHandler) responseHandler).onFailure(statusCode, headers, 
							responseString, throwable);
				};

				// An error status with a JSON body, or a failure with no body, reaches the caller
				// through the text form above.
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					onFailure(statusCode, headers, String.valueOf(errorResponse != null ? errorResponse : throwable),
							throwable);
				};
				
			});
		}
		else {
			Log.e("NetworkManager", "error in post methode: responseHandler " +
					"isn't an instance of JsonHttpResponseHandler");
		}
	}

	/**
	 * Returns whether the caller should receive the body. No "error" key gives true. An errorCode
	 * gives false, and a case-insensitive loginFail also triggers handleFail, so
	 * {"error":"x","errorCode":"LOGINFAIL"} gives handleFail and then false. A 404 status text
	 * gives false. "User not Logged in" opens the login screen and returns true. Any other error
	 * text returns true.
	 */
	private boolean handleResponseError(JSONObject response) {
		Log.v("response handleResponseError",response.toString());
		//check for request error 
		if (response.has("error")) {
			try {
				String error = response.getString("error");

				//check for login error
				if (response.has("errorCode")) {
					if(response.getString("errorCode").equalsIgnoreCase("loginFail")){
						mCallback.handleFail();
					}
					return false;
				}
				else if (error.equalsIgnoreCase("HTTP/1.1 404 Not Found")) {
					Log.e("NetworkManager", "error in the networkManager, error : " + 
							response.getString("error"));
					return false;
				}
				else if (error.equalsIgnoreCase("User not Logged in")) {
					// The login screen opens, yet the body is still handed to the caller.
					showLoginScreen();
					return true;
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only when reading the error fields threw a JSONException.
			return false;
		}


		return true;
	}

	private void showLoginScreen() {
		Intent intent = new Intent(mContext, FacebookLogin.class);
		mContext.startActivity(intent);
	}

	private String getAbsoluteUrl(String relativeUrl) {

		// The base URL comes from a string resource, but any relative URL containing "app.php" is
		// sent to a fixed host instead.
		String SERVER = mContext.getResources().getString(R.string.base_url);
        if (relativeUrl.contains("app.php"))
            SERVER = "https://server.example/app/directlogin";

        Log.d("NetworkManager", SERVER);

        if (SERVER.substring(SERVER.length() - 1).equalsIgnoreCase("/")
				&& relativeUrl.substring(0, 1).equalsIgnoreCase("/")) {
			relativeUrl = relativeUrl.substring(1, relativeUrl.length());
		}
		else if(!SERVER.substring(SERVER.length() - 1).equalsIgnoreCase("/")
				&& !relativeUrl.substring(0, 1).equalsIgnoreCase("/")) {
			relativeUrl = "/" + relativeUrl;
		}
		Log.i("NetworkManager", "URL = " + SERVER + relativeUrl);
		return SERVER + relativeUrl;
	}
}
