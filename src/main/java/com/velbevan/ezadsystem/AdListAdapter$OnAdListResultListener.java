package com.velbevan.ezadsystem;

import java.util.ArrayList;

public abstract interface AdListAdapter$OnAdListResultListener
{
	/**
	 * Receives the ad items returned for a list request and their count.
	 */
	public abstract void onResult(ArrayList<AdItem> entries, int count);
}
