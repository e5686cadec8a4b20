/*
 * Drives the app's online screens under Robolectric against the MusicSites server that
 * ScreenSupport starts. Each test picks a site through Utils.kindWeb and a category through the
 * settings, then taps a row of a list. It then checks the player's title, lyric, MediaPlayer
 * state, toasts, dialogs and downloaded files. Taps and dialog answers run on the main looper, but
 * loads and downloads run on the app's threads, so each step that waits on them goes through
 * settle, follow or waitForFile. Those helpers idle the looper until the result shows. A download
 * counts only when the file equals the bytes MusicSites serves for the item's id.
 */
package melterio.music.nhaccuatoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import melterio.music.nhaccuatoi.support.DownloadTask;
import melterio.music.nhaccuatoi.support.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.sites.MusicSites;

/** Playing and downloading online songs, playlists and videos, from the rows that list them. */
public class PlayOnlineTest extends ScreenSupport {

	private static String title(Activity player) {
		return ((TextView) player.findViewById(R.id.txttitleplay)).getText().toString();
	}

	private static ViewGroup layout(Activity screen, int id) {
		return (ViewGroup) screen.findViewById(id);
	}

	/** Opens the player of the n-th row of a home list, as a tap on the row does. */
	private static <T extends Activity> T tapRow(Activity list, int layout, int row, Class<T> player) {
		// Column 1 of a row is its title cell, the one rows reads; clicking it makes the list
		// start the player screen.
		cell(layout(list, layout), row, 1).performClick();
		// Robolectric only records the started intent, so follow waits for it, checks its class
		// and builds the screen from it.
		T screen = follow(list, player);
		// The player loads its item from the sites behind a progress dialog, so its views are read
		// only once that closes.
		settle();
		return screen;
	}

	private static void waitForFile(File file, String id) {
		waitUntil(file + " to be downloaded", () -> {
			try {
				// Holds only when the file exists and matches the item's media byte for byte, so a
				// file still being written keeps the wait going until waitUntil gives up after 30
				// seconds.
				return file.isFile() && Arrays.equals(MusicSites.media(id), Files.readAllBytes(file.toPath()));
			} catch (Exception e) {
				// A failed read counts as not done yet, and the wait tries again.
				return false;
			}
		});
	}

	@Test
	public void songPlaysWithItsLyricPausesResumesAndOpensARelatedSong() throws Exception {
		startSites();
		// Moving the category from one value to the other through the settings makes the home
		// screen load the new category's lists.
		MainActivity home = homeAfterChoosing("pref_key_nhaccuatui_config", "kind_nhactre_nhaccuatui", "kind_baihatmoi_nhaccuatui");
		PlayActivity player = tapRow(home, R.id.layoutmusic, 0, PlayActivity.class);
		assertEquals("Nối Vòng Tay Lớn - Trịnh Công Sơn", title(player));
		assertTrue(((TextView) player.findViewById(R.id.displayLyric)).getText().toString().startsWith("Rừng núi dang tay"));
		assertTrue(playing(player).isPlaying());
		// resetApp gives every playable media 180000 ms, so the seek bar's maximum is the full
		// three minutes.
		assertEquals(180000, ((SeekBar) player.findViewById(R.id.seekbark)).getMax());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds of looper time advance the shadow player; 2900 leaves 100 ms of slack.
		assertTrue(((SeekBar) player.findViewById(R.id.seekbark)).getProgress() >= 2900);
		// The helper pauses, idles one second, resumes and plays two more: about 3000 + 2000 =
		// 5000 ms of playback, hence the bound of 4900.
		assertTrue(progressAfterPauseAndResume(player, R.id.ivplay, R.id.seekbark) >= 4900);
		player.findViewById(R.id.ivprevious).performClick();
		// A single song opened from the home list has no neighbours, so both buttons answer with a
		// toast.
		assertEquals("Không có bài hát phía trước!", toast());
		player.findViewById(R.id.ivnext).performClick();
		assertEquals("Không có bài hát kế tiếp", toast());

		player.findViewById(R.id.timbaihatlienquan).performClick();
		settle();
		// The related list is loaded from the song's page; row 3 of it is the song tapped next.
		assertEquals("Em Của Ngày Hôm Qua / Sơn Tùng", rows(layout(player, R.id.layoutrelate)).get(3));
		MediaPlayer before = playing(player);
		cell(layout(player, R.id.layoutrelate), 3, 1).performClick();
		settle();
		assertEquals("Em Của Ngày Hôm Qua - Sơn Tùng", title(player));
		assertEquals("Chưa có lời bài hát", ((TextView) player.findViewById(R.id.displayLyric)).getText().toString());
		assertTrue(playing(player).isPlaying());
		// Switching songs must release the previous MediaPlayer: its shadow reports END, the state
		// after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		// Pausing, dragging the seek bar and resuming must seek the new player to the dragged
		// position.
		resumeWhereDragged(player, R.id.ivplay, R.id.seekbark);

		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call reported through the shadow TelephonyManager reaches the app's call
		// listener and pauses playback.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(playing(player).isPlaying());
	}

