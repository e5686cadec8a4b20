/*
 * Tests the home screen's options menu, its back key and its rating prompt under Robolectric. Each
 * test opens MainActivity through home(), which gives it empty music, video and playlist lists, so
 * no scraped rows are needed. A menu choice is driven by building the screen's own menu into a
 * RoboMenu and selecting one item, and the launched screen is then picked up with follow. The
 * rating test depends on launch counts and the first-launch time in the "apprater" preferences
 * building up over repeated home() calls within one test.
 */
package melterio.music.nhaccuatoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's menu (about, settings), its back key and the rating prompt. */
public class HomeMenuTest extends ScreenSupport {

	private MainActivity home() {
		// The launch Intent carries all three list extras, each empty, so the home screen draws no
		// rows. settle() then lets posted work finish before the test looks at the screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putParcelableArrayListExtra("music", new ArrayList<MusicData>());
		intent.putParcelableArrayListExtra("video", new ArrayList<MusicData>());
		intent.putParcelableArrayListExtra("playlist", new ArrayList<MusicData>());
		MainActivity home = open(MainActivity.class, intent);
		settle();
		return home;
	}

	private static void choose(MainActivity home, int item) {
		// The screen's own menu is built into a fresh RoboMenu so findItem finds the real item.
		// The assertion requires the screen to report the choice as handled.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertTrue(home.onOptionsItemSelected(menu.findItem(item)));
	}

	@Test
	public void aboutOpensFromTheMenuWithItsHelp() {
		MainActivity home = home();
		choose(home, R.id.menu_about);
		AboutActivity about = follow(home, AboutActivity.class);
		String help = ((TextView) about.findViewById(R.id.txtaboutcontent)).getText().toString();
		assertTrue(help, help.startsWith("Hướng dẫn sử dụng"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsOpenTheCurrentSitesScreenAndStoreTheChosenCategory() {
		// Each row holds a web code, the name used inside the preference key, and the category
		// expected as the stored value. Row i is paired with screens.get(i), so both lists must
		// stay in the same order.
		String[][] sites = { { "0", "nhaccuatui", "kind_baihatmoi_nhaccuatui" }, { "1", "mp3zing", "kind_vietnam_mp3zing" },
				{ "2", "nhacvui", "kind_vietnam_nhacvui" } };
		List<Class<? extends PreferenceActivity>> screens = List.of(PreferencesNhaccuatui.class, PreferencesMp3zing.class,
				PreferencesNhacvui.class);
		for (int i = 0; i < sites.length; i++) {
			// These static Utils fields decide which settings screen the menu opens and which
			// category it shows as current. They are set before home() so the new screen reads
			// them.
			Utils.kindWeb = sites[i][0];
			Utils.kindMusic = sites[i][2];
			MainActivity home = home();
			choose(home, R.id.action_settings);
			PreferenceActivity settings = follow(home, screens.get(i));
			// The key is the row's site name between a fixed prefix and suffix, and it must match
			// the key of the screen's ListPreference.
			String key = "pref_key_" + sites[i][1] + "_config";
			ListPreference kind = (ListPreference) settings.findPreference(key);
			assertEquals(sites[i][2], kind.getValue());
			// what the list does when its second entry is chosen
			assertTrue(kind.getOnPreferenceChangeListener().onPreferenceChange(kind, kind.getEntryValues()[1]));
			// Calling the listener directly instead of clicking checks that the listener itself
			// writes the new value into the default shared preferences.
			assertEquals(kind.getEntryValues()[1], PreferenceManager.getDefaultSharedPreferences(settings).getString(key, ""));
		}
	}

	@Test
	public void firstBackOnlyWarnsAndSecondCloses() {
		MainActivity home = home();
		// The first press must only show the toast and leave the activity open. The second press,
		// made right after it, finishes the activity.
		home.onBackPressed();
		assertEquals("Nhấn nút back một lần nữa để thoát", toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	private static Dialog ratingPrompt() {
		// Picks the rating dialog out of every dialog shown so far by matching its title string
		// resource. The isShowing check skips dialogs already dismissed, and null means none is
		// up.
		String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_title);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return d;
		return null;
	}

	@Test
	public void ratingPromptWaitsForLaunchesAndDaysAndNoThanksStopsIt() {
		// Seven launches with no time passing must all go without the prompt.
		for (int i = 0; i < 7; i++) {
			home();
			assertNull("asked at launch " + (i + 1), ratingPrompt());
		}
		// the first launch was four days ago
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		// With eight launches and the backdated first launch, this launch must show the prompt.
		home();
		Dialog prompt = ratingPrompt();
		assertNotNull(prompt);
		((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the posted click handling, so its effect is in place before
		// the next launch.
		shadowOf(Looper.getMainLooper()).idle();
		home();
		// After the negative button, a further launch must not ask again.
		assertNull(ratingPrompt());
	}
}
