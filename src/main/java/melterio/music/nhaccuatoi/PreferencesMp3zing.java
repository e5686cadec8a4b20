/*
 * A settings screen for one list preference whose chosen value is also written to the app's
 * default shared preferences under pref_key_mp3zing_config, where other code can read it.
 */
package melterio.music.nhaccuatoi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public class PreferencesMp3zing extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private ListPreference mHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.drawable.prefmp3zing);
		// get the listpreference
		mHome = (ListPreference) findPreference("pref_key_mp3zing_config");
		mHome.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only changes to that list are copied; returning true lets the list keep and show the new
		// value.
		if (preference == mHome) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_key_mp3zing_config", (String) newValue);
			editor.commit();
		}
		// return true to update the state of the listpreference
		return true;
	}
}
