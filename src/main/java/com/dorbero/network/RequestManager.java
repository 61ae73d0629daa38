/*
 * Wraps the shared NetworkManager so that screens can call the server's JSON endpoints and get
 * results back through a Callback. Each public method first checks that a network is available,
 * then builds RequestParams and issues a GET or POST with a JsonHttpResponseHandler. That handler
 * turns the reply into either handleSuccess or handleFail. Most success handlers first pass the
 * reply through errorsFoundInResponse, which reports a top-level "error" key as a failure. List
 * endpoints then extract one JSON array. The coupon, promocode and stamp actions instead return
 * the "message" or "error" text as a success string. The Activity passed to the constructor
 * supplies every error string, and construction must come first because it sets the shared
 * manager's context.
 */
package com.dorbero.network;

import android.app.Activity;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorbero.R;
import com.dorbero.helpers.Applog;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built per Activity, and it keeps that Activity for resolving string resources
 * inside asynchronous handlers.
 */
public class RequestManager {
	/**
	 * Log tag used only by the Facebook login and forgot-password requests.
	 */
	private final String TAG = "MainActivity";
	
	/**
	 * One shared instance is reused for every parse failure in this class, whether a key is
	 * missing or a value has the wrong type.
	 */
	private DefaultErrorMessage mJsonError = null;
	/**
	 * Returned synchronously, before any request is sent, when the network check fails; the code
	 * argument 10 is passed through as given.
	 */
	private DefaultErrorMessage mNoNetworkError = null;
	private Activity mActivity = null;
	/**
	 * Taken from NetworkManager.getShared() when the field is initialised, so all RequestManager
	 * instances issue requests through the same manager object.
	 */
	private NetworkManager mNetworkManager = NetworkManager.getShared();

	/**
	 * The activity must be non-null, because the error messages are built from its string
	 * resources right away.
	 */
	public RequestManager(Activity activity) {
		
		this.mActivity = activity;

		mNoNetworkError = new DefaultErrorMessage(10,
				this.mActivity.getString(R.string.network_error),
				this.mActivity.getString(R.string.no_internet_connection));

		mJsonError = new DefaultErrorMessage(
				this.mActivity.getString(R.string.json_error),
				this.mActivity.getString(R.string.json_could_not_be_parsed));
		
		// The manager is shared, so each new RequestManager calls setContext again with its own
		// activity.
		mNetworkManager.setContext(this.mActivity);
	}

