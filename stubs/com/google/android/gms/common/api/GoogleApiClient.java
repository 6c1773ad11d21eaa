// Stand-in for Google Play services' GoogleApiClient (play-services-base), which no registry here serves.
// connect() always succeeds and calls back on the main thread; the Drive stand-in works on a local folder.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient _client;

		public Builder(Context context) {
			_client = new GoogleApiClient(context);
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			_client._callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return _client;
		}
	}

	private final Context _context;
	private ConnectionCallbacks _callbacks;
	private boolean _connected;
	private boolean _connecting;

	private GoogleApiClient(Context context) {
		_context = context;
	}

	/** The folder that stands in for the user's Drive, under the app's files dir. */
	public File getRootFolder() {
		File root = new File(_context.getFilesDir(), "drive");
		root.mkdirs();
		return root;
	}

	public void connect() {
		if (_connected || _connecting)
			return;
		_connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!_connecting)
					return;
				_connecting = false;
				_connected = true;
				if (_callbacks != null)
					_callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		_connecting = false;
		_connected = false;
	}

	public boolean isConnected() {
		return _connected;
	}

	public boolean isConnecting() {
		return _connecting;
	}
}
