// Stand-in for Google Drive's DriveId: names a file or folder of the local folder.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
	private final File _file;

	DriveId(File file) {
		_file = file;
	}

	File getFile() {
		return _file;
	}
}
