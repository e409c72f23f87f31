/*
 * Exposes sign-in, user registration and update, and prediction to React Native JavaScript under
 * the name IxsanexBgmComponentManager. Each call is forwarded, together with its JavaScript
 * callback, to a shared SDKinterface.
 */
package com.prirelix;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;

public class IxsanexBgmModule extends ReactContextBaseJavaModule {

      private final ReactApplicationContext reactContext;

       /**
        * Static, so every module instance shares it, and each newly constructed module replaces it
        * with a fresh SDKinterface.
        */
       private static SDKinterface sdKinterface;


      public IxsanexBgmModule(ReactApplicationContext reactContext) {
          super(reactContext);
          this.reactContext = reactContext;
          sdKinterface = new SDKinterface();
      }

       @Override
       public String getName() {
          return REACT_CLASS;
       }



      @ReactMethod
      public void authenticate(String appID, String appSignature, String mode, final Callback callback){

          Log.d("bgm-callback",":in"+appID);
          sdKinterface.authenticate(reactContext,appID,appSignature,mode,callback);
      }

      @ReactMethod
      public void registerUser(ReadableMap user, Callback callback ){
          sdKinterface.registerUser(user,callback);
      }

      @ReactMethod
      public void updateUser(ReadableMap user, Callback callback ){
          Log.d("bgm-callback",":in"+user);
          sdKinterface.updateUser(user,callback);
      }


      /**
       * Start and end arrive as strings and are forwarded unchanged; hardwareModel moves ahead of
       * them in the forwarded argument order.
       */
      @ReactMethod
      public void predict(Integer userID, ReadableArray measurement,  String start, String end, String hardwareModel, Callback callback){
          // The JavaScript array is copied in order into integers; for a null or empty array the
          // method returns without forwarding, so the callback is never invoked.
          ArrayList<Integer> hrv = new ArrayList<>();
          if(measurement != null && measurement.size()!= 0) {
              for (int i = 0; i < measurement.size(); i++) {
                  hrv.add(i, measurement.getInt(i));
              }
              sdKinterface.predict(userID, hrv, hardwareModel, start, end, callback);
          }
      }

      public static final String REACT_CLASS = "IxsanexBgmComponentManager";

}
