/*
 * Runs Request synchronously through run() against a local HttpServer that echoes the method, the
 * raw query and the body. It checks that params become a URL-encoded query, that the body is
 * posted, and that the status and reply are kept. It also checks that with type 2 the text after a
 * newline in the URL is posted as the body. An unreachable host or the static stopped flag gives
 * status -1, and Request.reset restores the flag afterwards.
 */
package core;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.tordetix.util.IndexedMap;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.Test;

public class RequestTest {

	@Test
	public void paramsGoInTheQueryAndTheBodyIsPostedAndTheReplyKept() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) body.write(b);
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game";
			Request request = new Request(url, 0, null, false);
			request.params = new IndexedMap();
			request.params.put("id", "7");
			// The space in "a b" is encoded as "+", which gives name=a+b in the query.
			request.params.put("name", "a b");
			request.body = "hello".getBytes("UTF-8");
			request.run();
			assertEquals(200, request.status);
			assertEquals("POST id=7&name=a+b hello", new String(request.response, "UTF-8"));

			// With the second argument 2 and a newline in the URL, the text after the newline is
			// posted as the body and no query is sent, hence "POST null line two".
			Request twoPart = new Request(url + "\nline two", 2, null, false);
			twoPart.run();
			assertEquals("POST null line two", new String(twoPart.response, "UTF-8"));
			// Both requests have finished, so none is left pending.
			assertEquals(0, Request.getPendingCount());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFailedOrStoppedRequestEndsWithStatusMinusOne() throws Exception {
		// Port 1 on the loopback address is expected to refuse the connection.
		Request unreachable = new Request("http://127.0.0.1:1/", 0, null, false);
		unreachable.run();
		assertEquals(-1, unreachable.status);
		Request.stopped = true;
		try {
			Request stopped = new Request("http://127.0.0.1:1/", 0, null, false);
			stopped.run();
			assertEquals(-1, stopped.status);
		} finally {
			// Reset in finally so that the static stopped flag cannot leak into later tests.
			Request.reset();
		}
	}
}