	@Test
	public void playlistListsItsTracksWrapsAroundAndPlaysATappedTrack() throws Exception {
		startSites();
		// Site "1" goes with the mp3zing settings key; resetApp puts "0" back before each test, so
		// it is set before the home screen opens.
		Utils.kindWeb = "1";
		MainActivity home = homeAfterChoosing("pref_key_mp3zing_config", "kind_han_mp3zing", "kind_vietnam_mp3zing");
		PlayActivity player = tapRow(home, R.id.layoutplaylist, 0, PlayActivity.class);
		// The player's own table lists the playlist's three tracks in catalogue order, each row
		// read as "title / artist".
		assertEquals(Arrays.asList("Nối Vòng Tay Lớn / Trịnh Công Sơn", "Diễm Xưa / Trịnh Công Sơn", "Hạ Trắng / Khánh Ly"),
				rows(layout(player, R.id.layoutplay)));
		assertEquals("Nối Vòng Tay Lớn - Trịnh Công Sơn", title(player));
		assertTrue(playing(player).isPlaying());
		MediaPlayer first = playing(player);
		// Previous on the first track wraps to the last one and releases the first track's player;
		// next on the last wraps back to the first.
		player.findViewById(R.id.ivprevious).performClick();
		assertEquals("Hạ Trắng - Khánh Ly", title(player));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		player.findViewById(R.id.ivnext).performClick();
		assertEquals("Nối Vòng Tay Lớn - Trịnh Công Sơn", title(player));
		// No settle follows, so tapping a track's title cell must switch to it at once.
		cell(layout(player, R.id.layoutplay), 1, 1).performClick();
		assertEquals("Diễm Xưa - Trịnh Công Sơn", title(player));
		assertTrue(playing(player).isPlaying());
	}

	@Test
	public void playlistSkipsTracksThatCannotPlayAndStopsWhenNoneCan() throws Exception {
		startSites();
		Utils.kindWeb = "1";
		// Only the first track is unplayable, set before the player opens.
		unplayable("http://mp3.zing.vn/media/S01.mp3");
		MainActivity home = homeAfterChoosing("pref_key_mp3zing_config", "kind_han_mp3zing", "kind_vietnam_mp3zing");
		PlayActivity player = tapRow(home, R.id.layoutplaylist, 0, PlayActivity.class);
		// The player toasts the error, goes on to the second track and keeps all three rows
		// listed.
		assertEquals("Bài hát bị lỗi!", toast());
		assertEquals("Diễm Xưa - Trịnh Công Sơn", title(player));
		assertTrue(playing(player).isPlaying());
		assertEquals(3, rows(layout(player, R.id.layoutplay)).size());

		// Now all three tracks fail, and tapping the last one gives the error toast again.
		unplayable("http://mp3.zing.vn/media/S01.mp3", "http://mp3.zing.vn/media/S02.mp3", "http://mp3.zing.vn/media/S03.mp3");
		cell(layout(player, R.id.layoutplay), 2, 1).performClick();
		assertEquals("Bài hát bị lỗi!", toast());
		// With nothing playable, a second of looper time and a drag on the seek bar must not
		// throw; nothing more is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(player.findViewById(R.id.seekbark));
	}

