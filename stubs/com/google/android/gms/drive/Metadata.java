// Stand-in for Google Drive's Metadata of a file or folder of the local folder.
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
	private final File _file;

	Metadata(File file) {
		_file = file;
	}

	public String getTitle() {
		return _file.getName();
	}

	public boolean isFolder() {
		return _file.isDirectory();
	}

	public DriveId getDriveId() {
		return new DriveId(_file);
	}
}
