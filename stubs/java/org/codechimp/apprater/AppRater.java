package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Replacement for the AppRater library, which no registry serves: it counts the launches and the
 * days since the first one and, once both are past their thresholds, asks the user to rate the
 * app in its store.
 */
public class AppRater {
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static final String PREFS = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";

	/** Called on every launch of the home screen. */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
			return;

		long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(LAUNCH_COUNT, launches);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launches >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY)
			showRateDialog(context, prefs);
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putLong(LAUNCH_COUNT, 0)
								.putLong(FIRST_LAUNCH, System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					}
				})
				.show();
	}
}
