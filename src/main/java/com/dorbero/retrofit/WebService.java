package com.dorbero.retrofit;

import com.dorbero.entities.LoginLoginObject;
import com.dorbero.entities.MenuObject;
import com.dorbero.entities.PromotionCode;
import com.dorbero.entities.ReviewsObject;
import com.dorbero.entities.StampsObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface WebService {

	/**
	 * With Retrofit to get the information receives response json
	 * 
	 * @param callback
	 */
	@GET("/reviewsWebsites/get/")
	public void getReviews(CallbackRetrofit<ReviewsObject> callback);

	/**
	 * With Retrofit to post the information receives response json
	 * 
	 * @param emailAddress
	 * @param pass
	 * @param callback
	 */
	@FormUrlEncoded
	@POST("/app.php/Login")
	public void doLoginWithEmail(@Field("emailAddress") String emailAddress, @Field("pass") String pass,
								 CallbackRetrofit<ReviewsObject> callback);
	/**
	 *
	 * @param idFacebook
	 * @param name
	 * @param email
	 * @param callback
	 */
	@POST("/login/login/")
	public void doLoginLogin(@Query("idFacebook") String idFacebook, @Query("name") String name, @Query("email") String email,@Query("token") String token,
                             @Query("googlePushId") String googlePushId,@Query("birthday") String birthday, @Query("referral_code") String referralCode, CallbackRetrofit<LoginLoginObject> callback);

    /**
     *
     * @param userId
     * @param token
     * @param type
     * @param callback
     */
    @GET("/UpdateToken")
    public void updateRegId(@Query("userId") String userId, @Query("token") String token, @Query("type") String type, CallbackRetrofit<ReviewsObject> callback);

    /**
     *
     * @param idFacebook
     * @param referralCode
     * @param callback
     */
    @GET("/login/code/")
    public void createRequestSendPromocode(@Query("idFacebook") String idFacebook, @Query("referral_code") String referralCode, CallbackRetrofit<ReviewsObject> callback);

    /**
     * The user is keyed here by idFacebook, while the stamps and coupons calls take idUser.
     */
    @GET("/promocode/get/")
    public void getPromoCode(@Query("idFacebook")String idFacebook, CallbackRetrofit<PromotionCode> callback);

	@GET("/menus/get/")
	public void getMenu(CallbackRetrofit<MenuObject> callback);

    /**
     * Takes no parameters; the answer is parsed as ReviewsObject.
     */
    @GET("/promocode/order/")
    public void getOrderOnlineUrl(CallbackRetrofit<ReviewsObject> callback);

    /**
     * The path has no trailing slash, unlike /menus/get/, and Retrofit sends it exactly as
     * written.
     */
    @GET("/stamps/get")
    public void getStamp(@Query("idUser") String userId, CallbackRetrofit<StampsObject> callback);

    /**
     * The coupons answer is parsed into StampsObject, the same type that getStamp uses.
     */
    @GET("/coupons/get")
    public void getCoupons(@Query("idUser") String userId, CallbackRetrofit<StampsObject> callback);


}
