package mx.com.evtelix.vitamobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Plays the web page: starts MainActivity and calls plugins through Cordova's prompt bridge, as
 * cordova.js does in polling mode, collecting every result by callback id.
 */
public class Page {

    public static final String ORIGIN = "https://localhost/";

    /** One plugin result: status 1 is OK, 7 invalid action, 9 error. */
    public static class Result {
        public final int status;
        public final boolean keepCallback;
        public final String payload;

        Result(int status, boolean keepCallback, String payload) {
            this.status = status;
            this.keepCallback = keepCallback;
            this.payload = payload;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(payload);
        }
    }

    public final MainActivity activity;
    public final CordovaWebView cordovaWebView;
    public final WebView webView;
    private final String secret;
    private int calls;
    private final Map<String, List<Result>> results = new HashMap<>();

    public Page() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cordovaWebView = field(activity, "appView");
        webView = (WebView) cordovaWebView.getView();
        // The init prompt answers with the bridge secret; every exec and poll carries it, and
        // parseInt in exec throws if it came back empty.
        secret = prompt("", "gap_init:0");
    }

    /** Calls service.action(args) as cordova.exec does; returns the callback id. */
    public String exec(String service, String action, Object... args) {
        // A per-page counter keeps callback ids unique, e.g. "OpentokAndroidPlugin1", then
        // "OpentokAndroidPlugin2".
        String callbackId = service + (++calls);
        String call = new JSONArray(Arrays.asList(Integer.parseInt(secret), service, action, callbackId)).toString();
        // The answer to an exec prompt can already hold queued results, so it is decoded at once
        // rather than left for the next poll.
        read(prompt(new JSONArray(Arrays.asList(args)).toString(), "gap:" + call));
        return callbackId;
    }

    /** Every result that has reached the callback so far, after running due main-thread work. */
    public List<Result> results(String callbackId) {
        idle();
        String answer;
        do {
            answer = prompt("1", "gap_poll:" + secret);
            read(answer);
        } while (answer.endsWith("*"));
        // The list returned is the live one: later reads add to it, and an id with no results yet
        // gets an empty list.
        return results.computeIfAbsent(callbackId, id -> new ArrayList<>());
    }

    /** Waits up to five seconds for a result that matches, for work done on other threads. */
    public Result await(String callbackId, Predicate<Result> match) throws InterruptedException {
        // 500 rounds of a 10 ms sleep give about five seconds of real time; each round also
        // advances the main looper by 25 ms.
        for (int i = 0; i < 500; i++) {
            for (Result result : results(callbackId)) {
                if (match.test(result)) {
                    return result;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no matching result for " + callbackId);
    }

    /** The eventType of each event an addEvent callback has received, in order. */
    public List<String> eventTypes(String callbackId) throws JSONException {
        List<String> types = new ArrayList<>();
        for (Result result : results(callbackId)) {
            types.add(result.json().getString("eventType"));
        }
        return types;
    }

    /** The data of the last event of that type. */
    public JSONObject event(String callbackId, String eventType) throws JSONException {
        JSONObject found = null;
        for (Result result : results(callbackId)) {
            // The last matching event wins. If that event has no data object, found ends up null
            // and this throws, even when an earlier event of the type had data.
            if (result.json().getString("eventType").equals(eventType)) {
                found = result.json().optJSONObject("data");
            }
        }
        if (found == null) {
            throw new AssertionError("no " + eventType + " event on " + callbackId);
        }
        return found;
    }

    /** The web view's parent, where the plugins put their native views. */
    public ViewGroup parent() {
        return (ViewGroup) webView.getParent();
    }

    public List<View> nativeViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < parent().getChildCount(); i++) {
            // Every child of the parent except the web view counts, in child order.
            if (parent().getChildAt(i) != webView) {
                views.add(parent().getChildAt(i));
            }
        }
        return views;
    }

    /** Runs the main thread's work for as long as the stand-in server takes to answer. */
    public static void idle() {
        idleFor(Duration.ofMillis(25));
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks up the class chain; the first class declaring the name wins, so a subclass field
        // hides one of the same name above it.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        webView.getWebChromeClient().onJsPrompt(webView, ORIGIN, message, defaultValue, result);
        // A prompt nobody answered reads as "", which read() treats as holding no messages.
        return result.getStringResult() == null ? "" : result.getStringResult();
    }

    /** Decodes Cordova's packed messages: "length message" repeated, each "S|F keep status id payload". */
    private void read(String packed) {
        int at = 0;
        // Example: "12 S01 Svc1 shi" holds one 12-character message with status 1, keepCallback
        // false (the '0'), id "Svc1" and payload "hi".
        while (at < packed.length() && packed.charAt(at) != '*') {
            int space = packed.indexOf(' ', at);
            int length = Integer.parseInt(packed.substring(at, space));
            String message = packed.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            // Messages not starting with S or F carry no callback result and are skipped.
            if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
                continue;
            }
            int statusEnd = message.indexOf(' ');
            int idEnd = message.indexOf(' ', statusEnd + 1);
            String payload = message.substring(idEnd + 1);
            results.computeIfAbsent(message.substring(statusEnd + 1, idEnd), id -> new ArrayList<>())
                    .add(new Result(Integer.parseInt(message.substring(2, statusEnd)),
                            message.charAt(1) == '1',
                            payload.startsWith("s") ? payload.substring(1) : payload));
        }
    }
}
