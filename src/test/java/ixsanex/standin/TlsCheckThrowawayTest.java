package ixsanex.standin;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TlsCheckThrowawayTest {
    @Test
    public void postsOverTls() throws Exception {
        StandIn.startOnce();
        System.out.println("providers: " + Security.getProviders()[0]);
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"action\":\"registerDevice\",\"device\":{\"deviceID\":\"x\"}}"))
                .build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            System.out.println("okhttp: " + response.code() + " " + body + " via " + response.handshake().tlsVersion());
            assertTrue(body.contains("\"code\":0"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.etherscan.io/api?module=stats&action=ethprice&apikey=x").openConnection();
        try (InputStream in = c.getInputStream()) {
            String s = new String(in.readAllBytes());
            System.out.println("urlconnection: " + s);
            assertTrue(s.contains("Invalid API Key"));
        }
    }
}