	@Test
	public void playlistDownloadsWholeIntoItsFolderAndTrackByTrackIntoAudio() throws Exception {
		startSites();
		// Site "2" goes with the nhacvui settings key.
		Utils.kindWeb = "2";
		MainActivity home = homeAfterChoosing("pref_key_nhacvui_config", "kind_rock_nhacvui", "kind_vietnam_nhacvui");
		// Row 1 of the home playlists is the two-track playlist that the dialog below names.
		PlayActivity player = tapRow(home, R.id.layoutplaylist, 1, PlayActivity.class);
		player.findViewById(R.id.ivndownload).performClick();
		// Confirming saves both tracks into a folder named after the playlist under pathdownload,
		// each file named "title - artist.mp3".
		answer("Playlist 'Nhac Tre Hay - Son Tung' có tổng cộng 2 bài hát", DialogInterface.BUTTON_POSITIVE);
		waitForFile(new File(Utils.pathdownload + "Nhac Tre Hay - Son Tung/Cơn Mưa Ngang Qua - Sơn Tùng.mp3"), "S04");
		waitForFile(new File(Utils.pathdownload + "Nhac Tre Hay - Son Tung/Em Của Ngày Hôm Qua - Sơn Tùng.mp3"), "S05");

		// Column 2 of a track row in the player downloads just that track into Audio, and its done
		// toast names only the title.
		cell(layout(player, R.id.layoutplay), 1, 2).performClick();
		waitForFile(new File(Utils.pathdownload + "Audio/Em Của Ngày Hôm Qua - Sơn Tùng.mp3"), "S05");
		waitUntil("the done toast", () -> "Bài hát 'Em Của Ngày Hôm Qua' đã tải xong".equals(toast()));
	}

