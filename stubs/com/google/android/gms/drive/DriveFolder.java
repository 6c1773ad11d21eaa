// Stand-in for Google Drive's DriveFolder: a directory of the local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DriveFolder {
	public static class DriveFolderResult extends DriveApi.Outcome<DriveFolder> {
		DriveFolderResult(Status status, DriveFolder folder) {
			super(status, folder);
		}

		public DriveFolder getDriveFolder() {
			return _value;
		}
	}

	public static class DriveFileResult extends DriveApi.Outcome<DriveFile> {
		DriveFileResult(Status status, DriveFile file) {
			super(status, file);
		}

		public DriveFile getDriveFile() {
			return _value;
		}
	}

	private final File _dir;

	DriveFolder(File dir) {
		_dir = dir;
	}

	public DriveId getDriveId() {
		return new DriveId(_dir);
	}

	public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
		File[] children = _dir == null ? null : _dir.listFiles();
		if (children == null)
			return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status("folder not found"), null));
		Arrays.sort(children);
		ArrayList<Metadata> list = new ArrayList<>();
		for (File child : children)
			list.add(new Metadata(child));
		return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(list)));
	}

	/**
	 * A directory already bearing the title is reused, unlike Google Drive, which allows duplicate
	 * titles.
	 */
	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
		File dir = new File(_dir, changeSet.getTitle());
		if (!dir.isDirectory() && !dir.mkdirs())
			return new PendingResult<>(new DriveFolderResult(new Status("cannot create " + dir), null));
		return new PendingResult<>(new DriveFolderResult(Status.SUCCESS, new DriveFolder(dir)));
	}

	/**
	 * Ignores the contents and reuses an existing file, unlike Google Drive, which makes a new
	 * file with them.
	 */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
		File file = new File(_dir, changeSet.getTitle());
		try {
			if (_dir == null || (!file.exists() && !file.createNewFile()))
				throw new IOException("cannot create " + file);
		} catch (IOException e) {
			return new PendingResult<>(new DriveFileResult(new Status(e.getMessage()), null));
		}
		return new PendingResult<>(new DriveFileResult(Status.SUCCESS, new DriveFile(file)));
	}
}
