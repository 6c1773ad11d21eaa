// Stand-in for the Kakao SDK's UserProfile: the signed-in user's id, nickname and picture.
package com.kakao;

public class UserProfile {
	private final long _id;
	private final String _nickname;
	private final String _profileImagePath;

	public UserProfile(long id, String nickname, String profileImagePath) {
		_id = id;
		_nickname = nickname;
		_profileImagePath = profileImagePath;
	}

	public long getId() {
		return _id;
	}

	public String getNickname() {
		return _nickname;
	}

	public String getProfileImagePath() {
		return _profileImagePath;
	}
}
