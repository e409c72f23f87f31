/*
 * Abstract base for HTTP calls made with OkHttp. A subclass supplies a base address, builds a URL
 * or a request body, and calls one of the send methods. Each send method builds a fresh
 * OkHttpClient, enqueues the call asynchronously, and reports back on an OkHttp background thread
 * through onRequestSuccess or onRequestFailure. The two POST methods that take a JSON string gzip
 * the body and set a fixed Content-Length. Every POST response is parsed into a GeneralResponse
 * with a device list and pairing history attached, while GET responses are handed back as raw JSON
 * only. Failures carry a string identifying the request (the request JSON or the URL) and a
 * generic localized ErrorInfo.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.user.IxsanexUser;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.ErrorConstant;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.JsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public abstract class ServerManager {

    /**
     * Base address given at construction; buildHttpRequest uses it as the URL host, while
     * sendRequest and sendRequestLongTimeout use it as the complete request URL, so its form must
     * suit whichever of these a subclass calls.
     */
    String url;

    protected ServerManager(String url) {
        this.url = url;
    }

    /**
     * Runs on the OkHttp callback thread, not the main thread. gson is whatever identifier the
     * send method passed along: the request JSON for sendRequest and sendRequestLongTimeout, the
     * URL string otherwise. It lets an implementation tell which request completed.
     */
    protected abstract void onRequestSuccess(String gson, GeneralResponse response);

    /**
     * Called for network errors and non-2xx statuses, and on the POST paths also for any exception
     * raised while handling the response; gson is the same identifier onRequestSuccess would have
     * received.
     */
    protected abstract void onRequestFailure(String gson, ErrorInfo errorInfo);

    /**
     * Each call creates and immediately executes a separate AsyncDownloader bound to the given
     * activity.
     */
    public void download(FragmentActivity activity) {
        AsyncDownloader downloader = new AsyncDownloader(activity);
        downloader.execute();
    }

    /**
     * Builds an https URL with url as host, appends each entry of paths as an encoded path segment
     * in list order, then adds each map entry as a query parameter. HashMap iteration decides
     * parameter order, so that order is not fixed. Example: paths [users, 42] with map {id=7}
     * gives path /users/42 and query id=7.
     */
    public HttpUrl buildHttpRequest(List<String> paths, HashMap<String, String> map) {
        okhttp3.HttpUrl.Builder builder = new okhttp3.HttpUrl.Builder();

        builder.scheme("https");
        builder.host(url);

        for (String path : paths) {
            builder.addPathSegment(path);
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * Like the map overload, but query becomes a single parameter name with a null value, so the
     * URL ends in ?query with no equals sign.
     */
    public HttpUrl buildHttpRequest(List<String> paths, String query) {
        okhttp3.HttpUrl.Builder builder = new okhttp3.HttpUrl.Builder();

        builder.scheme("https");
        builder.host(url);

        for (String path : paths) {
            builder.addPathSegment(path);
        }

        builder.addQueryParameter(query, null);

        return builder.build();
    }

    /**
     * Path-only variant; no query string is added.
     */
    public HttpUrl buildHttpRequest(List<String> paths) {
        okhttp3.HttpUrl.Builder builder = new okhttp3.HttpUrl.Builder();

        builder.scheme("https");
        builder.host(url);

        for (String path : paths) {
            builder.addPathSegment(path);
        }

        return builder.build();
    }

    /**
     * Posts body to the base url with 30-second connect and read timeouts and the gzip
     * interceptor. gson itself is not sent; it only travels to the callbacks so the subclass can
     * identify the request.
     */
    public void sendRequest(final String gson, RequestBody body) {
        // A new client is built per call, so no connection pool or other client state is shared
        // between requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GzipRequestInterceptor())
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();

        Logger.info(ServerManager.class, "connect timeout: " + client.connectTimeoutMillis());

        Request request = new Request.Builder()
                .url(this.url)
                .post(body)
                .build();

        callingConnection(client, request, gson);
    }

    /**
     * Same as sendRequest, except that readTimout counts minutes and sets both the connect and
     * read timeouts; for example, 5 gives 300000 ms, which the log line below prints.
     */
    public void sendRequestLongTimeout(final String gson, int readTimout, RequestBody body) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GzipRequestInterceptor())
                .connectTimeout(readTimout, TimeUnit.MINUTES)
                .readTimeout(readTimout, TimeUnit.MINUTES)
                .build();

        Logger.info(ServerManager.class, "connect timeout: " + client.connectTimeoutMillis());

        Request request = new Request.Builder()
                .url(this.url)
                .post(body)
                .build();

        callingConnection(client, request, gson);
    }

    /**
     * GET carrying an Authorization Bearer header and Accept JSON, with no gzip interceptor; the
     * result goes through the URL-keyed callback path, which does not parse devices or user data.
     */
    public void sendGetRequestWithBearer(String token, HttpUrl url) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        okHttpClient.readTimeout(30000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = okHttpClient.build();
        Logger.info(ServerManager.class, "connect timeout: " + client.connectTimeoutMillis());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .get().build();

        callingConnection(client, request);
    }

    /**
     * Unauthenticated GET with the same timeouts and callback path as sendGetRequestWithBearer.
     */
    public void sendGetRequest(HttpUrl url) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        okHttpClient.readTimeout(30000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = okHttpClient.build();
        Logger.info(ServerManager.class, "connect timeout: " + client.connectTimeoutMillis());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .get().build();

        callingConnection(client, request);
    }

    /**
     * POST with a bearer token but no gzip interceptor, so the body is sent uncompressed.
     * url.toString() is passed as the identifier, so both callbacks receive the URL instead of
     * request JSON.
     */
    public void sendPostRequestWithBearer(String token, HttpUrl url, RequestBody body) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        okHttpClient.readTimeout(30000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = okHttpClient.build();
        Logger.info(ServerManager.class, "connect timeout: " + client.connectTimeoutMillis());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .post(body).build();

        callingConnection(client, request, url.toString());
    }

    /**
     * Callback path for GET requests. A non-2xx status yields the generic failure; otherwise the
     * raw body is stored unparsed in a new GeneralResponse. The request URL string is the
     * identifier given to both callbacks.
     */
    private void callingConnection(OkHttpClient client, final Request request) {

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String requestInfo = call.request().toString();
                String exception = e.getMessage();
                Logger.info(ServerManager.class, "Request:" + requestInfo + " Exception:" + exception);
                onRequestFailure(request.url().toString(), new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes and closes the response body, so it is read exactly once here
                // and reused for both branches below.
                String responseGsonStr = response.body().string();
                if (!response.isSuccessful()) {
                    Logger.info(ServerManager.class, "Request:" + call.request().toString() + " Status:" + response.code());
                    onRequestFailure(request.url().toString(), new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content)));
                    return;
                }
                GeneralResponse generalResp = new GeneralResponse();
                generalResp.setJsonResponse(responseGsonStr);
                onRequestSuccess(request.url().toString(), generalResp);
            }
        });
    }

    /**
     * Callback path for POST requests. On a 2xx status the body is parsed into a GeneralResponse,
     * given the device list and pairing history, logged, and passed to onRequestSuccess. Any other
     * status ends in onRequestFailure with the generic message.
     */
    private void callingConnection(OkHttpClient client, final Request request, final String gson) {

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String requestInfo = call.request().toString();
                // Only POST requests reach this path, so the request here always has a body.
                String body = call.request().body().toString();
                String exception = e.getMessage();
                Logger.info(ServerManager.class, "Request:" + requestInfo + ", " + body + " Exception:" + exception);
                onRequestFailure(gson, new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseGsonStr = response.body().string();
                    Logger.info(ServerManager.class, "Request: " + gson);
                    // Resets the cached CorpParticipant to null for every response that arrives,
                    // before any parsing and whatever the status.
                    IxsanexCache.getInstance().setCorpParticipant(null);
                    // The device list is extracted from the raw JSON separately from the Gson
                    // parse below, and is attached only when the status is successful.
                    List<IxsanexDevice> ixsanexDevices = JsonHelper.extractDeviceList(responseGsonStr);
                    Logger.info(ServerManager.class, "Processing ixsanexDevices done...");

                    GeneralResponse generalResp = null;
                    // A Gson parse failure is only logged here and is not rethrown.
                    try {
                        Logger.info(ServerManager.class, "Parsing general response...");
                        generalResp = GsonHelper.getInstance().parseJSONString(responseGsonStr, GeneralResponse.class);
                        Logger.info(ServerManager.class, "Processing general response done...");
                    } catch (Exception e) {
                        String exception = e.getMessage();
                        Logger.info(ServerManager.class, "Error:" + exception);
                    }

                    if (response.isSuccessful()) {
                        generalResp.setIxsanexDevices(ixsanexDevices);
                        // setPairingHistory receives the raw JSON and the parsed app user, and its
                        // return value replaces the app user.
                        generalResp.setAppUser(JsonHelper.setPairingHistory(responseGsonStr,
                                generalResp.getAppUser() == null ? null : generalResp.getAppUser()));

                        if (generalResp != null && generalResp.getAppUser() != null) {
                            if (generalResp.getAppUser().getProfilePicture() != null) {
                                // Keep the picture data out of the log, then restore it
                                String temp = generalResp.getAppUser().getProfilePicture();
                                generalResp.getAppUser().setProfilePicture("has profilePicture");

                                String responseObj = GsonHelper.getInstance().toJson(generalResp);
                                Logger.info(ServerManager.class, "Response:" + responseObj);

                                // Restoring the original picture before onRequestSuccess matters;
                                // otherwise the subclass would receive the placeholder text
                                // instead of the picture data.
                                generalResp.getAppUser().setProfilePicture(temp);
                            } else {
                                String responseObj = GsonHelper.getInstance().toJson(generalResp);
                                Logger.info(ServerManager.class, "Response:" + responseObj);
                            }
                        } else {
                            String responseObj = GsonHelper.getInstance().toJson(generalResp);
                            Logger.info(ServerManager.class, "Response:" + responseObj);
                        }

                        // The raw JSON is kept alongside the parsed fields, so a subclass can
                        // still read content that the GeneralResponse mapping does not cover.
                        generalResp.setJsonResponse(responseGsonStr);
                        onRequestSuccess(gson, generalResp);
                    } else {
                        String responseObj = GsonHelper.getInstance().toJson(generalResp);
                        Logger.info(ServerManager.class, "Response:" + responseObj);

                        if (response.code() == ErrorConstant.UNAUTHORIZED) {
                            onRequestFailure(gson, new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title)));
                        } else if (response.code() >= 400) {
                            onRequestFailure(gson, new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content)));
                        } else {
                            onRequestFailure(gson, new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content)));
                        }
                    }
                } catch (Exception e) {
                    // This catch covers body read errors, parse errors and runtime exceptions
                    // raised anywhere in the try. That includes exceptions thrown by a subclass's
                    // onRequestSuccess, in which case onRequestFailure is also called for the same
                    // request.
                    String exception = e.getMessage();
                    Logger.error(ServerManager.class, "IOError:" + exception);
                    onRequestFailure(gson, new ErrorInfo(MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_title), MainApplication.getInstance().getResources().getString(R.string.dialog_server_request_failed_content)));
                }

            }
        });
    }


    /**
     * 这样写 OkHttp 会把它当作 transfer encoding: chunked 方式发送，即使明确调用了 Request.Builder.addHeader("Content-Length", length) 也一样，
     *
     * @param gzipBodyGetFromGzipMethod 用 gzip 方法包装后的 RequestBody
     * @return 强制写 Content-Length 的 RequestBody
     * @throws IOException
     */
    private RequestBody forceContentLength(final RequestBody gzipBodyGetFromGzipMethod) throws IOException {
        // The gzipped bytes are written into memory once, while the interceptor runs, so their
        // exact size is known before sending.
        final Buffer buffer = new Buffer();
        gzipBodyGetFromGzipMethod.writeTo(buffer);

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return gzipBodyGetFromGzipMethod.contentType();
            }

            @Override
            public long contentLength() {
                Logger.info(ServerManager.class, "buffer size: " + buffer.size());
                // Returns the compressed byte count, so Content-Length matches exactly what
                // writeTo sends.
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies without consuming the buffer, so the body can be written again,
                // for example on a retry.
                sink.write(buffer.snapshot());
            }
        };
    }

    /**
     * Installed only by sendRequest and sendRequestLongTimeout. It replaces the request body with
     * its gzip-compressed form and marks the request with Content-Encoding gzip.
     */
    final class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Requests with no body, or with a Content-Encoding header already set, pass through
            // unchanged, which keeps a body from being compressed twice.
            if (originalRequest.body() == null ||
                    originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            // gzip wraps the body lazily with an unknown length; forceContentLength then writes it
            // out in full so that OkHttp can send a Content-Length header.
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                    .build();
            Logger.info(ServerManager.class, "Compressed Request: " + compressedRequest.toString() + ", " + compressedRequest.body().contentLength());
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Closing the outer sink flushes it and lets GzipSink write the gzip trailer.
                    // It also closes the sink it wraps, which here is the in-memory Buffer from
                    // forceContentLength.
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }

                @Override
                public long contentLength() {
                    // A length of -1 tells OkHttp the size is unknown until the body is written.
                    return -1;
                }
            };
        }
    }


    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "fail";
        }
    }

    private static final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }};

    private static final SSLContext trustAllSslContext;

    static {
        try {
            trustAllSslContext = SSLContext.getInstance("SSL");
            trustAllSslContext.init(null, trustAllCerts, new java.security.SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    private static final SSLSocketFactory trustAllSslSocketFactory = trustAllSslContext.getSocketFactory();

}
