package com.evnomex.plugins;

import android.app.Activity;

/**
 * The video-call screen that EvnomexVideoCallPlugin opens for a result; leaving it sends the
 * plugin's close event.
 */
public class EvnomexVideoCallActivity extends Activity {
}
