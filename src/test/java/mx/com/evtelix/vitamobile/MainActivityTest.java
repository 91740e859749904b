/*
 * Starts MainActivity through Page and checks that both plugins are registered and answer calls
 * sent over Cordova's prompt bridge. It expects status 1 for unsubscribing from an unknown stream,
 * an "open" event from the video-call plugin and status 7 for an unknown action.
 */
package mx.com.evtelix.vitamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBothPluginsAnsweringThroughTheBridge() throws Exception {
        Page page = new Page();
        PluginManager plugins = page.cordovaWebView.getPluginManager();
        for (String service : new String[] {"OpentokAndroidPlugin", "EvnomexVideoCallPlugin"}) {
            assertNotNull(service, plugins.getPlugin(service));
            System.out.println("plugin loaded: " + service + " -> " + plugins.getPlugin(service).getClass().getName());
        }

        String unsubscribe = page.exec("OpentokAndroidPlugin", "unsubscribe", "no-such-stream");
        // Unsubscribing from an unknown stream id still reports OK (status 1), not an error.
        assertEquals(1, page.results(unsubscribe).get(0).status);

        String open = page.exec("EvnomexVideoCallPlugin", "open");
        assertEquals("open", page.results(open).get(0).json().getString("type"));

        String unknown = page.exec("OpentokAndroidPlugin", "noSuchAction");
        assertEquals(7, page.results(unknown).get(0).status);
    }
}
