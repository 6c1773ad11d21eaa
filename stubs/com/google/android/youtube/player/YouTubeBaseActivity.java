// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served by any registry): a
// plain Activity, as no player view is built here.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
