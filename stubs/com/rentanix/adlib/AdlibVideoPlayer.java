// Stand-in for the Adlib SDK's AdlibVideoPlayer: plays the "URL" extra full screen; when it ends,
// opens the "RETURN" page if one is given, then closes.
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class AdlibVideoPlayer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				String back = getIntent().getStringExtra("RETURN");
				if (back != null && back.length() > 0)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
				finish();
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
		video.start();
	}
}
