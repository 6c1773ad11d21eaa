// Stand-in for Google Play services' Status: success, or failure with a message.
package com.google.android.gms.common.api;

public class Status implements Result {
	public static final Status SUCCESS = new Status(null);

	private final String _message;

	public Status(String failureMessage) {
		_message = failureMessage;
	}

	public boolean isSuccess() {
		return _message == null;
	}

	public String getStatusMessage() {
		return _message;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
