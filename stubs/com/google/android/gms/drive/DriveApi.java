// Stand-in for Google Drive's DriveApi: folders and files of a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
	/** A status with what the call gave back. */
	static class Outcome<T> implements Result {
		private final Status _status;
		final T _value;

		Outcome(Status status, T value) {
			_status = status;
			_value = value;
		}

		@Override
		public Status getStatus() {
			return _status;
		}
	}

	public static class MetadataBufferResult extends Outcome<MetadataBuffer> {
		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			super(status, buffer);
		}

		public MetadataBuffer getMetadataBuffer() {
			return _value;
		}
	}

	public static class DriveContentsResult extends Outcome<DriveContents> {
		DriveContentsResult(Status status, DriveContents contents) {
			super(status, contents);
		}

		public DriveContents getDriveContents() {
			return _value;
		}
	}

	/**
	 * A local folder under the app's files dir, unlike Google Drive, whose root is the user's
	 * Drive.
	 */
	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(client.getRootFolder());
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id == null ? null : id.getFile());
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id.getFile());
	}
}
