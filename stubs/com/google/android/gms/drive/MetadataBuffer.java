// Stand-in for Google Drive's MetadataBuffer: the children of a folder.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
	private final List<Metadata> _items;

	MetadataBuffer(List<Metadata> items) {
		_items = items;
	}

	public int getCount() {
		return _items.size();
	}

	public Metadata get(int index) {
		return _items.get(index);
	}

	public void release() {
	}

	public void close() {
	}
}
