/*
 * Implements the SDK calls that register a user, update a user and send a measurement for
 * prediction. Each one is an asynchronous Retrofit call whose outcome goes back through a Response
 * callback. Each request object is copied out of the caller's model and sent with the app ID from
 * the stored credentials. A failed reply is turned into a typed exception by handleError, and a
 * SessionExpiredException makes authenticate store a fresh session token before the same call is
 * issued again. BGMManager must supply the service and the preference store first: authenticate
 * uses both, and the other calls use the service and the credentials authenticate records.
 */
package sg.drasanor.bgmsdk;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import sg.drasanor.bgmsdk.api.AuthReq;
import sg.drasanor.bgmsdk.api.AuthRes;
import sg.drasanor.bgmsdk.api.BGMService;
import sg.drasanor.bgmsdk.api.ErrorRes;
import sg.drasanor.bgmsdk.api.MeasureReq;
import sg.drasanor.bgmsdk.api.MeasureRes;
import sg.drasanor.bgmsdk.api.UserReq;
import sg.drasanor.bgmsdk.api.UserRes;
import sg.drasanor.bgmsdk.api.Value;
import sg.drasanor.bgmsdk.exceptions.GeneralException;
import sg.drasanor.bgmsdk.exceptions.InvalidBGMStatusException;
import sg.drasanor.bgmsdk.exceptions.InvalidHardwareException;
import sg.drasanor.bgmsdk.exceptions.InvalidKeyException;
import sg.drasanor.bgmsdk.exceptions.NetworkException;
import sg.drasanor.bgmsdk.exceptions.NotAllowedException;
import sg.drasanor.bgmsdk.exceptions.SessionExpiredException;
import sg.drasanor.bgmsdk.exceptions.UnAuthorizedException;
import sg.drasanor.bgmsdk.models.BGMResponse;
import sg.drasanor.bgmsdk.models.Measurement;
import sg.drasanor.bgmsdk.models.User;

class BGMImpl implements BGM {
    /**
     * Set by authenticate and by setCredentials; its app ID goes with every call, and it is reused
     * to re-authenticate after a session expiry.
     */
    private Credentials credentials;
    /**
     * Digest built by setCredentials for the deprecated key scheme.
     */
    private String key;
    private BGMService service;
    private SharedPrefManager sharedPrefManager;
    /**
     * Created eagerly, and the constructor is private, so this one object is what BGMManager
     * configures and hands to the caller.
     */
    public static BGMImpl bgm = new BGMImpl();
    private final String TAG = "BGM";
    public static BGMImpl getInstance() {
        return bgm;
    }
    private BGMImpl() {}

    public void setService(BGMService service) {
        this.service = service;
    }

    public void setCredentials(Credentials c) {
        this.credentials = c;
        // Joins the deprecated key with the formatted request time and hashes the joined text with
        // Util.getMd5.
        this.key = Util.getMd5(c.getKey() + Util.getXRequestTime(c.getRequestTime()));
    }

    public void setSharedPrefManager(SharedPrefManager sharedPrefManager) {
        this.sharedPrefManager = sharedPrefManager;
    }

