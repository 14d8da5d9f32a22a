/*
 * Sends one request through HeaderInterceptor in a client whose second interceptor records the
 * request and answers 200 itself, so nothing goes to the network. It then checks the headers added
 * without a token and with AuthConfig.token set.
 */
package interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import net.garrimex.init.GarriMexSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import settings.AuthConfig;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {

    @After
    public void tearDown() {
        // The token is static, so it is reset after every test to keep it out of later ones.
        AuthConfig.token = "";
    }

    private Request send() throws IOException {
        AtomicReference<Request> sent = new AtomicReference<>();
        // Interceptors run in the order added, so the recorder sees the request only after
        // HeaderInterceptor has added its headers; the recorder never calls proceed, which ends
        // the chain with its own response.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create("{}", null)).build();
                })
                .build();
        // Closing the response releases its body.
        client.newCall(new Request.Builder().url("http://127.0.0.1/support").build()).execute().close();
        return sent.get();
    }

    @Test
    public void supportRequestCarriesAppIdAndSdkVersion_authOnlyWithToken() throws IOException {
        // The support SDK is initialised with a host and the app id that the appId header must
        // carry.
        GarriMexSupport.initialize(RuntimeEnvironment.getApplication(), "127.0.0.1", "app-1");

        Request plain = send();
        assertEquals("app-1", plain.header("appId"));
        assertEquals("5.3.12", plain.header("sdkversion"));
        assertNull(plain.header("authentication"));
        assertNull(plain.header("X-EV"));

        // Setting the token alone must add the Bearer authentication header and the X-AV version
        // header.
        AuthConfig.token = "t0k";
        Request signed = send();
        assertEquals("Bearer t0k", signed.header("authentication"));
        assertEquals("1.0", signed.header("X-AV"));
    }
}
