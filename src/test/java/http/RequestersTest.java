/*
 * Runs the clients from ClientFactory and HttpClient against a local HttpServer whose handler
 * answers "METHOD query|body". The first test shows that types 1 and 3 send fields as a GET query,
 * while type 2 and type 4's post send them as a form body. It also covers download, UTF-8
 * percent-encoding and a bare get. The second test shows the errors: on a 404 type 3 returns null
 * and types 1, 2 and 4 throw a plain Exception, and every type throws IOException when nothing is
 * listening.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import app.util.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class RequestersTest {
    private HttpServer server;
    private String base;

    /** Answers "METHOD query|body" on /echo, and 404 elsewhere. */
    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, and base is built from the port actually chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String query = exchange.getRequestURI().getRawQuery();
            // A missing query is written as an empty string, so a bare GET answers "GET |".
            byte[] reply = (exchange.getRequestMethod() + " " + (query == null ? "" : query) + "|" + body)
                    .getBytes(StandardCharsets.UTF_8);
            // Other paths get the same echo with status 404, so error handling is checked on a
            // reply that still has a body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void eachRequesterSendsItsFieldsTheWayItsNumberSays() throws Exception {
        String[] names = {"uid", "card"};
        Object[] values = {"7", "9a"};
        // Names and values are paired by index, and the arrays' order is the order of the query.
        assertEquals("GET uid=7&card=9a|", ClientFactory.getClient(1).fetchString(base + "/echo", names, values));
        assertEquals("POST |uid=7&card=9a", ClientFactory.getClient(2).fetchString(base + "/echo", names, values));
        assertEquals("GET uid=7&card=9a|", ClientFactory.getClient(3).fetchString(base + "/echo", names, values));
        assertEquals("POST |uid=7&card=9a", ClientFactory.getClient(4).post(base + "/echo", names, values));
        assertEquals("GET x=1|", new String(ClientFactory.getClient(1).download(base + "/echo?x=1"), StandardCharsets.UTF_8));
        // The value is UTF-8 encoded before percent-encoding: 中 becomes the three bytes E4 B8 AD.
        assertEquals("POST |uid=%E4%B8%AD",
                new HttpClient().post(base + "/echo", new String[] {"uid"}, new String[] {"中"}));
        assertEquals("GET |", new HttpClient().get(base + "/echo"));
    }

    @Test
    public void failedStatusAndUnreachableHostGiveTheirErrors() throws Exception {
        // Type 3 returns null for a non-200 status, where the other types throw.
        assertNull(ClientFactory.getClient(3).fetchBytes(base + "/missing"));
        for (int type : new int[] {1, 2, 4}) {
            try {
                ClientFactory.getClient(type).fetchBytes(base + "/missing");
                fail("type " + type);
            } catch (Exception expected) {
                // Exactly Exception, not a subclass such as IOException, which keeps the status
                // error distinct from the network failures checked below.
                assertEquals(Exception.class, expected.getClass());
            }
        }
        int closedPort;
        // Binds a free port and closes it at once, so no listener is expected on it when the
        // requests run.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // All four types, type 3 included, throw IOException for a refused connection instead of
        // returning null.
        for (int type = 1; type <= 4; type++) {
            try {
                ClientFactory.getClient(type).fetchBytes("http://127.0.0.1:" + closedPort + "/echo");
                fail("type " + type);
            } catch (IOException expected) {
            }
        }
    }
}
