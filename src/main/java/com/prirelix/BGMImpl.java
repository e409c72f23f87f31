/*
 * Sends user registration, user updates, measurement predictions and sign-in to the remote service
 * through a Retrofit interface, and reports each outcome asynchronously to a caller-supplied
 * Response. One shared instance holds the service, credentials and preference store, which
 * BGMManager injects; every request reads them, so they must be set first. Failed replies go
 * through handleError, which turns the error body into a typed exception. When that exception is
 * SessionExpiredException, the operation runs authenticate and then reissues itself with the same
 * arguments. Transport failures become NetworkException.
 */
package com.prirelix;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prirelix.api.AuthReq;
import com.prirelix.api.AuthRes;
import com.prirelix.api.BGMService;
import com.prirelix.api.ErrorRes;
import com.prirelix.api.MeasureReq;
import com.prirelix.api.MeasureRes;
import com.prirelix.api.UserReq;
import com.prirelix.api.UserRes;
import com.prirelix.api.Value;
import com.prirelix.exceptions.GeneralException;
import com.prirelix.exceptions.InvalidBGMStatusException;
import com.prirelix.exceptions.InvalidHardwareException;
import com.prirelix.exceptions.InvalidKeyException;
import com.prirelix.exceptions.NetworkException;
import com.prirelix.exceptions.NotAllowedException;
import com.prirelix.exceptions.SessionExpiredException;
import com.prirelix.exceptions.UnAuthorizedException;
import com.prirelix.models.BGMResponse;
import com.prirelix.models.Measurement;
import com.prirelix.models.User;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

class BGMImpl implements BGM {
    /**
     * Created eagerly; the private constructor stops other classes creating more, so whatever the
     * setters configure is seen by every caller of getInstance.
     */
    public static BGMImpl bgm = new BGMImpl();
    private final String TAG = "BGM";
    /**
     * MD5 hash of the credentials key concatenated with the formatted request time.
     */
    private String key;

    private BGMService service;
    /**
     * Replaced by both setCredentials and authenticate; the retry paths pass this field back into
     * authenticate, so it holds the credentials last used to sign in.
     */
    private Credentials credentials;
    /**
     * Holds the session token that authenticate writes; HttpInterceptor reads the token through
     * SharedPrefManager.getInstance when it builds each request.
     */
    private SharedPrefManager sharedPrefManager;

    private BGMImpl(){}

    public static BGMImpl getInstance(){
        return bgm;
    }


    public void setService(BGMService service){
        this.service = service;
    }

    public void setCredentials(Credentials credentials){
        this.credentials = credentials;
        // Depends on the credentials' request time, so that time should be set before this call,
        // as BGMManager.initialize sets it on its credentials.
        this.key =  Util.getMd5(credentials.getKey() + Util.getXRequestTime(credentials.getRequestTime()));
    }

    public void setSharedPrefManager(SharedPrefManager sharedPrefManager){
        this.sharedPrefManager = sharedPrefManager;
    }

