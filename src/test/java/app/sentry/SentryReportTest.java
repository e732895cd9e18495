/*
 * Checks end to end that a failed SDK start is reported over HTTP. A local server is bound to the
 * port and path of the configured report address, and the advertising-ID lookup is made to throw.
 * The test then checks both the exception that init returns and the first JSON body posted to the
 * server. The server's handler turns each request into one queue entry, so the test thread can
 * wait for it with a timeout.
 */
package app.sentry;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.playtime.SdkTestSupport;

import com.bralalin.vstar.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A failed init reaches its listener, and its ErrorReport -> SdkLogger -> SentryLogger -> one JSON POST to the configured address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkTestSupport.ShadowAdvertisingIdClient.class, SdkTestSupport.ShadowAppSet.class})
public class SentryReportTest {
    // The Robolectric application, used both to read the report address string and to compare the
    // package name sent in the event.
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void failedInitIsPostedWithMessageLevelExceptionAndDevice() throws Exception {
        // Starts from a reset SDK before any other setup, so the init call below runs against
        // fresh state.
        SdkTestSupport.resetSdk();
        URI address = URI.create(app.getString(R.string.privonor_sentry_url));
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            // Header and body are joined by one space, for example "application/json {...}", which
            // is the shape the assertions below split apart.
            posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The error is a static field of the shadow, so it must be set before init for the
            // advertising-ID lookup to throw it.
            SdkTestSupport.ShadowAdvertisingIdClient.error = new IllegalStateException("no Play services");
            assertEquals("no Play services", SdkTestSupport.initSdk(app, "sdk-hash").getMessage());

            // poll gives null if nothing is posted within 10 seconds, and the check on the next
            // line then fails.
            String post = posts.poll(10, SECONDS);
            assertTrue(post.startsWith("application/json {"));
            // Everything from the first brace on is the JSON body; the Content-Type prefix is
            // dropped.
            JSONObject event = new JSONObject(post.substring(post.indexOf('{')));
            assertEquals("Error while initializing the SDK", event.getJSONObject("message").getString("formatted"));
            assertEquals("error", event.getString("level"));
            assertEquals("init", event.getJSONObject("tags").getString("tag"));
            // The first exception entry carries the simple class name as type and the exception
            // message as value.
            JSONObject exception = event.getJSONObject("exception").getJSONArray("values").getJSONObject(0);
            assertEquals("IllegalStateException", exception.getString("type"));
            assertEquals("no Play services", exception.getString("value"));
            assertEquals(app.getPackageName(), event.getJSONObject("contexts").getJSONObject("app").getString("app_identifier"));
            assertTrue(event.getJSONObject("contexts").getJSONObject("device").has("model"));
        } finally {
            // Stopping with a delay of 0 frees the port at once, and the finally block does this
            // even when an assertion fails.
            server.stop(0);
        }
    }
}
