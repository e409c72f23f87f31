/*
 * Builds the HTTP stack for the chosen environment and gives it, with the preference store, to the
 * shared BGMImpl, then authenticates. The caller receives the configured BGMImpl only after
 * authentication succeeds, and the authentication error otherwise. Each request passes through a
 * logging interceptor and then HttpInterceptor, which adds the session token.
 */
package sg.drasanor.bgmsdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sg.drasanor.bgmsdk.api.BGMService;

/**
 * BGMManager manages the initialization of BGM SDK, it authenticates the session
 * before it's ready to process any measurement request.
 */
public class BGMManager {

    /**
     * Initialize the BGM SDK.
     * @param context
     * @param credentials  This credentials object identifies your app
     * @param env          Please indicate the type of environment to connect to, value can be DEV or PROD
     * @param response
     */
    public static void initialize(Context context, final Credentials credentials, Environment env, final Response<BGM> response) {
        // Stamps the request time used by the deprecated key scheme at start-up.
        credentials.setRequestTime(new Date());

        // Date fields in request and reply bodies are written and read with Consts.DATE_FORMAT.
        Gson gson = new GsonBuilder()
                .setDateFormat(Consts.DATE_FORMAT)
                .create();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        final HttpInterceptor httpInterceptor = new HttpInterceptor();
        httpInterceptor.setContext(context);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added, so the logger sees each
        // request before HttpInterceptor adds the Authorization header.
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(httpInterceptor);

        Retrofit retrofit;

        // Production logs only request and response lines; any other value, such as DEV, logs full
        // headers and bodies and targets the development server.
        if(env == Environment.PROD) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Consts.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Consts.SERVER_URL_DEV)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();
        }

        BGMService service = retrofit.create(BGMService.class);
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(context);

        final BGMImpl bgm = BGMImpl.getInstance();
        // The service and store must be set before authenticate runs, because it uses both.
        bgm.setService(service);
        bgm.setSharedPrefManager(sharedPrefManager);

        bgm.authenticate(credentials, new Response<Status>() {
            @Override
            public void onSuccess(Status result) {
                Log.i("BGM", "auth success!");
                response.onSuccess(bgm);
            }

            @Override
            public void onFailure(Exception e) {
                // String.valueOf turns a null message into the text null before logging.
                Log.e("BGM", String.valueOf(e.getMessage()));
                response.onFailure(e);
            }
        });
    }
}
