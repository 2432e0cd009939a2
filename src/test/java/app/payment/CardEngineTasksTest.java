/*
 * Drives the card engine's runnables and callbacks against a main-looper handler, then checks the
 * order, message codes and card payloads of what they post. A second test runs UnionPayEngine
 * against a local HTTP server that echoes the request, proving that the body and the engine's
 * session id are both sent. After the server is stopped, a failed request is reported as a handler
 * message and returns null. JUnit creates a new instance for each test, so the message list starts
 * empty in each one.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvodex.SeServiceConnector;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.mobile.android.nocard.utils.UPPayEngine;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import order.OrderState;

@RunWith(RobolectricTestRunner.class)
public class CardEngineTasksTest {
    /**
     * Collects every message the handler receives, in delivery order, for the assertions.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is stored because the looper recycles the original message once handleMessage
            // returns, which would clear its what and obj.
            messages.add(Message.obtain(msg));
        }
    };

    @Test
    public void tasksReadTheCardsAndPostThem() {
        // Each source (reader, manager, store) gets one card with a distinct number, so every
        // posted list can be traced back to its source.
        CardEngine engine = new CardEngine(handler);
        engine.cardReader.cards.add(new CardInfo("6222020200000005"));
        engine.cardManager.cards.add(new CardItem("6228480000000000"));
        engine.cardStore.cards.add(new CardInfo("6217000000000001"));
        new CardQueryTask(engine).run();
        new CardEngineTask(engine).run();
        new CardResultRunnable(engine).run();
        new HostCallbacks(engine).onConfirm();
        new HostCallbacks(engine).onCancel();
        // Nothing is delivered until the main looper is idled, so all posts from the calls above
        // are processed here, in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, engine.state);
        assertEquals(4, messages.size());
        // The expected codes in posting order: the reader's CardInfo list, the manager's CardItem
        // list, the store's CardInfo list, and a final code-2 message with no payload.
        int[] whats = {1, 2, 8, 2};
        String[] numbers = {"6222020200000005", "6228480000000000", "6217000000000001"};
        for (int i = 0; i < 4; i++) {
            assertEquals(whats[i], messages.get(i).what);
        }
        assertEquals(numbers[0], ((CardInfo) ((List<?>) messages.get(0).obj).get(0)).number);
        assertEquals(numbers[1], ((CardItem) ((List<?>) messages.get(1).obj).get(0)).number);
        assertEquals(numbers[2], ((CardInfo) ((List<?>) messages.get(2).obj).get(0)).number);
        assertNull(messages.get(3).obj);

        OrderState order = new OrderState();
        // The ready callback must copy the device's card list into the order state, here one card.
        new ReadyCallbackImpl(order).onDeviceReady(new ArrayList<CardInfo>(Arrays.asList(new CardInfo("1"))));
        assertEquals(1, order.cardList.size());
        // The callback must report a what-1 message as handled by returning true.
        assertTrue(new MessageHandlerCallback2(new SeServiceConnector(order)).handleMessage(handler.obtainMessage(1)));
    }

    @Test
    public void engineSendsMessagesWithItsSessionAndReportsFailures() throws Exception {
        // Binding port 0 lets the system pick a free port, which is then read back from getAddress
        // for the engine's URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/uppay", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The reply echoes the sid header and the request body, so a single equality check
            // proves the engine sends both.
            byte[] reply = ("sid=" + exchange.getRequestHeaders().getFirst("sid") + ";"
                    + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        try {
            // The URL is a static field, so it also applies to the offline engine created later,
            // which then targets the stopped server.
            UPPayEngine.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/uppay";
            UnionPayEngine engine = new UnionPayEngine(RuntimeEnvironment.getApplication());
            assertEquals("sid=" + engine.p() + ";{\"cmd\":\"init\"}", engine.a("{\"cmd\":\"init\"}"));
        } finally {
            server.stop(0);
        }
        // The server was stopped in the finally block, so this request fails to connect.
        UnionPayEngine offline = new UnionPayEngine(RuntimeEnvironment.getApplication());
        offline.handler = handler;
        // On failure the call returns null, and the error is posted to the handler instead of
        // being thrown.
        assertNull(offline.a("{\"cmd\":\"init\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.get(0).what);
        // The failure is reported as code 2 with arg1 of -1.
        assertEquals(-1, messages.get(0).arg1);
    }
}
