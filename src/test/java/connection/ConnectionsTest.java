/*
 * Runs HttpConnection and SocketConnection against local servers on ephemeral ports. The HTTP test
 * posts a body with one header and then expects setHeader to throw IOException once the body has
 * been written. It then reads the status, a reply header and the body, which the handler builds
 * from the method, the header and the request body. The socket test writes one byte to a thread
 * that answers with that byte plus one.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ConnectionsTest {
    @Test
    public void httpConnectionPostsAndReadsTheReply() throws IOException {
        // Port 0 lets the system pick a free port; the port actually chosen is read back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // The reply echoes the method, the X-Game header and the body, so a single string
            // check such as "POST sanguo id=5" proves all three arrived.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
                    + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "ok");
            // The exact length is sent, so the client sees a fixed-length body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            HttpConnection connection = new HttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/pay");
            connection.setRequestMethod("POST");
            connection.setHeader("X-Game", "sanguo");
            // Closing the stream ends the request body before any part of the response is read.
            try (OutputStream out = connection.openOutputStream()) {
                out.write("id=5".getBytes(StandardCharsets.UTF_8));
            }
            // Once the body has been written, setHeader must throw IOException; reaching fail
            // means it did not.
            try {
                connection.setHeader("X-Late", "1");
                fail("headers are refused once the request has started");
            } catch (IOException expected) {
            }
            assertEquals(200, connection.getResponseCode());
            assertEquals("ok", connection.getHeaderField("X-Reply"));
            DataInputStream in = connection.getDataInputStream();
            assertEquals("POST sanguo id=5", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            connection.close();
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void socketConnectionTalksBothWays() throws Exception {
        // A backlog of one is enough for the single client; try-with-resources closes the listener
        // only after the peer thread has been joined.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread echo = new Thread(() -> {
                try (Socket peer = listener.accept()) {
                    // Example: the client sends 41 and the peer answers 41 + 1 = 42.
                    int b = peer.getInputStream().read();
                    peer.getOutputStream().write(b + 1);
                } catch (IOException ignored) {
                }
            });
            echo.start();
            SocketConnection connection = new SocketConnection("127.0.0.1", listener.getLocalPort());
            connection.openOutputStream().write(41);
            InputStream in = connection.openInputStream();
            assertEquals(42, in.read());
            connection.close();
            // Joining makes sure the peer thread has finished before the listener is closed.
            echo.join();
        }
    }
}
