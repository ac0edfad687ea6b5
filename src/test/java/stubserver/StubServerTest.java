package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StubServerTest {

    private StubServer server;
    /**
     * Set by each fetch and read by the asserts after it, so it holds only the latest call's
     * status.
     */
    private int status;

    @Before
    public void startServer() throws IOException {
        Data.reset();
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bookshopBannersReachTheServerThroughTheProxyUnderTheAppHost() throws IOException {
        JsonObject reply = fetch("http://api.example/comic/getproad?adgroupid=7&platformtype=1");

        assertEquals(200, status);
        assertEquals(200, reply.get("code").getAsInt());
        // adlistjson holds the banner list as a JSON string, so it is parsed a second time.
        JsonArray banners = JsonParser.parseString(
                reply.getAsJsonObject("info").get("adlistjson").getAsString()).getAsJsonArray();
        assertEquals(2, banners.size());
        assertTrue(banners.get(0).getAsJsonObject().get("imageurl").getAsString().endsWith(".png"));
    }

    @Test
    public void theLibraryListPagesToTheEndAndAnUnknownPathIs404() throws IOException {
        JsonArray third = fetch("http://203.0.113.1/comic/comicslist?sort=1&pageno=3&pagesize=2")
                .getAsJsonObject("info").getAsJsonArray("comicsList");
        assertEquals(2, third.size());
        assertEquals("106", third.get(1).getAsJsonObject().get("bigbook_id").getAsString());
        // A full third page followed by an empty fourth shows that the list ends exactly at the
        // third page's last item.
        assertEquals(0, fetch("http://203.0.113.1/comic/comicslist?sort=1&pageno=4&pagesize=2")
                .getAsJsonObject("info").getAsJsonArray("comicsList").size());

        JsonObject reply = fetch("http://203.0.113.10/no/such/path");
        assertEquals(404, status);
        // Even the 404 reply has a JSON body, which echoes the requested path.
        assertEquals("/no/such/path", reply.get("path").getAsString());
    }

    @Test
    public void anAdvertShownTwiceIsCountedOnceWhenAskedToCountItOnce() throws IOException {
        // Two identical SHOW reports for advert 903 with once=1 must leave showcount at 1.
        fetch("http://api.example/advert/report?id=903&event=SHOW&once=1");
        JsonObject reply = fetch("http://api.example/advert/report?id=903&event=SHOW&once=1");

        assertEquals(1, reply.getAsJsonObject("info").get("showcount").getAsInt());
    }

    /**
     * HttpURLConnection throws from getInputStream on an error status, so bodies for 400 and above
     * are read from getErrorStream. The bytes are decoded as UTF-8, and a body that is not a JSON
     * object makes getAsJsonObject throw.
     */
    private JsonObject fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