	/*
	 * Start Request : /stamps/get
	 */
	public void createRequestGetStamps(final Callback callBacks) {
		// Here handleFail runs on the caller's thread, before this method returns, rather than
		// later from a response handler.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			// No query parameters are sent; the server's reply decides the stamp count, the
			// messages and the terms text.
			mNetworkManager.get("/stamps/get", null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.e("stmaps", response.toString());
							// When this returns true, errorsFoundInResponse has already reported
							// the failure, so the success path is skipped entirely.
							if (!errorsFoundInResponse(response, callBacks)) {
								// Empty defaults mean a level with no matching entry in
								// "stamp-message" reaches the callback as "".
								String numberStamps = "", message1 = "",message2 = "", message3 = "", tos = "";
								try {
									numberStamps = response.getString("stamps");
									tos = response.getString("tos");
									JSONArray message = response
											.getJSONArray("stamp-message");
									// Each entry's "value" string is parsed as an int, and only 2,
									// 4 and 6 fill message1, message2 and message3; for example
									// [{"value":"4","description":"X"}] gives message2 = "X" and
									// leaves the other two empty. Later entries with the same
									// value overwrite earlier ones.
									for (int i = 0; i < message.length(); i++) {
										JSONObject temp = (JSONObject) message
												.get(i);
										
										switch (Integer.parseInt(temp
												.getString("value"))) {
										case 2:
											message1 = temp
												.getString("description");
											break;
										case 4:
											message2 = temp
												.getString("description");
											break;
										case 6:
											message3 = temp
												.getString("description");
											break;

										}
									
									}
								} catch (JSONException e) {
									// A missing "stamps", "tos" or "stamp-message" key, or a
									// matched entry without "description", ends here. The return
									// keeps handleSuccess from also firing.
									callBacks.handleFail(mJsonError);
									return;
								}

								// The five strings go to the callback in this order: stamp count,
								// the messages for values 2, 4 and 6, then the terms text.
								callBacks.handleSuccess(numberStamps,
										message1,message2,message3,tos);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// The raw responseString is appended to the localised failure text; if
							// it is null, string concatenation adds the four characters "null".
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}

	/*
	 * Start Request : /coupons/get
	 */
	public void createRequestGetCoupons(final Callback callBacks) {
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {
			// The result is the "couponsUser" array from the reply.
			mNetworkManager.get("/coupons/get/", null,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								// The empty array is never delivered: it only reaches
								// handleSuccess once the assignment inside the try has succeeded.
								JSONArray couponsList = new JSONArray();
								try {
									Log.w("TESTFUCK", response.toString());
									// This log line already reads "couponsUser", so a missing key
									// throws here and goes to the catch before the assignment
									// runs.
									Log.w("request", response.getJSONArray(
											"couponsUser").toString());
									couponsList = response
											.getJSONArray("couponsUser");
								} catch (JSONException e) {
									callBacks.handleFail(mJsonError);
									return;
								}
								callBacks.handleSuccess(couponsList);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}
	}

	/*
	 * Start Request : /login/login
	 */
	public void createRequestLogin(String idFacebook, String name,
			String email, String token, String birthday, String googlepush,
			final Callback callBacks, String code) {

		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			// Seven fields go out as GET parameters, including the Facebook id, the push id and
			// the referral code taken from the last argument.
			RequestParams params = new RequestParams();
			params.add("idFacebook", idFacebook);
			params.add("name", name);
			params.add("email", email);
			params.add("token", token);
			params.add("googlePushId", googlepush);
			params.add("birthday", birthday);
			params.add("referral_code", code);
			// The token and referral code are not written to this log line, but the other
			// identifying fields are.
			Log.i(TAG, "info login -> facebook : " + idFacebook + " name : "
					+ name + " email : " + email
					+ " birth " + birthday + " googlepush : " + googlepush);
			mNetworkManager.get("/login/login/", params,
					new JsonHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								// Both response paths of this request skip the callback when it is
								// null, and errorsFoundInResponse also checks for null before
								// notifying.
								if(callBacks != null)
									callBacks.handleSuccess(response);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							if(callBacks != null)
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}
	
	
	/**
	 * Email login sends function=Login together with the address and password as a POST to
	 * app.php. The whole reply object goes to the callback unless it carries "error".
	 */
	public void createRequestLoginEmail(String emailId, String password,
			final Callback callBacks, String code) {

		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("function", "Login");
			params.add("emailAddress", emailId);
			params.add("pass", password);
			Log.d("RequestManager", "Login emailAddress : " + emailId);
			// Unlike the slash-prefixed REST paths, this relative path names a script, and the
			// operation is chosen by the "function" parameter.
			mNetworkManager.post("app.php", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								callBacks.handleSuccess(response);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}
	
	
	/**
	 * Asks the server to handle a forgotten password for the given address, using a GET to app.php
	 * with function=ForgotPassword.
	 */
	public void createRequestForgotPass(String email,
			final Callback callBacks, String code) {

		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("function", "ForgotPassword");
			params.add("emailAddress", email);
			
			mNetworkManager.get("app.php", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								callBacks.handleSuccess(response);
							}
							// This logs the reply after the callback has run, whether or not the
							// reply held an error.
							Log.i(TAG, "response forgot password : " + response.toString());
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}
	
	/**
	 * Registration posts the first name, last name, date of birth, email and password to app.php
	 * under function=Registration.
	 */
	public void createRequestUserRegister(String fname, String lname,
			String email, String pass, String dob, final Callback callBacks,
			String code) {

		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("function", "Registration");
			params.add("firstname", fname);
			params.add("lastname", lname);
			params.add("dateofbirth", dob);
			params.add("emailAddress", email);
			params.add("pass", pass);
			mNetworkManager.post("app.php", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								callBacks.handleSuccess(response);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}
	

	/*
	 * Start Request : /reviewsWebsites/get/
	 */
	public void createRequestGetReviews(final Callback callBacks) {
		// The result is the "reviews-websites" array from the reply; a missing key is reported as
		// mJsonError.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			mNetworkManager.get("/reviewsWebsites/get/", null,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								JSONArray reviewsList = new JSONArray();
								try {
									reviewsList = response
											.getJSONArray("reviews-websites");
								} catch (JSONException e) {
									callBacks.handleFail(mJsonError);
									return;
								}
								callBacks.handleSuccess(reviewsList);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}

	}

	/*
	 * Start Request : /menus/get/
	 */
	public void createRequestGetMenus(final Callback callBacks) {
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			// Same flow as the reviews request, but the result is the "menus" array.
			mNetworkManager.get("/menus/get/", null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (!errorsFoundInResponse(response, callBacks)) {
								// Logs the full reply only after the error screen has passed.
								Log.e("menu", response.toString());
								JSONArray menuList = new JSONArray();
								try {
									menuList = response.getJSONArray("menus");
								} catch (JSONException e) {
									callBacks.handleFail(mJsonError);
									return;
								}
								callBacks.handleSuccess(menuList);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}

	}

	/*
	 * Start Request : /coupons/use
	 */
	public void createRequestUseCoupon(String idCouponUser, String merchantCode, final Callback callBacks) {
		// This request and the promocode and stamp add/use requests below do not call
		// errorsFoundInResponse. A server "error" reaches handleSuccess as plain text.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("idCouponUser", idCouponUser);
			params.add("merchantCode", merchantCode);
			mNetworkManager.get("/coupons/use/", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String text = "";
							try {
								// "message" takes priority over "error"; for example
								// {"error":"Expired"} yields handleSuccess("Expired"), and a reply
								// with neither key yields handleSuccess("").
								if (response.has("message"))
									text = response.getString("message");
								else if (response.has("error"))
									text = response.getString("error");
							} catch (JSONException e) {
								callBacks.handleFail(mJsonError);
								return;
							}
							callBacks.handleSuccess(text);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}

	}

	/*
	 * Start Request : /promocode/use
	 */
	public void createRequestUsePromocode(String idPromocodeUser, String merchantCode,
			final Callback callBacks) {
		// Same message-or-error handling as the coupon request, but this one sends the promocode
		// user id and the merchant code to /promocode/use/.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("idPromocodeUser", idPromocodeUser);
			params.add("merchantCode", merchantCode);
			mNetworkManager.get("/promocode/use/", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// The reply is logged before parsing, and the failure path below logs
							// the raw response string the same way.
							Log.v("response success", response.toString());
							String text = "";
							try {
								if (response.has("message"))
									text = response.getString("message");
								else if (response.has("error"))
									text = response.getString("error");
							} catch (JSONException e) {
								callBacks.handleFail(mJsonError);
								return;
							}
							callBacks.handleSuccess(text);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.v("response fail", responseString);
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}

	}

	/*
	 * Start Request : /stamps/add/
	 */
	public void createRequestAddStamps(String idStamp, String code,
			final Callback callBacks) {
		// Sends the stamp id and code; the server's message or error text is returned as the
		// success value.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("idStamp", idStamp);
			params.add("code", code);
			mNetworkManager.get("/stamps/add/", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String text = "";
							try {
								if (response.has("message"))
									text = response.getString("message");
								else if (response.has("error"))
									text = response.getString("error");
							} catch (JSONException e) {
								callBacks.handleFail(mJsonError);
								return;
							}
							callBacks.handleSuccess(text);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}
	}

	/*
	 * Start Request : /stamps/use/
	 */
	public void createRequestUseStamps(String number, String merchantCode,
			final Callback callBacks) {
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			// The requested number is sent under the parameter name "value".
			params.add("value", number);
			params.add("merchantCode", merchantCode);
			mNetworkManager.get("/stamps/use/", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							String text = "";
							try {
								Log.e("YOLO", response.toString());
								if (response.has("message"))
									text = response.getString("message");
								else if (response.has("error"))
									text = response.getString("error");
							} catch (JSONException e) {
								callBacks.handleFail(mJsonError);
								return;
							}
							callBacks.handleSuccess(text);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}
	}

	/*
	 * Returns true when the server response holds an "error" entry; the
	 * callback, if set, is notified of it.
	 */
	private Boolean errorsFoundInResponse(JSONObject jsonResponse,
			Callback callback) {
		// Stays false when the reply has no "error" key, and callers then continue with their own
		// parsing.
		Boolean toReturn = false;

		if (jsonResponse.has("error")) {
			toReturn = true;

			// This default is reported only if reading the "error" value throws.
			String error = "Unknown Error";
			try {
				error = jsonResponse.getString("error");
			} catch (JSONException e) {
				// If reading fails, the callback receives two handleFail calls in a row:
				// mJsonError here, then the server-error message below carrying "Unknown Error".
				if (callback != null)
					callback.handleFail(mJsonError);
				else
					Log.e("GenericRequestManager",
							"No callback set !");
			}

			// The title is the localised server-error string, and the body is the server's own
			// error text unchanged.
			if (callback != null)
				callback.handleFail(new DefaultErrorMessage(mActivity
						.getString(R.string.server_error), error));
			else
				Log.e("GenericRequestManager",
						"No callback set !");

		}
		return toReturn;
	}
	
	

	/*
	 * Start Request : /promocode/get/
	 */
	public void createRequestGetPromocode(final Callback callBacks,
			String idFacebook) {
		// Sends only the Facebook id and returns the whole reply object, once the error screen has
		// passed.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("idFacebook", idFacebook);

			Applog.Debug("Morgan", "On service Get PromoCode");
			mNetworkManager.get("/promocode/get/", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.v("Response", response.toString());
							if (!errorsFoundInResponse(response, callBacks)) {
								Log.w("TESTRES", response.toString());
								callBacks.handleSuccess(response);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							Log.v("responseString", String.valueOf(responseString));
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}

	/*
	 * Start Request : /login/code/
	 */
	public void createRequestSendPromocode(final Callback callBacks,
			String idFacebook, String promoCode) {
		// Submits a referral code for a Facebook id to /login/code/; the handling matches the
		// promocode fetch above.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			params.add("idFacebook", idFacebook);
			params.add("referral_code", promoCode);

			mNetworkManager.get("/login/code/", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.v("Response", response.toString());
							if (!errorsFoundInResponse(response, callBacks)) {
								Log.w("TESTRES", response.toString());
								callBacks.handleSuccess(response);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							Log.v("responseString", String.valueOf(responseString));
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});

		}
	}

	/*
	 * Start Request : /promocode/order/
	 */
	public void createRequestGetOrderOnline(final Callback callBacks) {
		// An empty RequestParams is passed instead of null, so no query fields are added. The full
		// reply goes to the callback once the error screen has passed.
		if (!mNetworkManager.isNetworkAvailable()) {
			callBacks.handleFail(mNoNetworkError);
		} else {

			RequestParams params = new RequestParams();
			mNetworkManager.get("/promocode/order/", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.v("Response", response.toString());
							if (!errorsFoundInResponse(response, callBacks)) {
								Log.w("TESTRES", response.toString());
								callBacks.handleSuccess(response);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.v("responseString", String.valueOf(responseString));
							callBacks
									.handleFail(new DefaultErrorMessage(
											mActivity
													.getString(R.string.error),
											mActivity
													.getString(R.string.failed_create_request)
													+ responseString));
						}
					});
		}

	}
	
}