    /**
     * Builds a UserReq from the user and posts it under the app ID; on success the server-assigned
     * id is written back onto the same User object, which is then passed to onSuccess. An age of 0
     * and a null height or weight are left unset on the request.
     */
    @Override
    public void registerUser(final User user, final Response<User> userResponse) {
        // Fixing the symbols to Locale.US keeps the decimal separator a dot, so the formatted
        // weight parses back with Double.parseDouble whatever the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols( Locale.US );
        DecimalFormat df = new DecimalFormat( "#0.0", symbols );

        final UserReq body = new UserReq();
        if (user.getAge() != 0) {
            body.setAge(user.getAge());
        }
        body.setHasDiabetes(user.getHasDiabetes());
        if (user.getHeight() != null) {
            body.setHeight(user.getHeight());
        }
        body.setSkinColor(user.getSkinColor());
        if (user.getWeight() != null) {
            // Rounds weight to one decimal place by way of text: 72.36 formats as "72.4" and
            // parses back to 72.4.
            body.setWeight(Double.parseDouble(df.format(user.getWeight())));
        }
        // The enum name is lowercased, so FEMALE is sent as "female"; a null gender throws here,
        // before any request is made.
        body.setGender(user.getGender().toString().toLowerCase());
        Call<UserRes> call = service.registerUser(credentials.getAppID(), body);

        call.enqueue(new retrofit2.Callback<UserRes>() {
            @Override
            public void onResponse(Call<UserRes> call, retrofit2.Response<UserRes> response) {
                // Success needs both a parsed body and its success flag. A 2xx reply with success
                // false also lands in the else branch, where Retrofit's errorBody is null and
                // handleError returns GeneralException(null).
                if (response.body() != null && response.body().getSuccess()) {
                    // The id arrives as a string; a non-numeric value makes Integer.parseInt throw
                    // inside the callback.
                    user.setId(Integer.parseInt(response.body().getUserId()));
                    userResponse.onSuccess(user);
                } else {
                    final Exception e = handleError(response.errorBody());
                    // Only an expired session is retried: authenticate runs with the stored
                    // credentials, then the whole call repeats from the same User.
                    if (e instanceof SessionExpiredException){
                        authenticate(credentials, new Response<Status>() {
                            @Override
                            public void onSuccess(Status result) {
                                registerUser(user, userResponse);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                userResponse.onFailure(e);
                            }
                        });
                    } else {
                        userResponse.onFailure(e);
                    }

                }
            }

            @Override
            public void onFailure(Call<UserRes> call, Throwable t) {
                // Whatever the cause, the caller gets a plain NetworkException; the throwable is
                // only logged.
                if (t != null){
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
                userResponse.onFailure(new NetworkException());
            }
        });
    }

    /**
     * Sends the measurement's time window as epoch milliseconds, its PPG data and its hardware
     * model, then maps the reply's data text to a BGMStatus. The user id is set only when
     * non-zero; the user and both dates are dereferenced directly, so they must be non-null.
     */
    @Override
    public void predict(final Measurement measurement, final Response<BGMResponse> bgmResponse) {

        MeasureReq req = new MeasureReq();
        if (measurement.getUser().getId() != 0){
            req.setUserId(measurement.getUser().getId());
        }
        Value value = new Value();
        value.setStart(measurement.getStartDate().getTime());
        value.setEnd(measurement.getEndDate().getTime());
        value.setHrv(measurement.getPpgData());
        req.setValue(value);
        req.setModelNo(measurement.getHardwareModel());

        Call<MeasureRes> call = service.measure(credentials.getAppID(), req);

        call.enqueue(new retrofit2.Callback<MeasureRes>() {
            @Override
            public void onResponse(Call<MeasureRes> call, retrofit2.Response<MeasureRes> response) {
                if (response.body() != null && response.body().getSuccess()) {
                    BGMResponse bgmResponse1 = new BGMResponse();
                    MeasureRes measureRes = response.body();
                    List<String> data = new ArrayList<>();
                    String str = measureRes.getData();
                    Pattern pattern = Pattern.compile("([0-9]+[.][0-9]+)");
                    Matcher m = pattern.matcher(str != null ? str : "");
                    // A missing data string is reported as InvalidBGMStatusException, not as a
                    // success without a status.
                    if(str == null){
                        bgmResponse.onFailure(new InvalidBGMStatusException());
                    } else {
                        // the status is taken from a keyword in the returned text
                        if (str.contains("high")) {
                            // Keywords are tested in the order high, normal, low, and the first
                            // match wins, so text holding both "normal" and "low" gives NORMAL.
                            // Matching is by case-sensitive substring.
                            bgmResponse1.setStatus(BGMStatus.HIGH);
                        } else if (str.contains("normal")) {
                            bgmResponse1.setStatus(BGMStatus.NORMAL);
                        } else if (str.contains("low")) {
                            bgmResponse1.setStatus(BGMStatus.LOW);
                        } else {
                            // No keyword is a failure; the return skips the onSuccess below, so
                            // the callback fires once.
                            bgmResponse.onFailure(new InvalidBGMStatusException());
                            return;
                        }
                        bgmResponse.onSuccess(bgmResponse1);
                    }

                } else {
                    final Exception e = handleError(response.errorBody());
                    if (e instanceof SessionExpiredException){
                        authenticate(credentials, new Response<Status>() {
                            @Override
                            public void onSuccess(Status result) {
                                predict(measurement, bgmResponse);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                bgmResponse.onFailure(e);
                            }
                        });
                    } else {
                        bgmResponse.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<MeasureRes> call, Throwable t) {
                if (t != null){
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
                bgmResponse.onFailure(new NetworkException());
            }
        });
    }

    /**
     * Builds the request exactly as registerUser does but sends it to the user's existing id. On
     * success the caller's User is returned as it was passed in, since nothing from the reply is
     * copied back.
     */
    @Override
    public void updateUser(final User user, final Response<User> userResponse) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols( Locale.US );
        DecimalFormat df = new DecimalFormat( "#0.0", symbols );

        UserReq body = new UserReq();
        if (user.getAge() != 0) {
            body.setAge(user.getAge());
        }
        body.setHasDiabetes(user.getHasDiabetes());
        if (user.getHeight() != null) {
            body.setHeight(user.getHeight());
        }
        body.setSkinColor(user.getSkinColor());
        if (user.getWeight() != null) {
            body.setWeight(Double.parseDouble(df.format(user.getWeight())));
        }
        body.setGender(user.getGender().toString().toLowerCase());
        Call<UserRes> call = service.updateUser(user.getId(), credentials.getAppID(), body);

        call.enqueue(new retrofit2.Callback<UserRes>() {
            @Override
            public void onResponse(Call<UserRes> call, retrofit2.Response<UserRes> response) {
                if (response.body() != null && response.body().getSuccess()) {
                    userResponse.onSuccess(user);
                } else {
                    final Exception e = handleError(response.errorBody());
                    if (e instanceof SessionExpiredException){
                        authenticate(credentials, new Response<Status>() {
                            @Override
                            public void onSuccess(Status result) {
                                updateUser(user, userResponse);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                userResponse.onFailure(e);
                            }
                        });
                    } else {
                        userResponse.onFailure(e);
                    }


                }
            }

            @Override
            public void onFailure(Call<UserRes> call, Throwable t) {
                if (t != null){
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
                userResponse.onFailure(new NetworkException());
            }
        });

    }

    /**
     * Signs in with the app ID and app signature and stores the returned session token for later
     * requests. It also replaces the stored credentials that the retry paths read.
     */
    void authenticate(Credentials credentials, final Response<Status> authResponse){
        this.credentials = credentials;
        // Clearing the stored token first means the interceptor, which adds the header only for a
        // non-null token, sends the sign-in request without an old token.
        sharedPrefManager.setSessionToken(null);

        AuthReq authReq = new AuthReq();
        authReq.setAppSignature(credentials.getAppSignature());

        Call<AuthRes> call = service.authenticate(credentials.getAppID(), authReq);
        call.enqueue(new retrofit2.Callback<AuthRes>() {
            @Override
            public void onResponse(Call<AuthRes> call, retrofit2.Response<AuthRes> response) {
                if (response.body() != null && response.body().getSuccess()) {
                    // The body's data must be a JSON object holding a string sessionToken.
                    String token = response.body().getData().get("sessionToken").getAsString();
                    sharedPrefManager.setSessionToken(token);
                    // The token is stored before onSuccess, so a call reissued from that callback
                    // already carries it.
                    authResponse.onSuccess(Status.SUCCESS);
                } else {
                    // Sign-in failures are passed straight back and never retried, so a retry path
                    // ends after one failed sign-in.
                    authResponse.onFailure(handleError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<AuthRes> call, Throwable t) {
                if (t != null){
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
                authResponse.onFailure(new NetworkException());
            }
        });
    }


    /**
     * Reads the error body once and maps it to an exception, checking in this order: a non-empty
     * errors list, then a named error code, then data.error. A null body, an empty document,
     * unparsable text or an I/O failure all end as GeneralException with a null message.
     */
    private Exception handleError(ResponseBody resp) {
        Gson gson = null;
        ErrorRes errorMsg = null;
        if (resp != null) {
            try {
                gson = new Gson();
                errorMsg = gson.fromJson(resp.string(), ErrorRes.class);
                if (errorMsg == null) {
                    return new GeneralException(null);
                }

                // list of validation errors
                if (errorMsg.getErrors() != null && errorMsg.getErrors().size() > 0){
                    // Validation errors win over an error code in the same body; the list is
                    // turned back into JSON text to serve as the message.
                    String jsonString = new Gson().toJson(errorMsg.getErrors());
                    return new InvalidKeyException(jsonString);
                }

                // named error code
                else if (errorMsg.getError() != null) {
                    String errorString = errorMsg.getError();
                    ErrorConsts err = null;
                    try {
                        // valueOf matches the enum constant name, not its errorMsg text, so the
                        // code must equal a name such as NOT_ALLOWED; an unknown code becomes the
                        // message of a GeneralException.
                        err = ErrorConsts.valueOf(errorString);
                    } catch (Exception e) {
                        return new GeneralException(errorString);
                    }
                    // Paired codes share one exception and message: INVALID_CREDENTIALS reports
                    // the MISSING_CREDENTIALS text, APP_ID_NOT_FOUND the UNAUTHORIZED text, and
                    // NO_PREDICTION_MODEL the NO_HARDWARE_MODEL text. Only TOKEN_EXPIRED yields
                    // SessionExpiredException, the one case the public calls retry.
                    switch (err) {
                        case MISSING_CREDENTIALS:
                        case INVALID_CREDENTIALS:
                            return new InvalidKeyException(ErrorConsts.MISSING_CREDENTIALS.getLongMsg());

                        case UNAUTHORIZED:
                        case APP_ID_NOT_FOUND:
                            return new UnAuthorizedException(ErrorConsts.UNAUTHORIZED.getLongMsg());

                        case TOKEN_EXPIRED:
                            return new SessionExpiredException(ErrorConsts.TOKEN_EXPIRED.getLongMsg());

                        case NOT_ALLOWED:
                            return new NotAllowedException(ErrorConsts.NOT_ALLOWED.getLongMsg());

                        case NO_HARDWARE_MODEL:
                        case NO_PREDICTION_MODEL:
                            return new InvalidHardwareException(ErrorConsts.NO_HARDWARE_MODEL.getLongMsg());

                        default:
                            return new GeneralException(errorString);
                    }
                }

                // error message nested in the data object
                else if (errorMsg.getData() != null && errorMsg.getData().has("error")){
                    String error = errorMsg.getData().get("error").getAsString();
                    return new GeneralException(error);
                }



            } catch (IOException | JsonParseException e) {
                // Read and parse failures are printed and then fall through to the generic
                // exception below.
                e.printStackTrace();
            }
        }

        return new GeneralException(null);
    }
}
