/*
 * Robolectric tests run HttpTask against a local RecordingServer, then check what the server
 * received and which listener call came back. A new server is made before each test and stopped
 * after it. Most tests go through send. It builds a task for one method, path and body, runs it
 * and waits until the Answer listener has a code. Answers queued with respond are handed out in
 * order. The last test goes through ApiRequest.request instead, with no network, to check how the
 * request object is serialised.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrelio.RecordingServer;
import com.torrelio.TorreLioApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.http.json.ApiRequest;
import app.http.json.GsonExclude;
import app.push.Preferences;

import static com.torrelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * The type each response is parsed into: value is read on success, and the inherited message
     * is read on a failure.
     */
    public static class Res extends ApiRequest.ErrorBody {
        public String value;
    }

    public static class Req extends ApiRequest {
        public String name = "n";
        public String empty = null;
        @GsonExclude
        public String hidden = "h";
    }

    /**
     * Success is recorded as code 200, so every test compares a single field. code stays null
     * until either call arrives, and that is what send waits on.
     */
    static class Answer implements ResponseListener {
        Object result;
        Integer code;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            this.code = 200;
        }

        @Override
        public void onFailure(Object result, int errorCode) {
            this.result = result;
            this.code = errorCode;
        }
    }

    private RecordingServer server;

    @Before
    public void startServer() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Answer send(HttpClient.HttpMethod method, String path, String body) {
        Answer answer = new Answer();
        ArrayList<ResponseListener> listeners = new ArrayList<>();
        listeners.add(answer);
        HttpTask task = new HttpTask(new HttpTask.RequestParams(listeners, method, server.uri() + path, body,
                0, Res.class, null, false, 0, false, false));
        // The task runs on the thread pool, off the test thread, and waitFor holds the test until
        // the listener has set a code.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {""});
        waitFor("the answer", () -> answer.code != null);
        return answer;
    }

    @Test
    public void postSendsTheBodyAndParsesTheAnswer() {
        server.respond(200, "{\"value\":\"ok\"}");
        Answer answer = send(HttpClient.HttpMethod.HTTP_POST, "/items", "{\"a\":1}");
        assertEquals(200, (int) answer.code);
        assertEquals("ok", ((Res) answer.result).value);
        RecordingServer.Request sent = server.requests.get(0);
        assertEquals("POST", sent.method);
        assertEquals("{\"a\":1}", sent.body);
        // The request carries an os value of ANDROID. With no token stored, no Authorization
        // header is sent.
        assertEquals("ANDROID", sent.os);
        assertNull(sent.authorization);
    }

    @Test
    public void putAndDeleteMoveTheBodyIntoTheUrl() {
        // For PUT the JSON body becomes a form-encoded query string: {"q":"a b","n":1} turns into
        // ?q=a+b&n=1.
        send(HttpClient.HttpMethod.HTTP_PUT, "/items", "{\"q\":\"a b\",\"n\":1}");
        assertEquals("PUT", server.requests.get(0).method);
        assertEquals("/items?q=a+b&n=1", server.requests.get(0).uri);

        // For DELETE only the id value is appended as a path segment, so "7 x" gives /items/7+x
        // and the other field is dropped.
        send(HttpClient.HttpMethod.HTTP_DELETE, "/items", "{\"id\":\"7 x\",\"other\":2}");
        assertEquals("DELETE", server.requests.get(1).method);
        assertEquals("/items/7+x", server.requests.get(1).uri);
    }

    @Test
    public void authorizationFollowsTheMethodAndTheStoredToken() {
        // With an access_token stored, GET sends "Bearer tok". HTTP_POST_KEY instead sends a Basic
        // header with nothing after it but whitespace, and form-encodes the body, so u v&w=
        // becomes u+v%26w%3D.
        Preferences.putString("access_token", "tok");
        send(HttpClient.HttpMethod.HTTP_GET, "/me", null);
        assertEquals("Bearer tok", server.requests.get(0).authorization);

        send(HttpClient.HttpMethod.HTTP_POST_KEY, "/login", "{\"id\":\"u v&w=\"}");
        assertEquals("Basic", server.requests.get(1).authorization.trim());
        assertEquals("id=u+v%26w%3D", server.requests.get(1).body);
    }

    @Test
    public void statusCodesDecideTheListenerCall() {
        // A 201 is still reported as success with code 200, and its empty body yields a Res whose
        // value is null.
        server.respond(201, "");
        Answer created = send(HttpClient.HttpMethod.HTTP_POST, "/items", "{}");
        assertEquals(200, (int) created.code);
        assertNull(((Res) created.result).value);

        // A 409 reaches onFailure with that code, and the server's message is parsed into the
        // result.
        server.respond(409, "{\"status\":409,\"message\":\"taken\"}");
        Answer conflict = send(HttpClient.HttpMethod.HTTP_POST, "/items", "{}");
        assertEquals(409, (int) conflict.code);
        assertEquals("taken", ((Res) conflict.result).message);

        // A 404 queued before a 200 gives one send that ends with "found". Four requests are
        // counted so far (201, 409, 404, 200), so the 404 was retried.
        server.respond(404, "");
        server.respond(200, "{\"value\":\"found\"}");
        Answer retried = send(HttpClient.HttpMethod.HTTP_POST, "/items", "{}");
        assertEquals("found", ((Res) retried.result).value);
        assertEquals(4, server.requests.size());

        // A 200 whose body cannot be parsed as JSON is reported with code 0.
        server.respond(200, "not json");
        assertEquals(0, (int) send(HttpClient.HttpMethod.HTTP_POST, "/items", "{}").code);
    }

    @Test
    public void apiRequestLeavesOutExcludedFieldsAndNeedsANetwork() {
        // No activity is on screen and no network is active. The request is expected to fail with
        // -1 without reaching the server, yet its body is still built and can be read back from
        // mTask.params.
        TorreLioApplication.currentActivity = null;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Req request = new Req();
        request.resClass = Res.class;
        Answer answer = new Answer();
        request.request(answer);
        waitFor("the answer", () -> answer.code != null);

        assertEquals(-1, (int) answer.code);
        JsonObject body = JsonParser.parseString(request.mTask.params.body).getAsJsonObject();
        assertEquals("n", body.get("name").getAsString());
        assertTrue(body.get("empty").isJsonNull());
        assertFalse(body.has("hidden"));
        // reqUri, set on the request base, stays out of the JSON body.
        assertFalse(body.has("reqUri"));
        assertEquals("", request.getResponseBody());
        assertTrue(server.requests.isEmpty());
    }
}
