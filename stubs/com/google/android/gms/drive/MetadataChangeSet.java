// Stand-in for Google Drive's MetadataChangeSet: the title (the local file name).
package com.google.android.gms.drive;

public class MetadataChangeSet {
	private final String _title;

	private MetadataChangeSet(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	public static class Builder {
		private String _title;

		public Builder setTitle(String title) {
			_title = title;
			return this;
		}

		/** The local folder keeps no MIME type. */
		public Builder setMimeType(String mimeType) {
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(_title);
		}
	}
}
