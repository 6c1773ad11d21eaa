// Stand-in for Google Drive's DriveApi: folders and files of a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
	public static class MetadataBufferResult implements Result {
		private final Status _status;
		private final MetadataBuffer _buffer;

		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			_status = status;
			_buffer = buffer;
		}

		@Override
		public Status getStatus() {
			return _status;
		}

		public MetadataBuffer getMetadataBuffer() {
			return _buffer;
		}
	}

	public static class DriveContentsResult implements Result {
		private final Status _status;
		private final DriveContents _contents;

		DriveContentsResult(Status status, DriveContents contents) {
			_status = status;
			_contents = contents;
		}

		@Override
		public Status getStatus() {
			return _status;
		}

		public DriveContents getDriveContents() {
			return _contents;
		}
	}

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
