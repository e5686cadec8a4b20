/*
 * Shows a one-setting screen and copies each newly selected list value into the default shared
 * preferences under its own key, after onCreate wires this activity as its change listener.
 */
package melterio.music.nhaccuatoi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PreferencesNhacvui extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private ListPreference mHome;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.drawable.prefnhacvui);
		
		// If the loaded XML lacks this key, findPreference yields null and the next call throws.
		mHome = (ListPreference) findPreference("pref_key_nhacvui_config");
		mHome.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Persist the selected config value
		if (preference == mHome) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The cast holds because ListPreference reports its entry values as strings.
			editor.putString("pref_key_nhacvui_config", (String) newValue);
			editor.commit();
		}
		return true;
	}
}
