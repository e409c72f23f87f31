/*
 * Builds the HTTP stack for the chosen environment, wires it into the shared BGMImpl and signs in.
 * The caller gets the ready BGMImpl only after sign-in succeeds, and the exception otherwise. The
 * request time is stamped on the credentials first, and both interceptors and the Gson date format
 * are fixed here for the life of the client.
 */
package com.prirelix;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirelix.api.BGMService;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BGMManager {
    public static void initialize(final Context context, final Credentials credentials, Environment env, final Response<BGM> response){
        credentials.setRequestTime(new Date());

        Gson gson = new GsonBuilder()
                .setDateFormat(Consts.DATE_FORMAT)
                .create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        HttpInterceptor interceptor = new HttpInterceptor();
        interceptor.setContext(context);

        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder();
        // Interceptors run in the order they are added, so the logger sees each request before
        // HttpInterceptor attaches the Authorization header, and that header is not logged.
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(interceptor);


        Retrofit retrofit;
        // Only PROD uses the production URL with request-line logging; any other value, including
        // DEV, gets the staging URL and full body logging.
        if (env == Environment.PROD) {
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Consts.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Consts.SERVER_URL_DEV)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();
        }

        BGMService service = retrofit.create(BGMService.class);

        final SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(context);
        final BGMImpl bgm = BGMImpl.getInstance();
        bgm.setService(service);
        bgm.setSharedPrefManager(sharedPrefManager);


        // authenticate also stores these credentials on the shared instance, and later calls take
        // the app ID from them.
        bgm.authenticate(credentials, new Response<Status>() {
            @Override
            public void onSuccess(Status result) {

                Log.i("BGM", "auth success!");
                response.onSuccess(bgm);
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("BGM", String.valueOf(e.getMessage()));
                response.onFailure(e);
            }
        });


    }
}
