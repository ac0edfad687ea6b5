// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers as every host the app names.
// The app's URLs reach it unchanged through the JVM's proxy setting (useAsProxy); each part's paths sit in its
// own Handler, the data set and its state in Data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final Object ANSWERING = new Object();

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Handler> handlers = new ArrayList<Handler>(Arrays.asList(
            new CoreHandler(), new ShopHandler(), new ReaderHandler(), new NovelHandler(),
            new CommunityHandler(), new DiscussHandler(), new AccountHandler(), new ExtrasHandler()));

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        StubServer stub = new StubServer(server, executor);
        server.createContext("/", stub::serve);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points this JVM's plain-http traffic (HttpURLConnection, OkHttp, ...) at this server. */
    public StubServer useAsProxy() {
        useAsProxy(port());
        return this;
    }

    /** Sets http.proxyHost/http.proxyPort so that every http:// address the app names reaches 127.0.0.1:port. */
    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Runs the server on its own: java stubserver.StubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port);
        Data.get();
        System.out.println("stubserver: listening on 127.0.0.1:" + stub.port() + ", data from " + Data.dir()
                + "; use it as HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port() + ")");
    }

    /**
     * Answers one request (also used directly by tests that want no socket). Requests are answered one at a time,
     * so that the handlers may read and change the data set without locks of their own.
     */
    public Response answer(Request request) throws IOException {
        synchronized (ANSWERING) {
            Response response = new Response();
            for (Handler handler : handlers) {
                if (handler.handle(request, response)) {
                    return response;
                }
            }
            if (isPayment(request.path)) {
                return new Response().fail(402, "unpaid");
            }
            return notFound(request);
        }
    }

    /** A payment, order or VIP purchase that no part's handler answered: always refused, nothing is paid. */
    static boolean isPayment(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        return name.contains("pay") || name.contains("charge") || name.equals("createorder") || name.equals("orderstatus")
                || name.equals("changevip") || name.equals("rdopost");
    }

    static Response notFound(Request request) {
        System.err.println("stubserver: no handler for " + request);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", 404);
        body.put("info", "no such path");
        body.put("path", request.path);
        return new Response().status(404).json(body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.contains(":") && !host.startsWith("[")) {
                    host = host.substring(0, host.indexOf(':'));
                }
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().isEmpty() ? "" : header.getValue().get(0));
            }
            // a multipart body (an uploaded picture) is read one char a byte, so that its file part keeps its bytes
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(exchange.getRequestBody()), type != null && type.startsWith("multipart/")
                    ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                    body, headers);
            response = answer(request);
        } catch (RuntimeException | IOException failure) {
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("code", 500);
            body.put("info", String.valueOf(failure));
            response = new Response().status(500).json(body);
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        boolean noBody = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!noBody) {
                out.write(response.body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
