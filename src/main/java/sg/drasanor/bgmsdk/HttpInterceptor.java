/*
 * Adds an Authorization bearer header carrying the stored session token to each outgoing request,
 * and leaves requests unchanged while no token is stored.
 */
package sg.drasanor.bgmsdk;

import android.content.Context;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;

public class HttpInterceptor implements Interceptor {
    private Context context;

    public void setContext(Context c) {
        this.context = c;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Headers.Builder authHeader;
        Headers headers;
        // The token is looked up on every request, so a token stored or cleared by authenticate
        // applies from the next request on; e.g. token abc gives Bearer abc.
        if(SharedPrefManager.getInstance(context).getSessionToken() == null) {
            headers = original.headers();
        } else {
            authHeader = original.headers().newBuilder()
                    .add("Authorization", "Bearer " + SharedPrefManager.getInstance(context).getSessionToken());
            headers = authHeader.build();

        }
        Request.Builder requestBuilder = original.newBuilder()
                .headers(headers)
                .method(original.method(), original.body());

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
