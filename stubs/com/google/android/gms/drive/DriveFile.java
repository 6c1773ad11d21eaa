// Stand-in for Google Drive's DriveFile: a file of the local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_WRITE_ONLY = 536870912;

	private final File _file;

	DriveFile(File file) {
		_file = file;
	}

	/**
	 * Ignores the listener, unlike Google Drive, which reports download progress to it.
	 */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
		if (mode == MODE_READ_ONLY && !_file.isFile())
			return new PendingResult<>(new DriveApi.DriveContentsResult(new Status("file not found"), null));
		return new PendingResult<>(new DriveApi.DriveContentsResult(Status.SUCCESS, new DriveContents(_file)));
	}
}