    @Override
    public void registerUser(User user, final Response<User> userResponse) {
        // US symbols force a dot as decimal separator, so the formatted weight can be read back by
        // Double.parseDouble whatever the device locale; a comma separator would make that parse
        // fail.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decim = new DecimalFormat("#0.0",symbols);

        UserReq req = new UserReq();

        // An age of 0 counts as not given and leaves the field unset in the request.
        if(user.getAge() != 0)
            req.setAge(user.getAge());

        req.setHasDiabetes(user.getHasDiabetes());

        if(user.getHeight() != null) {
            req.setHeight(user.getHeight());
        }

        req.setSkinColor(user.getSkinColor());

        if(user.getWeight() != null) {
            // Rounds the weight to one decimal through a format-and-parse round trip, e.g. 72.46
            // is formatted as 72.5 and parsed back to 72.5.
            Double weight = Double.parseDouble(decim.format(user.getWeight()));
            req.setWeight(weight);
        }

        // The server receives the enum name in lower case, e.g. FEMALE is sent as female.
        req.setGender(user.getGender().toString().toLowerCase());


        Call<UserRes> call;
        call = this.service.registerUser(this.credentials.getAppID(), req);

        call.enqueue(new Callback<UserRes>() {
            @Override
            public void onResponse(Call<UserRes> call, retrofit2.Response<UserRes> response) {
                // Retrofit gives a body only for a 2xx reply, and an error body only for other
                // replies. So a 2xx reply whose success flag is false reaches the else branch with
                // a null error body, which handleError maps to GeneralException with no message.
                if(response.body() != null && response.body().getSuccess()) {
                    // The new id arrives as a string; it is parsed and written into the caller's
                    // own User object, and that same object is passed back.
                    user.setId(Integer.parseInt(response.body().getUserId()));
                    userResponse.onSuccess(user);
                } else {
                    Exception ex = handleError(response.errorBody());

                    if(ex instanceof SessionExpiredException) {
                        // re-authenticate if error is session expired
                        authenticate(BGMImpl.this.credentials, new Response<Status>() {
                            @Override
                            public void onSuccess(Status status) {
                                registerUser(user, userResponse);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                userResponse.onFailure(e);
                            }
                        });
                    } else {
                        userResponse.onFailure(ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserRes> call, Throwable t) {
                // Every transport-level failure, such as no connection, a timeout or a reply that
                // cannot be converted, is reported as NetworkException, and the cause is only
                // logged.
                if(t!=null)
                    Log.e(TAG, String.valueOf(t.getMessage()));
                userResponse.onFailure(new NetworkException());
            }
        });
    }


    @Override
    public void predict(final Measurement m, final Response<BGMResponse> bgmResponse) {
        MeasureReq req = new MeasureReq();

        // An id of 0 leaves the user id out of the request.
        if(m.getUser().getId() != 0)
            req.setUserId(m.getUser().getId());

        Value value = new Value();
        // Start and end are sent as epoch milliseconds from Date.getTime().
        value.setStart(m.getStartDate().getTime());
        value.setEnd(m.getEndDate().getTime());
        // The PPG samples are sent in the hrv field of the value.
        value.setHrv(m.getPpgData());

        req.setValue(value);

        req.setModelNo(m.getHardwareModel());


        Call<MeasureRes> call = this.service.measure(this.credentials.getAppID(), req);
        call.enqueue(new Callback<MeasureRes>() {
            @Override
            public void onResponse(Call<MeasureRes> call, retrofit2.Response<MeasureRes> response) {
                if(response.body() != null && response.body().getSuccess()) {
                    BGMResponse resp = new BGMResponse();
                    MeasureRes measureRes = response.body();

                    ArrayList<String> predictions = new ArrayList<>();

                    String bgmResult = measureRes.getData();

                    // Matches decimal numbers in the result text. The matcher is built before the
                    // null check, so a null data field is matched as empty text and is handled by
                    // the else branch below. The matches are never read.
                    Pattern pattern = Pattern.compile("([0-9]+[.][0-9]+)");
                    Matcher matcher = pattern.matcher(bgmResult != null ? bgmResult : ""); // get a matcher object

                    if(bgmResult != null) {
                        // The status comes from case-sensitive substring tests in the order high,
                        // normal, low, and the first match wins. For example, below normal
                        // contains both normal and low and gives NORMAL, while HIGH in capitals
                        // matches nothing and ends in InvalidBGMStatusException.
                        if(bgmResult.contains("high"))
                            resp.setStatus(BGMStatus.HIGH);
                        else if(bgmResult.contains("normal"))
                            resp.setStatus(BGMStatus.NORMAL);
                        else if(bgmResult.contains("low"))
                            resp.setStatus(BGMStatus.LOW);
                        else {
                            bgmResponse.onFailure(new InvalidBGMStatusException());
                            // Returning here keeps onSuccess below from also being called after
                            // the failure.
                            return;
                        }

                        // Only the status is filled in the returned BGMResponse.
                        bgmResponse.onSuccess(resp);
                    } else {
                        bgmResponse.onFailure(new InvalidBGMStatusException());
                    }
                } else {
                    Exception ex = handleError(response.errorBody());

                    if(ex instanceof SessionExpiredException) {
                        // re-authenticate if error is session expired
                        authenticate(BGMImpl.this.credentials, new Response<Status>() {
                            @Override
                            public void onSuccess(Status status) {
                                predict(m, bgmResponse);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                bgmResponse.onFailure(e);
                            }
                        });
                    } else {
                        bgmResponse.onFailure(ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<MeasureRes> call, Throwable t) {

                if(t!=null)
                    Log.e(TAG, String.valueOf(t.getMessage()));
                bgmResponse.onFailure(new NetworkException());
            }
        });

    }

    @Override
    public void updateUser(final User user, final Response<User> userResponse) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decim = new DecimalFormat("#0.0",symbols);

        UserReq req = new UserReq();

        if(user.getAge() != 0)
            req.setAge(user.getAge());

        req.setHasDiabetes(user.getHasDiabetes());

        if(user.getHeight() != null) {
            req.setHeight(user.getHeight());
        }

        req.setSkinColor(user.getSkinColor());

        if(user.getWeight() != null) {
            Double weight = Double.parseDouble(decim.format(user.getWeight()));
            req.setWeight(weight);
        }

        req.setGender(user.getGender().toString().toLowerCase());


        // The update targets the id the User carries, e.g. the one registerUser wrote into it on
        // success.
        final Call<UserRes> call = this.service.updateUser(user.getId(), this.credentials.getAppID(), req);

        call.enqueue(new Callback<UserRes>() {
            @Override
            public void onResponse(Call<UserRes> call, retrofit2.Response<UserRes> response) {
                if(response.body() != null && response.body().getSuccess()) {
                    // The passed User is returned unchanged; nothing from the reply body is copied
                    // into it.
                    userResponse.onSuccess(user);
                } else {
                    Exception ex = handleError(response.errorBody());

                    if(ex instanceof SessionExpiredException) {
                        // re-authenticate if error is session expired
                        authenticate(BGMImpl.this.credentials, new Response<Status>() {
                            @Override
                            public void onSuccess(Status status) {
                                updateUser(user, userResponse);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                userResponse.onFailure(e);
                            }
                        });
                    } else {
                        userResponse.onFailure(ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserRes> call, Throwable t) {
                if(t!=null)
                    Log.e(TAG, String.valueOf(t.getMessage()));
                userResponse.onFailure(new NetworkException());
            }
        });

    }

    /**
     * Sends the app signature to obtain a session token and stores it. It also records the
     * credentials, so that later session expiries can re-authenticate with them.
     */
    void authenticate(Credentials credentials, final Response<Status> authResponse) {
        this.credentials = credentials;
        // Clearing the stored token first makes HttpInterceptor send this request without the old
        // bearer header, and leaves no stale token behind if authentication fails.
        this.sharedPrefManager.setSessionToken(null);

        AuthReq req = new AuthReq();
        req.setAppSignature(credentials.getAppSignature());

        Call<AuthRes> call = this.service.authenticate(credentials.getAppID(), req);
        call.enqueue(new Callback<AuthRes>() {
            @Override
            public void onResponse(Call<AuthRes> call, retrofit2.Response<AuthRes> response) {
                if(response.body() != null && response.body().getSuccess()) {
                    // Expects the reply's data object to hold a sessionToken string; once stored,
                    // HttpInterceptor attaches it to each following request.
                    String sessionToken = response.body().getData().get("sessionToken").getAsString();
                    BGMImpl.this.sharedPrefManager.setSessionToken(sessionToken);

                    authResponse.onSuccess(Status.SUCCESS);
                } else {
                    // Authentication failures are not retried here; the mapped exception goes
                    // straight to the caller.
                    authResponse.onFailure(handleError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<AuthRes> call, Throwable t) {
                if(t!=null)
                    Log.e(TAG, String.valueOf(t.getMessage()));
                authResponse.onFailure(new NetworkException());
            }
        });
    }

    /**
     * Maps a server error body to an SDK exception by checking three things in order: a list of
     * validation errors, then a single named error code, then a data.error message. Anything else,
     * including a null, empty or non-JSON body, gives GeneralException with no message.
     */
    private Exception handleError(ResponseBody responseBody) {
        if(responseBody != null) {
            try {
                // string() reads and consumes the body, so it can be parsed only once.
                String jsonString = responseBody.string();
                // An empty body makes Gson return null, which gives the generic unknown error.
                ErrorRes respJson = new Gson().fromJson(jsonString,ErrorRes.class);
                if (respJson == null) {
                    return new GeneralException(null);
                }

                // list of validation errors
                if(respJson.getErrors() != null && respJson.getErrors().size() > 0) {
                    // The validation errors are turned back into JSON text and carried as the
                    // message of InvalidKeyException.
                    jsonString = new Gson().toJson(respJson.getErrors());
                    return new InvalidKeyException(jsonString);
                }

                // single named error code
                if(respJson.getError() != null) {
                    ErrorConsts error;
                    String errorString = respJson.getError();
                    try {
                        // valueOf matches the enum constant name, e.g. TOKEN_EXPIRED; an unknown
                        // code lands in the catch and is kept as the GeneralException message.
                        error = ErrorConsts.valueOf(errorString);
                    } catch(Exception e) {
                        return new GeneralException(errorString);
                    }

                    // Related codes share one exception type and one constant's long message.
                    // APP_ID_NOT_FOUND reports UNAUTHORIZED's text, INVALID_CREDENTIALS reports
                    // MISSING_CREDENTIALS's text, and NO_PREDICTION_MODEL reports
                    // NO_HARDWARE_MODEL's text.
                    switch(error) {
                        case TOKEN_EXPIRED:
                            errorString = ErrorConsts.TOKEN_EXPIRED.getLongMsg();
                            // This is the exception that the calls above answer by
                            // re-authenticating and retrying.
                            return new SessionExpiredException(errorString);
                        case APP_ID_NOT_FOUND:
                        case UNAUTHORIZED:
                            errorString = ErrorConsts.UNAUTHORIZED.getLongMsg();
                            return new UnAuthorizedException(errorString);
                        case NOT_ALLOWED:
                            errorString = ErrorConsts.NOT_ALLOWED.getLongMsg();
                            return new NotAllowedException(errorString);
                        case INVALID_CREDENTIALS:
                        case MISSING_CREDENTIALS:
                            errorString = ErrorConsts.MISSING_CREDENTIALS.getLongMsg();
                            return new InvalidKeyException(errorString);
                        case NO_PREDICTION_MODEL:
                        case NO_HARDWARE_MODEL:
                            errorString = ErrorConsts.NO_HARDWARE_MODEL.getLongMsg();
                            return new InvalidHardwareException(errorString);
                        default:
                            errorString = error.toString();
                            return new GeneralException(errorString);
                    }
                }

                // Last fallback: a plain data.error string becomes the message.
                if(respJson.getData() != null && respJson.getData().has("error")) {
                    String errorString = respJson.getData().get("error").getAsString();
                    return new GeneralException(errorString);
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }

        // unknown error
        return new GeneralException(null);
    }
}
