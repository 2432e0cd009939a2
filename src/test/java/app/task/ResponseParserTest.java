/*
 * Checks that ResponseParser runs a request made by the given factory and hands either its text or
 * its exception to a ResultCallback. The callback writes both outcomes into one slot, so each case
 * reads the latest result there.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.async.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    private final Object[] outcome = new Object[1];

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(String result) {
            outcome[0] = result;
        }

        @Override
        public void onError(Exception error) {
            outcome[0] = error;
        }
    };

    /**
     * get waits for the background work; idling the main looper then runs the callback posted
     * there, so outcome is read only after both steps.
     */
    private void runToEnd(ResponseParser parser) throws Exception {
        parser.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTheRequestsAnswerOrItsFailureOnTheMainThread() throws Exception {
        ResponseParser parser = new ResponseParser();
        // The outer lambda is the factory and the inner one is the request, which returns the JSON
        // text.
        parser.run(() -> () -> "{\"xsta\":\"1\"}", callback);
        runToEnd(parser);
        assertEquals("{\"xsta\":\"1\"}", outcome[0]);

        Exception failure = new java.io.IOException("refused");
        parser = new ResponseParser();
        parser.run(() -> () -> {
            throw failure;
        }, callback);
        runToEnd(parser);
        // The exact exception thrown is passed on, not wrapped.
        assertSame(failure, outcome[0]);
    }
}
