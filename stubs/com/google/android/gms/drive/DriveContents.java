// Stand-in for Google Drive's DriveContents: what is written reaches the local file on commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
	private final File _file;
	private final ByteArrayOutputStream _written = new ByteArrayOutputStream();

	DriveContents(File file) {
		_file = file;
	}

	public OutputStream getOutputStream() {
		return _written;
	}

	public InputStream getInputStream() {
		try {
			return new FileInputStream(_file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Releases the contents; the stand-in holds nothing beyond the streams it gave out. */
	public void discard(GoogleApiClient client) {
	}

	/** Writes the contents (the file already has the change set's title). */
	public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
		try (OutputStream out = new FileOutputStream(_file)) {
			_written.writeTo(out);
		} catch (Exception e) {
			return new PendingResult<>(new Status(e.getMessage()));
		}
		return new PendingResult<>(Status.SUCCESS);
	}
}
