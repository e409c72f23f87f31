/*
 * Retrofit interface for the JSON endpoints: HRV measurement, session authentication, and user
 * registration and update. Two header schemes coexist: the older calls send an X-Auth-Key plus
 * X-Request-Time pair, and the v2 calls send only an x-app-id header. Each method returns an
 * unexecuted Call, which the caller must run synchronously or enqueue.
 */
package sg.drasanor.bgmsdk.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface BGMService {

    /**
     * The prediction=true query is fixed in the relative URL, so every call through this method
     * requests it.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/hrv?prediction=true")
    @Deprecated
    Call<MeasureRes> measure(@Header("X-Auth-Key") String authkey,
                             @Header("X-Request-Time") String timeStamp,
                             @Body MeasureReq measureReq);

    /**
     * The v2 measure overloads the older one by parameter list; only the app id header goes with
     * the body.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/v2/hrv?prediction=true")
    Call<MeasureRes> measure(@Header("x-app-id") String appId,
                             @Body MeasureReq measureReq);


    /**
     * Sends the app id header together with the AuthReq signature and returns the parsed AuthRes.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/v2/auth/session")
    Call<AuthRes> authenticate(@Header("x-app-id") String appId,
                             @Body AuthReq authReq);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/user")
    @Deprecated
    Call<UserRes> registerUser(@Header("X-Auth-Key") String authkey,
                               @Header("X-Request-Time") String timeStamp,
                               @Body UserReq userReq);


    /**
     * The int id fills the path segment, so 42 gives api/user/42; this call uses the older
     * key-and-timestamp header pair.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @PUT("api/user/{id}")
    Call<UserRes> updateUser(@Path("id") int id,
                             @Header("X-Auth-Key") String key,
                             @Header("X-Request-Time") String timeStamp,
                             @Body UserReq req);


    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("api/v2/user")
    Call<UserRes> registerUser(@Header("x-app-id") String appId,
                               @Body UserReq userReq);

    /**
     * Same id substitution as above, for example api/v2/user/42, but with only the app id header.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @PUT("api/v2/user/{id}")
    Call<UserRes> updateUser(@Path("id") int id,
                             @Header("x-app-id") String appId,
                             @Body UserReq req);

}
