/*
 * Subclass of the support PreferenceFragment that adds no behavior.
 */
package com.velbevan.mcalendar.base;

import android.support.v4.preference.PreferenceFragment;

public class BasePreferenceFragment extends PreferenceFragment {
}
