// Stands in for android.support.v4.preference.PreferenceFragment (an unofficial support-library add-on that no
// registry serves): hands everything on to the served com.github.machinarius:preferencefragment.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
