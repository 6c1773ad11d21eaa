// Stand-in for the Kakao SDK's UserManagement. With no open session (sign-in is not available
// here) a request for the user's profile fails as a closed session.
package com.kakao;

public class UserManagement {
	public static void requestMe(MeResponseCallback callback) {
		callback.onSessionClosedFailure(new APIErrorResult("Kakao session is closed"));
	}
}
