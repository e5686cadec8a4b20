package melterio.music.nhaccuatoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.sites.MusicSites;

/** What the screen tests share: the app's statics reset, the stand-in sites, waiting on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenSupport {
	/**
	 * This stays null in tests that never start the sites. When set, it is stopped after each test
	 * so the proxy settings do not carry over.
	 */
	protected MusicSites sites;

	@Before
	public void resetApp() {
		// the app's statics outlive a test; each test starts as a fresh launch would
		Utils.kindWeb = "0";
		Utils.kindMusic = "kind_baihatmoi_nhaccuatui";
		// The path ends with a separator, so callers append "Audio/..." directly.
		Utils.pathdownload = Environment.getExternalStorageDirectory() + File.separator + "Music"
				+ File.separator + "Nghe Nhac" + File.separator;
		// the folders that the start makes
		new File(Utils.pathdownload + "Audio").mkdirs();
		new File(Utils.pathdownload + "Video").mkdirs();
		// the device's part of playback: every media plays for three minutes
		unplayable();
	}

	@After
	public void stopSites() {
		if (sites != null)
			sites.stop();
	}

	protected void startSites() throws Exception {
		sites = MusicSites.start();
	}

	/** Runs the main looper until the condition holds: the app's threads post their results there. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Downloads and page loads run on other threads, so real time must pass. The loop gives up
		// after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// idle runs what those threads have posted so far, and the sleep lets them go on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no progress dialog shows, so a screen's load has come back. */
	protected static void settle() {
		// With no dialog shown yet this returns at once, so call it only after the load has begun.
		waitUntil("the loading dialog to close", () -> !loading());
	}

	protected static boolean loading() {
		// Dismissed dialogs stay in the shown list, which is why isShowing is checked.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The home screen of the current site showing the category stored under the key, with no
	 * rows yet, as a search or a change of category fills it.
	 */
	protected static ActivityController<MainActivity> emptyHome(String key, String kind) {
		// commit rather than apply, so the value is stored before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, kind).commit();
		Utils.kindMusic = kind;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putParcelableArrayListExtra("music", new ArrayList<MusicData>());
		intent.putParcelableArrayListExtra("video", new ArrayList<MusicData>());
		intent.putParcelableArrayListExtra("playlist", new ArrayList<MusicData>());
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		return home;
	}

	/** Stores a category as the settings screen does and comes back to the home screen. */
	protected static MainActivity chooseCategory(ActivityController<MainActivity> home, String key, String kind) {
		PreferenceManager.getDefaultSharedPreferences(home.get()).edit().putString(key, kind).commit();
		// This pause and resume stand for the return from the settings screen, where the home
		// re-reads the category.
		home.pause().resume();
		settle();
		return home.get();
	}

	/** The home screen of the current site once its category changed in the settings from one to the other. */
	protected static MainActivity homeAfterChoosing(String key, String from, String to) {
		return chooseCategory(emptyHome(key, from), key, to);
	}

	/** The screen that the given one starts next, opened as Android would open it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// The one-element array lets the lambda hand back the intent it found.
		Intent[] next = new Intent[1];
		waitUntil(screen.getSimpleName() + " to be started",
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The test fails if a screen other than the expected one was started.
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return open(screen, next[0]);
	}

	protected static MusicData item(String title, String artist, String link) {
		MusicData md = new MusicData();
		md.setTitle(title);
		md.setArtist(artist);
		md.setLink(link);
		return md;
	}

	/** A full list screen of songs, as "xem thêm" opens it. */
	protected static MusicActivity songList(MusicData... songs) {
		Intent intent = listIntent(RuntimeEnvironment.getApplication(), MusicActivity.class, "music", Arrays.asList(songs));
		MusicActivity all = open(MusicActivity.class, intent.putExtra("name", "Bài hát"));
		settle();
		return all;
	}

	protected static Intent listIntent(Context context, Class<?> screen, String key, List<MusicData> list) {
		Intent intent = new Intent(context, screen);
		intent.putParcelableArrayListExtra(key, new ArrayList<MusicData>(list));
		return intent;
	}

	/** The player a screen is playing with. */
	protected static MediaPlayer playing(Activity player) {
		// This reads the activity's private field "mp", so renaming that field breaks every test
		// that uses this method.
		return ReflectionHelpers.getField(player, "mp");
	}

	/**
	 * Pauses with the play button, resumes a second later, and gives the seek bar's progress after
	 * two more seconds of playback.
	 */
	protected static int progressAfterPauseAndResume(Activity player, int play, int seekbar) {
		player.findViewById(play).performClick();
		assertFalse(playing(player).isPlaying());
		// idleFor moves the looper's clock forward, and the playback position follows that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		player.findViewById(play).performClick();
		assertTrue(playing(player).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return ((SeekBar) player.findViewById(seekbar)).getProgress();
	}

	/** The device cannot play these media, so MediaPlayer.create gives null for them; the others last three minutes. */
	protected static void unplayable(String... links) {
		List<DataSource> broken = new ArrayList<DataSource>();
		for (String link : links)
			broken.add(DataSource.toDataSource(link));
		// MediaInfo(180000, 0) means a three-minute duration with no preparation delay. A new call
		// replaces the previous provider, so each call must list every broken link.
		ShadowMediaPlayer.setMediaInfoProvider(source -> broken.contains(source) ? null : new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	/** Pauses with the play button and drags the seek bar; play must resume where it was dragged to. */
	protected static void resumeWhereDragged(Activity player, int play, int seekbar) {
		player.findViewById(play).performClick();
		SeekBar bar = (SeekBar) player.findViewById(seekbar);
		drag(bar);
		int dragged = bar.getProgress();
		player.findViewById(play).performClick();
		// idle lets the resume's posted work run before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dragged, playing(player).getCurrentPosition());
	}

	/** The user drags the seek bar's thumb along it. */
	protected static void drag(View seekbar) {
		// The thumb is pressed at x=10 and released at x=200, both at y=5. The bar's width decides
		// which progress that reaches.
		seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 5, 0));
		seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 5, 0));
	}

	/** How many call listeners are registered with the device. */
	protected static int callListeners() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// This reads a private field of Robolectric's telephony shadow, which holds one entry per
		// registered listener.
		Map<?, ?> registered = ReflectionHelpers.getField(shadowOf(phone), "phoneStateRegistrations");
		return registered.size();
	}

	protected static String toast() {
		// The result is null until some toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The shown alert dialog with this message, or null. */
	protected static AlertDialog alert(String messageStart) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The search goes newest first, so a question asked again finds its latest dialog.
		// ProgressDialog is itself an AlertDialog, hence the exclusion.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()
					&& String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage()).startsWith(messageStart))
				return (AlertDialog) shown.get(i);
		return null;
	}

	protected static void answer(String messageStart, int button) {
		AlertDialog dialog = alert(messageStart);
		assertNotNull("a dialog asking " + messageStart, dialog);
		dialog.getButton(button).performClick();
		// idle runs the work that the button's handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of a table that a screen builds, each as "title / artist". */
	protected static List<String> rows(ViewGroup layout) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Nested tables are flattened in order, so indices count rows across all of them.
			if (child instanceof TableLayout)
				rows.addAll(rows((ViewGroup) child));
			if (child instanceof TableRow)
				rows.add(text((TextView) ((TableRow) child).getChildAt(1)));
		}
		return rows;
	}

	/** The cell at this column of the n-th row of a screen's table. */
	protected static View cell(ViewGroup layout, int row, int column) {
		// The table must be the last child of the layout, and rows count from 0 within that table
		// only.
		TableLayout table = (TableLayout) layout.getChildAt(layout.getChildCount() - 1);
		return ((TableRow) table.getChildAt(row)).getChildAt(column);
	}

	protected static String text(TextView view) {
		// For example, "Diễm Xưa\n  Trịnh Công Sơn " becomes "Diễm Xưa / Trịnh Công Sơn".
		return view.getText().toString().trim().replaceAll("\\s*\\n\\s*", " / ");
	}
}
