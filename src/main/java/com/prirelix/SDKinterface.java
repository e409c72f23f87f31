/*
 * Bridges a JavaScript caller to the BGM SDK. authenticate initializes the SDK and stores the
 * resulting BGM instance, and registerUser, updateUser and predict need that instance before they
 * can call the SDK. Every result goes back through the supplied callback as an array: the first
 * element is 1 on success or 0 on failure, followed by either a message or an array of user fields
 * as strings. A single User object is kept across calls; it is filled from the request map and
 * then replaced by the user the SDK returns. Any call made before a successful authenticate gets a
 * 0 result with a "Please initialized first!" message.
 */
package com.prirelix;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import sg.drasanor.bgmsdk.BGM;
import sg.drasanor.bgmsdk.BGMManager;
import sg.drasanor.bgmsdk.Credentials;
import sg.drasanor.bgmsdk.Environment;
import sg.drasanor.bgmsdk.Gender;
import sg.drasanor.bgmsdk.Response;
import sg.drasanor.bgmsdk.models.BGMResponse;
import sg.drasanor.bgmsdk.models.Measurement;
import sg.drasanor.bgmsdk.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SDKinterface {

    /**
     * User shared by all calls: each register or update overwrites its fields, while predict only
     * sets its id.
     */
    private User mUser;
    /**
     * Set by authenticate on success and cleared on failure; while it is null, the SDK calls below
     * are skipped.
     */
    private BGM bgm;
    private Callback callbackAuthenticate;
    private Callback callbackRegisterUser;
    private Callback callbackUpdateUser;
    private Callback callbackPredict;

    /**
     * Lazily creates the shared user so later setters have an object to write to.
     */
    private void getUser() {
        if (mUser == null) {
            mUser = new User();
        }
    }

    /**
     * Any mode other than exactly "PROD" selects the DEV environment, so "prod" or "" gives DEV.
     * Because equals is called on mode, it must not be null.
     */
    void authenticate(Context context, String appId, String appSignature,String mode, final Callback callback) {
        // Kept in a field because the anonymous Response handler invokes it after this method has
        // returned.
        callbackAuthenticate = callback;
        Credentials cr = new Credentials(appId,appSignature);

       Environment env = mode.equals("PROD") ? Environment.PROD:Environment.DEV;


        // Initialization is asynchronous, so the result array [1, message] or [0, message] reaches
        // the callback from the Response handlers rather than from this method.
        BGMManager.initialize(context, cr, env, new Response<BGM>() {

            @Override
            public void onSuccess(BGM s) {
                bgm = s;
                    Log.d("bgm-callback",":Initialized success!");
                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(1);
                resultArray.pushString("Initialized success!");
               callbackAuthenticate.invoke(resultArray);

            }

            @Override
            public void onFailure(Exception e) {

                // Clearing the instance means a failed re-authentication blocks later calls until
                // a new initialize succeeds.
                bgm = null;


                Log.d("bgm-callback",":Initialized fail!" + e.getMessage());
                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(0);
                resultArray.pushString("Initialized fail!");
                callbackAuthenticate.invoke(resultArray);

            }
        });
    }

    /**
     * Reads id, age, gender, hasDiabetes, weight and height from the map; a missing key makes the
     * ReadableMap getter fail before any callback is invoked. Gender 0 maps to FEMALE and any
     * other integer maps to MALE.
     */
    void registerUser(ReadableMap data, final Callback callback) {
        callbackRegisterUser = callback;

        if (mUser == null) {
            mUser = new User();
        }

        mUser.setId(data.getInt("id"));
        mUser.setAge(data.getInt("age"));
        mUser.setGender(data.getInt("gender") == 0 ? Gender.FEMALE : Gender.MALE);
        mUser.setHasDiabetes(data.getBoolean("hasDiabetes"));
        mUser.setWeight(data.getDouble("weight"));
        mUser.setHeight(data.getInt("height"));

        if (bgm != null) {
        bgm.registerUser(mUser, new Response<User>() {
            @Override
            public void onSuccess(User user) {
                // The SDK's user replaces the local one, so later predict calls use the registered
                // values.
                mUser = user;

                // Fields are sent back as strings in a fixed order: id, age, gender ("1" for male,
                // "0" for female), hasDiabetes, weight and height.
                WritableArray rv = Arguments.createArray();
                rv.pushString(Integer.toString( mUser.getId()));
                rv.pushString(Integer.toString( mUser.getAge()));
                rv.pushString( mUser.getGender() == Gender.MALE ?"1" : "0");
                rv.pushString(Boolean.toString( mUser.getHasDiabetes()));
                rv.pushString(Double.toString(mUser.getWeight()));
                // Height is truncated to an int and then formatted as a double, so a height of 170
                // comes back as "170.0".
                rv.pushString(Double.toString( (int)(mUser.getHeight())));


                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(1);
                resultArray.pushArray(rv);

                    Log.d("bgm-callback",":User registered!");
                callbackRegisterUser.invoke(resultArray);
            }

            @Override
            public void onFailure(Exception e) {

                    Log.d("bgm-callback",":User registered failed - " + e.getMessage());
                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(0);
                resultArray.pushString("Register User failed");
                callbackRegisterUser.invoke(resultArray);
            }
        });}

        else {
            Log.d("bgm-callback",":Please initialized first!");
            WritableArray resultArray = Arguments.createArray();
            resultArray.pushInt(0);
            resultArray.pushString("Please initialized first!");
            callbackRegisterUser.invoke(resultArray);
        }
    }

    /**
     * Uses the same map reading and reply layout as registerUser, but sends the user to the SDK's
     * update call.
     */
    void updateUser(ReadableMap data, final Callback callback) {
        callbackUpdateUser = callback;

Log.d("bgm-callback",":in" + data);
        if (mUser == null) {
            mUser = new User();
        }

        mUser.setId(data.getInt("id"));
        mUser.setAge(data.getInt("age"));
        mUser.setGender(data.getInt("gender") == 0 ? Gender.FEMALE : Gender.MALE);
        mUser.setHasDiabetes(data.getBoolean("hasDiabetes"));
        mUser.setWeight(data.getDouble("weight"));
        mUser.setHeight(data.getInt("height"));
        mUser.setId(data.getInt("id"));
        mUser.setAge(data.getInt("age"));
        mUser.setGender(data.getInt("gender") == 0 ? Gender.FEMALE : Gender.MALE);
        mUser.setHasDiabetes(data.getBoolean("hasDiabetes"));
        mUser.setWeight(data.getDouble("weight"));
        mUser.setHeight(data.getInt("height"));

        if (bgm != null) {
        bgm.updateUser(mUser, new Response<User>() {
            @Override
            public void onSuccess(User r) {
                mUser = r;

                WritableArray rv = Arguments.createArray();
                rv.pushString(Integer.toString( mUser.getId()));
                rv.pushString(Integer.toString( mUser.getAge()));
                rv.pushString( mUser.getGender() == Gender.MALE ? "1" : "0");
                rv.pushString(Boolean.toString( mUser.getHasDiabetes()));
                rv.pushString(Double.toString(mUser.getWeight()));
                rv.pushString(Double.toString( (int)(mUser.getHeight())));

                    Log.d("bgm-callback",":User updated!");
                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(1);
                resultArray.pushArray(rv);
                callbackUpdateUser.invoke(resultArray);
            }

            @Override
            public void onFailure(Exception e) {
                    Log.d("bgm-callback",":User update failed!");
                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(0);
                resultArray.pushString("Update User failed!");

                callbackUpdateUser.invoke(resultArray);
            }
        });}

        else
        {
            Log.d("bgm-callback",":Please initialized first!");
            WritableArray resultArray = Arguments.createArray();
            resultArray.pushInt(0);
            resultArray.pushString("Please initialized first!");
            callbackUpdateUser.invoke(resultArray);
        }
}


    /**
     * Only the user id is set on the shared user; age, gender and the other fields keep whatever
     * earlier register or update calls stored.
     */
    void predict(Integer userId, List<Integer> hrv, String modelNo, String start, String end, final Callback callback) {

        if(mUser==null)
        {
            getUser();
        }

        // Stored so the not-initialized and parse-failure paths can reply through it; the SDK
        // handlers use the parameter directly, which is the same callback.
        callbackPredict = callback;
        mUser.setId(userId);

        try {
            // The pattern treats Z as a literal character, so no time zone is read and the
            // format is set to UTC. The expected form is 2020-01-01T10:00:00.000Z.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A string that does not match the pattern throws ParseException, which is handled
            // below with a "Time format wrong!" reply.
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);

            if (bgm != null) {
            // The Measurement is built only after both dates parse, and it combines the shared
            // user, the time range, the HRV list and the model number.
            Measurement m = new Measurement(mUser ,startDate,  endDate, hrv,modelNo);


            bgm.predict(m, new Response<BGMResponse>() {
                @Override
                public void onSuccess(BGMResponse r) {
                    Log.d("bgm-callback","Predict Success: BGM result is " + r.getStatus().toString());

                    WritableArray resultArray = Arguments.createArray();
                    resultArray.pushInt(1);
                    // The response status is sent in its string form after the 1 flag.
                    resultArray.pushString(r.getStatus().toString());

                  callback.invoke(resultArray);
                }

                @Override
                public void onFailure(Exception e) {

                    Log.d("bgm-callback","Prediction failed :" + e.getMessage());
                    WritableArray resultArray = Arguments.createArray();
                    resultArray.pushInt(0);
                    resultArray.pushString("Prediction failed !");
                    callback.invoke(resultArray);
                }
            });
            }
            else {
                Log.d("bgm-callback",":Please initialized first!");
                WritableArray resultArray = Arguments.createArray();
                resultArray.pushInt(0);
                resultArray.pushString("Please initialized first!");
                callbackPredict.invoke(resultArray);
            }
        }
        catch(ParseException ex)
       {
           ex.printStackTrace();
        WritableArray resultArray = Arguments.createArray();
        resultArray.pushInt(0);
        resultArray.pushString("Time format wrong!");
        callbackPredict.invoke(resultArray);
       }



    }
}
