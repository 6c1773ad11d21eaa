// Stand-in for the kbeanie image-chooser library's ImageChooserManager, camera capture only:
// choose() asks the camera app to write a picture to <external storage>/<folder>/<ms>.jpg, and
// submit() hands that file to the listener on a worker thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageChooserManager {
	private final Activity _activity;
	private final int _type;
	private final String _folderName;
	private ImageChooserListener _listener;
	private String _filePath;

	public ImageChooserManager(Activity activity, int type, String folderName, boolean createThumbnails) {
		_activity = activity;
		_type = type;
		_folderName = folderName;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		_listener = listener;
	}

	/** Starts the capture with the type as request code and returns the output path. */
	public String choose() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), _folderName);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new Exception("Cannot create " + dir);
		_filePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(_filePath)));
		_activity.startActivityForResult(intent, _type);
		return _filePath;
	}

	public void reinitialize(String path) {
		_filePath = path;
	}

	public void submit(int requestCode, Intent data) {
		final String path = _filePath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (_listener == null)
					return;
				if (path != null && new File(path).length() > 0)
					_listener.onImageChosen(new ChosenImage(path));
				else
					_listener.onError("No picture was taken");
			}
		}).start();
	}
}
