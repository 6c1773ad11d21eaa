// Stand-in for the Kakao SDK's UserProfile: the signed-in user's id, nickname and picture.
package com.kakao;

public class UserProfile {
	private long _id;
	private String _nickname;
	private String _profileImagePath;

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
