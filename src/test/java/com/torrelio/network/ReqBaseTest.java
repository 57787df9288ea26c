/*
 * Tests ReqBase against a RecordingServer, which records each request it receives and replies with
 * the responses queued through `respond`. They cover how each HttpMethod places the request's
 * fields: a JSON body, a query string, a path segment or a form body. They also check which
 * Authorization header is sent, and which status codes reach `onNetworkSuccess` or
 * `onNetworkFail`. Each test gets a fresh server and points `TorreLio.serverUri` at it. `send`
 * then blocks until the listener has been called, so assertions run after the round trip.
 */
package com.torrelio.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrelio.R;
import com.torrelio.RecordingServer;
import com.torrelio.TorreLio;
import com.torrelio.activity.base.BaseActivity;
import com.torrelio.network.base.GsonHelper;
import com.torrelio.network.base.ReqBase;
import com.torrelio.ui.popup.SimplePopup;
import com.torrelio.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.torrelio.TestSupport.shownDialog;
import static com.torrelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReqBaseTest {

    public static class ReqEcho extends ReqBase {
        public String name = "a b";
        public String note = null;
        @GsonHelper.Exclude
        public String secret = "s";

        public ReqEcho(HttpClient.HttpMethod method) {
            this.reqUri = "/echo";
            this.method = method;
            // Tells ReqBase which class to parse the reply into; the listener receives an instance
            // of it.
            this.resClass = ResEcho.class;
        }
    }

    /**
     * `message`, read in the failure cases, is inherited from ResBase.
     */
    public static class ResEcho extends ReqBase.ResBase {
        public String value;
    }

    /**
     * Keeps what the listener got.
     */
    static class Answer implements OnNetworkResponseListener {
        Object obj;
        /**
         * Stays null until a callback fires, which is the condition `send` waits on. Success
         * always records 200, so a 201 reply shows up here as 200.
         */
        Integer code;

        @Override
        public void onNetworkSuccess(Object obj) {
            this.obj = obj;
            this.code = 200;
        }

        @Override
        public void onNetworkFail(Object obj, int errorCode) {
            this.obj = obj;
            this.code = errorCode;
        }
    }

    private RecordingServer server;

    @Before
    public void startServer() throws Exception {
        server = new RecordingServer();
        // Set before every test so that all requests go to this test's server.
        TorreLio.serverUri = server.uri();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The request completes off the calling thread; `waitFor` polls until the listener has set a
     * code.
     */
    private Answer send(ReqBase request) {
        Answer answer = new Answer();
        request.request(answer);
        waitFor("the answer", () -> answer.code != null);
        return answer;
    }

    @Test
    public void postSendsTheFieldsWithNullsAndParsesTheAnswer() {
        server.respond(200, "{\"value\":\"v\"}");
        ReqEcho request = new ReqEcho(HttpClient.HttpMethod.HTTP_POST);
        Answer answer = send(request);

        assertEquals("v", ((ResEcho) answer.obj).value);
        // The raw reply text is kept on the request as well as being parsed.
        assertEquals("{\"value\":\"v\"}", request.getResponseBody());
        RecordingServer.Request sent = server.requests.get(0);
        assertEquals("POST", sent.method);
        assertEquals("/echo", sent.uri);
        assertEquals("ANDROID", sent.os);
        assertNull(sent.authorization);
        JsonObject body = JsonParser.parseString(sent.body).getAsJsonObject();
        assertEquals("a b", body.get("name").getAsString());
        // Nulls are sent as JSON null, the excluded field is dropped, and ReqBase's own settings
        // such as `reqUri` never appear in the body.
        assertTrue(body.has("note") && body.get("note").isJsonNull());
        assertFalse(body.has("secret"));
        assertFalse(body.has("reqUri"));
    }

    @Test
    public void rawDataGoesAsTheBodyOnlyForPostNoKey() {
        // Raw data replaces the body only for HTTP_POST_NOKEY. A plain POST ignores it and still
        // sends the fields.
        ReqEcho noKey = new ReqEcho(HttpClient.HttpMethod.HTTP_POST_NOKEY);
        noKey.setRawData(Collections.singletonMap("raw", 1));
        send(noKey);
        assertEquals("{\"raw\":1}", server.requests.get(0).body);

        ReqEcho post = new ReqEcho(HttpClient.HttpMethod.HTTP_POST);
        post.setRawData(Collections.singletonMap("raw", 1));
        send(post);
        assertTrue(server.requests.get(1).body.contains("\"name\":\"a b\""));
    }

    @Test
    public void getAndDeleteMoveTheEntityIntoTheUrl() {
        ReqEcho get = new ReqEcho(HttpClient.HttpMethod.HTTP_GET);
        get.note = "x&y";
        send(get);
        RecordingServer.Request sent = server.requests.get(0);
        assertEquals("GET", sent.method);
        // GET uses URL form encoding: the space becomes "+" and "&" becomes "%26". No body is
        // sent.
        assertEquals("/echo?name=a+b&note=x%26y", sent.uri);
        assertEquals("", sent.body);

        send(new ReqEcho(HttpClient.HttpMethod.HTTP_DELETE));
        assertEquals("DELETE", server.requests.get(1).method);
        // DELETE is expected to put the name value in the path as a segment, encoded the same way,
        // rather than in a query.
        assertEquals("/echo/a+b", server.requests.get(1).uri);
    }

    @Test
    public void authorizationFollowsTheMethodAndTheStoredToken() {
        // With a stored access token, PUT sends it as a Bearer header.
        Preferences.setAccessToken("tok");
        send(new ReqEcho(HttpClient.HttpMethod.HTTP_PUT));
        assertEquals("PUT", server.requests.get(0).method);
        assertEquals("Bearer tok", server.requests.get(0).authorization);

        send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST_KEY));
        RecordingServer.Request form = server.requests.get(1);
        // HTTP_POST_KEY sends Basic with the app's fixed token. Both sides are trimmed, so
        // surrounding whitespace does not matter.
        assertEquals(("Basic " + TorreLio.BASIC_TOKEN).trim(), form.authorization.trim());
        assertTrue(form.body.contains("name=a+b"));
        // The form body writes the null `note` as the literal text "null".
        assertTrue(form.body.contains("note=null"));
    }

    @Test
    public void statusCodesDecideTheListenerCall() {
        // A 201 with an empty body still counts as success, and yields an empty ResEcho whose
        // `value` is null.
        server.respond(201, "");
        Answer created = send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST));
        assertEquals(200, (int) created.code);
        assertNull(((ResEcho) created.obj).value);

        server.respond(500, "{\"status\":500,\"message\":\"boom\"}");
        Answer failed = send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST));
        assertEquals(500, (int) failed.code);
        assertEquals("boom", ((ResEcho) failed.obj).message);
        // Only the 201 and the 500 requests so far, so a 500 is answered without a retry.
        assertEquals(2, server.requests.size());

        // Retried once; the retry's error body is read.
        server.respond(404, "{\"status\":404}");
        server.respond(404, "{\"status\":404,\"message\":\"gone\"}");
        Answer missing = send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST));
        assertEquals(404, (int) missing.code);
        assertEquals("gone", ((ResEcho) missing.obj).message);
        // Each 404 costs two requests, bringing the total from 2 to 4.
        assertEquals(4, server.requests.size());

        server.respond(400, "");
        server.respond(200, "{\"value\":\"second try\"}");
        assertEquals("second try", ((ResEcho) send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST)).obj).value);
        // A 400 is retried too, and a 200 on the retry turns the call into a success: 4 + 2 = 6
        // requests.
        assertEquals(6, server.requests.size());

        server.respond(200, "not json");
        // A 200 whose body is not JSON fails with code 0.
        assertEquals(0, (int) send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST)).code);
    }

    @Test
    public void anUnreadableErrorBodyShowsTheNetworkErrorPopupOnABaseActivity() {
        // A live BaseActivity is needed as the host of the error popup.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        server.respond(503, "<html>down</html>");
        Answer answer = send(new ReqEcho(HttpClient.HttpMethod.HTTP_POST));
        assertEquals(503, (int) answer.code);
        // The popup appears asynchronously, so the test polls for it rather than checking at once.
        waitFor("the network error popup", () -> shownDialog(activity, SimplePopup.class) != null);
        assertNotNull(shownDialog(activity, SimplePopup.class).getView().findViewById(R.id.popup_message));
    }
}
