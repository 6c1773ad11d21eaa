// Stand-in for the Kakao SDK's Session. Sign-in is not available here: the session never opens,
// and open() answers onSessionClosed with a KakaoException.
package com.kakao;

import android.content.Context;

import com.kakao.exception.KakaoException;

public class Session {
	private static Session _current;

	/** Returns true only when a stored token is being refreshed; there is none here. */
	public static synchronized boolean initializeSession(Context context, SessionCallback callback) {
		if (_current == null)
			_current = new Session();
		return false;
	}

	public static synchronized Session getCurrentSession() {
		if (_current == null)
			throw new IllegalStateException("Session is not initialized");
		return _current;
	}

	public boolean isOpened() {
		return false;
	}

	public void open(SessionCallback callback) {
		callback.onSessionClosed(new KakaoException("Kakao login is not available"));
	}
}
