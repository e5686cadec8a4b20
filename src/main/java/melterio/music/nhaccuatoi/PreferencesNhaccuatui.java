/*
 * Shows a settings screen with one list setting and copies each new choice into the default shared
 * preferences under the same key, and onCreate registers the listener that onPreferenceChange
 * relies on.
 */
package melterio.music.nhaccuatoi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PreferencesNhaccuatui extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener{
	private ListPreference mHome;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.drawable.prefnhaccuatui);
		
		// The resource must define a ListPreference with this key, or the listener call below
		// throws on null.
		mHome = (ListPreference) findPreference("pref_key_nhaccuatui_config");
		mHome.setOnPreferenceChangeListener(this);

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Persist the selected config value
		if (preference == mHome) {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("pref_key_nhaccuatui_config", (String) newValue);
			editor.commit();
		}
		// Returning true lets the preference accept the new value.
		return true;
	}
}