	@Test
	public void videoPlaysWithItsLyricDownloadsAndOpensARelatedVideo() throws Exception {
		startSites();
		Utils.kindWeb = "1";
		// Counted before the home screen opens, so the difference at the end is what the video
		// player leaves registered.
		int listeners = callListeners();
		MainActivity home = homeAfterChoosing("pref_key_mp3zing_config", "kind_han_mp3zing", "kind_vietnam_mp3zing");
		PlayVideoActivity player = tapRow(home, R.id.layoutvideo, 0, PlayVideoActivity.class);
		VideoView video = (VideoView) player.findViewById(R.id.vvvideoplay);
		assertEquals("http://mp3.zing.vn/media/V01.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		assertTrue(((TextView) player.findViewById(R.id.displayLyric)).getText().toString().startsWith("Rừng núi"));

		// Column 2 of the player's row downloads the video into the Video folder as an .mp4.
		cell(layout(player, R.id.layoutplay), 0, 2).performClick();
		waitForFile(new File(Utils.pathdownload + "Video/Nối Vòng Tay Lớn - Trịnh Công Sơn.mp4"), "V01");

		player.findViewById(R.id.timbaihatlienquan).performClick();
		settle();
		assertEquals("Cơn Mưa Ngang Qua / Sơn Tùng", rows(layout(player, R.id.layoutrelate)).get(0));
		cell(layout(player, R.id.layoutrelate), 0, 1).performClick();
		settle();
		assertEquals("Cơn Mưa Ngang Qua - Sơn Tùng", title(player));
		assertEquals("http://mp3.zing.vn/media/V02.mp4", shadowOf((VideoView) player.findViewById(R.id.vvvideoplay)).getVideoURIString());
		// Exactly one call listener more than at the start: switching to the related video must
		// not register a second one.
		assertEquals(listeners + 1, callListeners());
	}

	@Test
	public void homeDownloadsSongVideoAndPlaylistAndAsksBeforeOverwriting() throws Exception {
		startSites();
		MainActivity home = homeAfterChoosing("pref_key_nhaccuatui_config", "kind_nhactre_nhaccuatui", "kind_baihatmoi_nhaccuatui");
		File song = new File(Utils.pathdownload + "Audio/Nối Vòng Tay Lớn - Trịnh Công Sơn.mp3");
		// Column 3 of a home row is its download button; a song download goes to Audio and, as the
		// next assertion checks, posts no notification.
		cell(layout(home, R.id.layoutmusic), 0, 3).performClick();
		waitForFile(song, "S01");
		waitUntil("the done toast", () -> "Bài hát 'Nối Vòng Tay Lớn' đã tải xong".equals(toast()));
		assertTrue(shadowOf(Utils.notificationManager).getAllNotifications().isEmpty());

		// The set timestamp marks the file, so a file that is not rewritten still reports 1000
		// after the dialog.
		song.setLastModified(1000);
		cell(layout(home, R.id.layoutmusic), 0, 3).performClick();
		// A second download of the same song asks before overwriting; the negative answer must
		// start nothing, so no progress dialog shows and the timestamp stays.
		answer("Bài hát 'Nối Vòng Tay Lớn - Trịnh Công Sơn' đã tồn tại", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(loading());
		assertEquals(1000, song.lastModified());

		cell(layout(home, R.id.layoutvideo), 1, 3).performClick();
		waitForFile(new File(Utils.pathdownload + "Video/Cơn Mưa Ngang Qua - Sơn Tùng.mp4"), "V02");

		cell(layout(home, R.id.layoutplaylist), 0, 3).performClick();
		// A playlist download first loads its tracks behind a progress dialog, then asks to
		// confirm all three.
		settle();
		answer("Playlist 'Tinh Khuc Trinh - Trinh Cong Son' có tổng cộng 3 bài hát", DialogInterface.BUTTON_POSITIVE);
		waitForFile(new File(Utils.pathdownload + "Tinh Khuc Trinh - Trinh Cong Son/Hạ Trắng - Khánh Ly.mp3"), "S03");
	}

	@Test
	public void aDownloadIsNamedByTheLinksPathAndAFailedOneSaysSo() throws Exception {
		startSites();
		Context app = RuntimeEnvironment.getApplication();
		// DownloadTask is run straight from the application context, with title, artist, target
		// folder and the kind word its toasts use.
		new DownloadTask(app, "Diễm Xưa", "Trịnh Công Sơn", Utils.pathdownload + "Audio", "Bài hát")
				.execute("http://mp3.zing.vn/media/S02.mp3?st=1");
		// The file is named "title - artist" with the link's .mp3, and the ?st=1 query on the link
		// leaves no trace in the name.
		waitForFile(new File(Utils.pathdownload + "Audio/Diễm Xưa - Trịnh Công Sơn.mp3"), "S02");
		// S99 is not in the catalogue, so the sites answer 404 and the task ends in the failure
		// toast naming the title.
		new DownloadTask(app, "Không Còn", "Ai Đó", Utils.pathdownload + "Audio", "Bài hát")
				.execute("http://mp3.zing.vn/media/S99.mp3");
		waitUntil("the failure toast", () -> "Không thể tải bài hát 'Không Còn'!".equals(toast()));
	}

	@Test
	public void fullListDownloadsAndAnUnresolvableLinkGivesTheFailureToast() throws Exception {
		startSites();
		Utils.kindWeb = "2";
		// The second item's page does not exist on the sites, so its link cannot be resolved to
		// media.
		MusicActivity all = songList(item("Bông Hồng Thủy Tinh", "Bức Tường", "http://hcm.nhac.vui.vn/bong-hong-thuy-tinh-mS11.html"),
				item("Không Còn", "Ai Đó", "http://hcm.nhac.vui.vn/khong-con-mS99.html"));
		// The row's link is a song page, so the download goes through that page to the S11 media.
		cell(layout(all, R.id.layoutlistmusic), 0, 3).performClick();
		waitForFile(new File(Utils.pathdownload + "Audio/Bông Hồng Thủy Tinh - Bức Tường.mp3"), "S11");
		cell(layout(all, R.id.layoutlistmusic), 1, 3).performClick();
		settle();
		// The unresolvable link ends in the generic toast, which names no title, unlike the one a
		// failed DownloadTask gives.
		assertEquals("Không thể tải bài hát!", toast());
	}

	@Test
	public void aLinkThatStaysEmptyOffersOneRetryThenLeaves() throws Exception {
		startSites();
		// The player is opened straight from an intent holding one song whose page the sites lack,
		// so each load fails.
		Intent intent = listIntent(RuntimeEnvironment.getApplication(), PlayActivity.class, "music",
				Arrays.asList(item("Không Còn", "Ai Đó", "http://www.nhaccuatui.com/bai-hat/khong-con.X99.html")));
		intent.putExtra("kind", "Bài hát");
		PlayActivity player = open(PlayActivity.class, intent);
		settle();
		// The first failure offers a retry, and accepting it runs the load again.
		answer("Không thể tải bài hát, bạn có muốn thử lại ?", DialogInterface.BUTTON_POSITIVE);
		settle();
		// The second failure ends in the toast and the player finishing itself.
		assertEquals("Không thể tải bài hát!", toast());
		assertTrue(player.isFinishing());
	}
}
