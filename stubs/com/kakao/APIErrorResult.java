// Stand-in for the Kakao SDK's APIErrorResult: the error of a failed API request.
package com.kakao;

public class APIErrorResult {
	private final String _message;

	public APIErrorResult(String message) {
		_message = message;
	}

	public String getErrorMessage() {
		return _message;
	}
}
