/*
 * Stand-in for the YouTube player API (not served by any package registry): the activity that
 * hosts a YouTubePlayerView. It is a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
