// Stand-in for the SBS error service, the server behind SBSErrorService, on the JDK's HTTP server.
// It listens on 127.0.0.1 at a free port, answers each POST under /api/start/ and /api/error/ with
// the status its caller set (200 unless set), and keeps each request for its caller to read.
// Point the plugin at it with the system property sbs.errorservice.url=url().
package sbs.errorservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SBSErrorServiceStandIn {
    public static class Request {
        public final String path;
        public final String sbsId;
        public final String body;

        Request(String path, String sbsId, String body) {
            this.path = path;
            this.sbsId = sbsId;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private volatile int status = 200;

    public SBSErrorServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/start/", this::answer);
        server.createContext("/api/error/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("X-SBS-ID"), body));
        byte[] response = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The next request received, waiting up to ten seconds for it; null if none came. */
    public Request take() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
