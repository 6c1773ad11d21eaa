// Stand-in for the kbeanie image-chooser library's ImageChooserListener (called on a worker thread).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
