package com.velbevan.ezadsystem;

import android.os.Bundle;

/**
 * Tells whether a request brought an ad (withFill).
 */
public interface OnResultListener {
	void onResult(boolean withFill, Bundle bundle);
}
