/*
 * Drives ObserverRegistry in both directions under Robolectric. The page calls a module method by
 * name with a JSON argument and a callback id, and the registry answers by loading javascript:
 * URLs into the WebView. Native code calls a page function, and the page's reply is routed back to
 * the native callback by its call id. The WebView subclass records URLs instead of running them,
 * so the test reads exactly what would reach the page.
 */
package jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverRegistryTest {

    /**
     * The registry finds this module's methods by name. quote answers through the registry field,
     * so that field must be set before any call reaches the module.
     */
    public static class PayModule extends DataObserver {
        public ObserverRegistry registry;

        public PayModule(Context context) {
            super(context);
        }

        @Override
        public String getName() {
            return "pay";
        }

        public void quote(JSONObject data, String callBackId) throws Exception {
            // Doubles the amount, so an amount of 6 gives a total of 12.
            registry.callJsFunction(callBackId, new JSONObject().put("total", data.getInt("amount") * 2));
        }

        public String version() {
            return "1.0";
        }
    }

    @Test
    public void pageCallsAModuleMethodAndGetsTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> loaded = new ArrayList<String>();
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        ObserverRegistry registry = new ObserverRegistry(activity, webView);
        PayModule module = new PayModule(activity);
        module.registry = registry;
        registry.setModule(module);

        registry.callHandler("quote", "{\"amount\":6}", "7");
        // Runs the main looper's queued work before the loaded URLs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The result goes to funcs[7] and only then is that slot set to null, in that order.
        assertEquals("[javascript:funcs[7]({\"total\":12});, javascript:funcs[7]=null;]", loaded.toString());
        assertEquals("1.0", registry.syn("version"));

        final List<String> answers = new ArrayList<String>();
        registry.callJs("askUser", "coupon", answers::add);
        // The callJs just made is the registry's only pending callback, so the first key is its
        // call id.
        String callId = registry.callbacks.keySet().iterator().next();
        registry.jsCallBackToNative("yes", callId);
        assertEquals("[yes]", answers.toString());
    }
}
