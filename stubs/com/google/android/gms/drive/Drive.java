// Stand-in for Google Drive of Google Play services (play-services-drive), which no registry here serves and
// whose storage can't be had: the stand-in keeps files in a local folder (GoogleApiClient.getRootFolder()).
package com.google.android.gms.drive;

public final class Drive {
	public static final Object API = "drive";
	public static final Object SCOPE_FILE = "drive.file";
	public static final DriveApi DriveApi = new DriveApi();

	private Drive() {
	}
}
