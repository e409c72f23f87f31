/*
 * Adds a bearer Authorization header to each outgoing request whenever a session token is stored.
 * The token is read again for every request, so a token saved by authenticate applies to all later
 * calls.
 */
package com.prirelix;

import android.content.Context;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;

public class HttpInterceptor implements Interceptor {

    /**
     * Must be set before the client sends anything, since intercept finds the preference store
     * through this context.
     */
    private Context context;
    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Headers headers;

        if (SharedPrefManager.getInstance(context).getSessionToken() == null) {
            headers = request.headers();
        } else {
            headers = request.headers().newBuilder()
                    .add("Authorization", "Bearer " + SharedPrefManager.getInstance(context).getSessionToken())
                    .build();
        }

        return chain.proceed(request.newBuilder().headers(headers)
                .method(request.method(), request.body())
                .build());
    }
}
