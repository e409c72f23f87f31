/*
 * Gives the JDK OkHttp as its handler for http and https, through a service provider that the JDK
 * finds on the class path, so every such URL opened in the test JVM gets OkHttp's
 * HttpURLConnection. One OkUrlFactory, made lazily, opens all connections. Other protocols get
 * null, so the JDK keeps its own handlers for them.
 */
package com.ixsanex.ixsanex;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * The host's part for java.net's HTTP(S) connections. On Android, {@code URL.openConnection()}
 * gives OkHttp's HttpURLConnection; under Robolectric it would give the JDK's, which differs:
 * a GET in chunked streaming mode (as the Facebook SDK's GraphRequest opens every request) fails
 * there with "cannot write to a URLConnection if doOutput=false", where Android's sends the GET.
 * So the test JVM's http and https URLs open OkHttp's connection too: the JDK finds this provider
 * through META-INF/services/java.net.spi.URLStreamHandlerProvider on the test class path.
 */
public final class AndroidUrlHandlers extends URLStreamHandlerProvider {

    /**
     * Shared by all handlers; only factory() reads or sets it, under its lock.
     */
    private static OkUrlFactory factory;

    /** Made at the first connection: the JDK asks for handlers while it sets up its own security. */
    private static synchronized OkUrlFactory factory() {
        if (factory == null) {
            factory = new OkUrlFactory(new OkHttpClient());
        }
        return factory;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            // Null tells the JDK this provider has no handler, so it falls back to its built-in
            // one for file, jar and the rest.
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                // The factory is looked up at each open, not when the handler is made, so it is
                // built only at the first connection.
                return factory().open(url);
            }

            @Override
            protected int getDefaultPort() {
                // Used when a URL leaves out its port.
                return protocol.equals("http") ? 80 : 443;
            }
        };
    }
}
