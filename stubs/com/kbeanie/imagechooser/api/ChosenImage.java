// Stand-in for the kbeanie image-chooser library's ChosenImage: the file of a chosen picture.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
	private final String _path;

	public ChosenImage(String path) {
		_path = path;
	}

	public String getFilePathOriginal() {
		return _path;
	}
}
