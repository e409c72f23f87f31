package com.prirelix.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The REST API service for BGM
 */
public interface BGMService {

    /**
     * Register a new user.
     *
     * @param appKey An app id.
     * @param body   The {@link UserReq} User.
     *
     * @return The {@link UserRes} User registered.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/v2/user")
    Call<UserRes> registerUser(@Header("x-app-id") String appKey, @Body UserReq body);


    /**
     * Deprecated API to register user.
     *
     * @param authKey An Auth Key.
     * @param requestTime The request time.
     * @param body        The {@link UserReq} User.
     *
     * @return The {@link UserRes} User registered.
     *
     * @see #registerUser(String, UserReq)
     */
    @Deprecated
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/user")
    Call<UserRes> registerUser(@Header("X-Auth-Key") String authKey, @Header("X-Request-Time") String requestTime, @Body UserReq body);


    /**
     * Update existing user.
     *
     * @param userId An user id.
     * @param appKey An app id.
     * @param body   The {@link UserReq} User.
     *
     * @return The {@link UserRes} User updated.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @PUT("api/v2/user/{id}")
    Call<UserRes> updateUser(@Path("id") int userId, @Header("x-app-id") String appKey, @Body UserReq body);


    /**
     * Update existing user using the auth key headers.
     *
     * @param userId An user id.
     * @param authKey An Auth Key.
     * @param requestTime The request time.
     * @param body        The {@link UserReq} User.
     *
     * @return The {@link UserRes} User updated.
     *
     * @see #updateUser(int, String, UserReq)
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @PUT("api/user/{id}")
    Call<UserRes> updateUser(@Path("id") int userId, @Header("X-Auth-Key") String authKey, @Header("X-Request-Time") String requestTime, @Body UserReq body);


    /**
     * Predict the BGM status
     * @param authKey An app id.
     * @param body Measurement.
     * @return bgm response.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/v2/hrv?prediction=true")
    Call<MeasureRes> measure(@Header("x-app-id") String authKey,@Body MeasureReq body);

    /**
     * Predict the BGM status
     * @param authKey An Auth Key.
     * @param requestTime The request time.
     * @param body Measurement.
     * @return bgm response.
     *
     * @see #measure(String, MeasureReq)
     */
    @Deprecated
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/hrv?prediction=true")
    Call<MeasureRes> measure(@Header("X-Auth-Key") String authKey, @Header("X-Request-Time") String requestTime, @Body MeasureReq body);

    /**
     * Authenticate the SDK, to get the session token.
     *
     * @param appId An app id.
     * @param req   App signature.
     *
     * @return The authorization token.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/v2/auth/session")
    Call<AuthRes> authenticate(@Header("x-app-id") String appId, @Body AuthReq req);
}
