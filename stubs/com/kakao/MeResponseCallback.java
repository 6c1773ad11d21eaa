// Stand-in for the Kakao SDK's MeResponseCallback: the answer to UserManagement.requestMe.
package com.kakao;

public abstract class MeResponseCallback {
	protected abstract void onSuccess(UserProfile userProfile);

	protected abstract void onSessionClosedFailure(APIErrorResult errorResult);

	protected abstract void onNotSignedUp();

	protected abstract void onFailure(APIErrorResult errorResult);
}
