/*
 * Boots the game with a JAD whose Billing-URL points at a local BillingStandIn server, picks the
 * title's activation entry and checks the refusal text with status 115 and orderSucceeded false.
 * It then puts a server on the same port that answers a body with no status field, and checks that
 * the failure message quotes that body as its status.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.Phone;
import billing.BillingStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;

public class OrderClientTest {

    @Test
    public void activationFromTheTitleIsRefusedByTheStandInAndAGarbledAnswerFails() throws Exception {
        HttpServer billing = BillingStandIn.start(0);
        // Port 0 lets the system pick a free port, which is read back here so the JAD can name it.
        int port = billing.getAddress().getPort();
        File jad = File.createTempFile("billing", ".jad");
        jad.deleteOnExit();
        OutputStream out = new FileOutputStream(jad);
        // Beside Billing-URL, the JAD carries the MIDlet name, vendor and version, and Phone.boot
        // reads the file through --propertiesjad.
        out.write(("MIDlet-Name: STA\nMIDlet-Vendor: STA\nMIDlet-Version: 1.0\nBilling-URL: http://127.0.0.1:" + port
                + BillingStandIn.PATH + "\n").getBytes("UTF-8"));
        out.close();
        Phone.boot(new String[] {"--propertiesjad", jad.getAbsolutePath()});

        // Five DOWN presses reach the activation entry on the title.
        Phone.press(Phone.DOWN, 5);
        Phone.press(Phone.FIRE);
        assertEquals("您还没有订购本业务，请先订购（状态码：115）", answer());
        assertFalse(((Boolean) Phone.get("app.support.OrderClient", "orderSucceeded")).booleanValue());

        // The first server stops so its port is free for the second server, which keeps the JAD's
        // URL valid.
        billing.stop(0);
        HttpServer garbled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        garbled.createContext(BillingStandIn.PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body has no status field, so the expected failure message shows the whole
                // body where the code would stand.
                byte[] body = "no status here".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        garbled.start();
        Phone.press(Phone.FIRE);
        assertEquals("激活失败（状态码：no status here），请返回重试", answer());
        assertFalse(((Boolean) Phone.get("app.support.OrderClient", "orderSucceeded")).booleanValue());
        garbled.stop(0);
    }

    /** The order's answer, shown on the title once OrderClient has sent the game back there. */
    private static String answer() throws Exception {
        // A one-element array carries the message out of the anonymous Check, which can only read
        // final locals.
        final String[] message = new String[1];
        Phone.waitFor("the answer on the title", new Phone.Check() {
            public boolean ok() throws Exception {
                Object order = Phone.get("app.game.ui.MainGame", "order");
                message[0] = (String) order.getClass().getMethod("getResultMessage", new Class[0]).invoke(order, new Object[0]);
                // An empty or null result means the answer has not come back yet.
                if (message[0] == null || message[0].length() == 0) {
                    return false;
                }
                Phone.frames(3);
                // The wait is over only when no scene change is pending (nextScene below 0) and
                // the title, scene 0, is showing.
                return Phone.intOf("app.game.ui.MainGame", "nextScene") < 0 && Phone.intOf("app.game.ui.MainGame", "scene") == 0;
            }
        }, 15000);
        return message[0];
    }
}
