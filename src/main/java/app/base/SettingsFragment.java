package app.base;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.evvono.askascholar.R;

/**
 * The settings screen: the preferences in R.xml.preferences, kept in the default shared
 * preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
