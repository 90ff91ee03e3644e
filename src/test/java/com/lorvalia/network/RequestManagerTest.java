/*
 * Runs a MockWebServer on the port of the app's base_url, so requests built by the app's own
 * RequestManager land on it and can be read back. checkUpdates queues one canned reply, sends one
 * AppService call synchronously and takes the recorded request. That pairs each reply with exactly
 * one request. The error tests build Retrofit error responses directly and pass them to
 * ErrorUtil.parseError, with no server involved.
 */
package com.lorvalia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvalia.AppTestCase;
import android.content.Context;
import android.net.Uri;
import com.google.gson.Gson;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.session.AuthToken;
import com.lorvalia.network.services.AppService;
import com.lorvalia.network.util.ErrorUtil;
import com.lorvalia.user.R;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import java.net.InetAddress;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Response;

/** What RequestManager adds to every request, and how ErrorUtil reads error bodies. */
public class RequestManagerTest extends AppTestCase {

    private final MockWebServer server = new MockWebServer();
    private SessionHandler session;

    @Before
    public void startServer() throws Exception {
        // On the app's base_url; RequestManager is a process-wide singleton, built once as the app
        // builds it.
        Context context = RuntimeEnvironment.getApplication();
        // Listens on the port taken from base_url, so the app's requests arrive here without any
        // change to its Retrofit setup.
        server.start(InetAddress.getByName("127.0.0.1"), Uri.parse(context.getString(R.string.base_url)).getPort());
        GeneralUtil.initRequestManager(context);
        session = SessionHandler.Companion.getInstance(context);
        // Cleared first because the session is shared across the process. A token left by another
        // test would add Authorization to the anonymous request.
        session.deleteSession();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private RecordedRequest checkUpdates() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"required\":false,\"version\":\"3.3.2\"}"));
        // execute is synchronous, so the request has been recorded before takeRequest runs. The
        // queued reply only lets the call complete.
        RequestManager.Companion.getInstance().retrofit.create(AppService.class).checkUpdates().execute();
        return server.takeRequest();
    }

    @Test
    public void addsLanguageUserAgentAndTheStoredBearerToken() throws Exception {
        RecordedRequest anonymous = checkUpdates();
        assertEquals("/appupdates/status", anonymous.getPath());
        assertEquals("en", anonymous.getHeader("Accept-Language"));
        assertEquals("version:3.3.2;build:1621;flavor:prod;sdk:35", anonymous.getHeader("user-agent"));
        // Without a stored token no Authorization header is sent at all, rather than an empty one.
        assertNull(anonymous.getHeader("Authorization"));

        // A token saved after the first call is used by the next call, without rebuilding
        // RequestManager.
        session.saveAuthToken(new AuthToken("jwt", "refresh", "access-1"));
        assertEquals("Bearer access-1", checkUpdates().getHeader("Authorization"));
    }

    @Test
    public void parsesTheServerErrorBody() {
        Response<Object> response = Response.error(400, ResponseBody.create(MediaType.parse("application/json"),
                "{\"error\":{\"id\":18,\"message\":\"Session expired\",\"parameters\":{\"order_id\":42}}}"));
        // The body's error object maps to Error, and the nested parameters are read into their own
        // typed fields.
        Error error = ErrorUtil.parseError(response);
        assertEquals(18, error.getId());
        assertEquals("Session expired", error.getMessage());
        assertEquals(Integer.valueOf(42), error.getParameters().getOrderId());
    }

    @Test
    public void unreadableErrorBodyFallsBackToTheHttpCode() {
        Response<Object> response = Response.error(ResponseBody.create(MediaType.parse("text/html"), "<html>down</html>"),
                new okhttp3.Response.Builder().code(503).message("Service Unavailable")
                        .protocol(okhttp3.Protocol.HTTP_1_1)
                        .request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build()).build());
        // The HTML body cannot be read as the JSON error object. The HTTP status code and reason
        // phrase therefore become the id and the message.
        Error error = ErrorUtil.parseError(response);
        assertEquals(503, error.getId());
        assertEquals("Service Unavailable", error.getMessage());
    }
}
