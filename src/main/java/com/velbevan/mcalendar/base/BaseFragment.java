/*
 * Base support fragment whose state saving only delegates to the superclass.
 */
package com.velbevan.mcalendar.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
