/*
 * Runs the Retrofit stack built by ServiceManager.RetrofitBuilder against an HTTPS MockWebServer
 * that uses a self-signed certificate. Each test queues a canned JSON reply and then makes the
 * call; takeRequest then shows what the client actually sent. The tests cover default headers and
 * query parameters, unwrapping the envelope, error statuses, an envelope that can't be read, the
 * no-network check, and the default log-in service.
 */
package id.mit.android.enggano.serivicecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.squareup.moshi.FromJson;

import id.mit.android.enggano.serivicecore.converter.ErrorResponse;
import id.mit.android.enggano.serivicecore.converter.MoshiConverter;
import id.mit.android.enggano.serivicecore.response.data.LoginData;
import id.mit.android.enggano.serivicecore.util.api.HttpClientBuilder;

import java.util.Collections;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    interface EchoService {
        @GET("/echo")
        Call<String> echo();
    }

    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The certificate names localhost, the host in the URLs that server.url gives.
        HeldCertificate selfSigned = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost").build();
        // false means clients connect straight to the server, without a proxy CONNECT tunnel.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(selfSigned).build()
                .sslSocketFactory(), false);
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private EchoService echoService() {
        return new ServiceManager.RetrofitBuilder(context, server.url("/").toString())
                .setReadTimeout(5000)
                .addDefaultHeader("X-Client", "enggano")
                .addDefaultParam("lang", "id")
                .addMoshiConfig(new MoshiConverter.MoshiBuilder().add(new Object() {
                    @FromJson
                    String shout(String text) {
                        return text.toUpperCase(Locale.ROOT);
                    }
                }).build())
                .build()
                .create(EchoService.class);
    }

    private void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    @Test
    public void serviceSendsDefaultsAndReturnsEnvelopeResult() throws Exception {
        reply("{\"statusCode\":200,\"message\":\"ok\",\"result\":\"hello\"}");
        // The envelope's result hello comes back as HELLO: it was unwrapped from the envelope and
        // read through the custom adapter.
        assertEquals("HELLO", echoService().echo().execute().body());

        RecordedRequest request = server.takeRequest();
        assertEquals("enggano", request.getHeader("X-Client"));
        assertEquals("id", request.getRequestUrl().queryParameter("lang"));
    }

    @Test
    public void errorPaths() throws Exception {
        reply("{\"statusCode\":401,\"message\":\"denied\",\"result\":null}");
        // An envelope with status 401 makes execute() throw ErrorResponse, and the error carries
        // the same code.
        ErrorResponse error = assertThrows(ErrorResponse.class, () -> echoService().echo().execute());
        assertEquals(401, error.getErrorCode());

        // A non-numeric statusCode and an array result don't fit the envelope, yet execute returns
        // a null body instead of throwing.
        reply("{\"statusCode\":\"not a number\",\"result\":[]}");
        assertNull(echoService().echo().execute().body());

        // With no active network, the interceptor throws before the request is sent, so nothing
        // more reaches the server.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertThrows(HttpClientBuilder.NoConnectivityException.class,
                () -> echoService().echo().execute());
    }

    @Test
    public void defaultServicePostsLogInForm() throws Exception {
        reply("{\"statusCode\":200,\"message\":\"ok\","
                + "\"result\":{\"accessToken\":\"jwt\",\"authenticated\":true}}");
        // getDefault builds the client with the library's own settings; BasicService.login sends
        // the map as a form POST to /mobile/authMobile.
        LoginData data = ServiceManager.RetrofitBuilder
                .getDefault(context, server.url("/").toString())
                .create(BasicService.class)
                .login(Collections.singletonMap("user", "alice"))
                .execute().body();
        assertEquals("jwt", data.getAccessToken());
        assertTrue(data.isAuthenticated());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/mobile/authMobile", request.getPath());
        // The map's single entry is form-encoded as user=alice.
        assertEquals("user=alice", request.getBody().readUtf8());
    }
}
