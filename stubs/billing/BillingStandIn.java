package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the operator's billing server (not rebuilt): a small HTTP server on the loopback
 * address that takes OrderClient's activation order (POST /bizcontrol/OrderSingleGame) and always
 * answers unpaid, status 115 (您还没有订购本业务). It never answers a success code.
 * Start: java -cp target/classes billing.BillingStandIn [port]   (default port 8099)
 */
public final class BillingStandIn implements HttpHandler {

    public static final String PATH = "/bizcontrol/OrderSingleGame";

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new BillingStandIn());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[512];
        int n;
        StringBuffer order = new StringBuffer();
        while ((n = in.read(buf)) > 0) {
            order.append(new String(buf, 0, n, "UTF-8"));
        }
        System.out.println("order received: " + order);
        byte[] answer = "hRet=1\r\nstatus=115\r\n".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = start(port);
        System.out.println("billing stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }
}
