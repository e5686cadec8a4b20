/*
 * Tests the offline side of the app: starting with no network or a stalled one, the library of
 * downloaded files, its folder and artist lists, the group screen, and the audio and video
 * players. put writes files under Utils.pathdownload, and the screens find them by their names.
 * Utils.getMetadata turns each path into the MusicData lists handed to screens in Intents. Screens
 * are opened and followed with ScreenSupport's helpers. Robolectric's main looper is advanced by
 * hand with idle or idleFor, so countdowns and playback progress happen only when a test asks.
 */
package melterio.music.nhaccuatoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Starting without a usable network, the offline library and playing what was downloaded. */
public class OfflineTest extends ScreenSupport {

	private static File put(String path) throws Exception {
		// Creates the file and any missing parent folders, overwriting a file already there. The
		// content is the path's own UTF-8 bytes, so every file is non-empty.
		File file = new File(Utils.pathdownload + path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(path.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private void downloads() throws Exception {
		// These four files decide the library counts asserted below. There are two songs in Audio,
		// one video in Video, and one song in a folder outside both, so there are three songs,
		// three artists and three folders in all.
		put("Audio/Diễm Xưa - Trịnh Công Sơn.mp3");
		put("Audio/Hạ Trắng - Khánh Ly.mp3");
		put("Video/Hello - Adele.mp4");
		put("Nhac Tre Hay - Son Tung/Cơn Mưa Ngang Qua - Sơn Tùng.mp3");
	}

	/** Each entry of a list screen as "name count", with the view that the entry shows. */
	private static List<String> entries(Activity screen, int list, List<View> views) {
		ListView listView = (ListView) screen.findViewById(list);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// getView gets no view to recycle, so each row is built fresh with its listeners bound
			// to position i. The rows are never attached to the ListView.
			View row = listView.getAdapter().getView(i, null, listView);
			views.add(row);
			entries.add(entry(row));
		}
		return entries;
	}

	private static String entry(View row) {
		// Joins the row's name label and count label with a space, so a folder holding two files
		// reads "Audio 2".
		return ((TextView) row.findViewById(R.id.icon_text)).getText() + " "
				+ ((TextView) row.findViewById(R.id.icon_nofify)).getText();
	}

	private static String title(Activity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static List<MusicData> files(String... paths) {
		List<MusicData> list = new ArrayList<MusicData>();
		for (String path : paths)
			list.add(Utils.getMetadata(Utils.pathdownload + path));
		return list;
	}

	@Test
	public void startWithoutNetworkOpensTheOfflineLibrary() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the splash screen sees no connection, and the next screen it
		// starts must be the library.
		shadowOf(network).setActiveNetworkInfo(null);
		SplashActivity splash = open(SplashActivity.class, new Intent());
		ListAlbumActivity library = follow(splash, ListAlbumActivity.class);
		assertTrue(splash.isFinishing());
		// In a library reached this way, the online label must refuse with a toast instead of
		// leaving.
		library.findViewById(R.id.tvonline).performClick();
		assertEquals("Không thể nghe Online vì thiết bị không có kết nối đến Internet!", toast());
	}

	private static int secondsLeft() {
		String message = String.valueOf(shadowOf(alert("Mạng yếu")).getMessage());
		// Pulls the seconds out of the "(00:ss)" part of the dialog message, so a message holding
		// "(00:10)" gives 10. The minutes must read 00 for the pattern to match.
		return Integer.parseInt(message.replaceAll(".*\\(00:(\\d+)\\).*", "$1"));
	}

	/**
	 * Starts the app behind a proxy that takes every request and never answers, waits for the
	 * weak network dialog and lets it count down three seconds; the answer then ends the wait.
	 */
	private void startOnASlowNetwork(java.util.function.Consumer<SplashActivity> answer) throws Exception {
		// Port 0 takes any free local port, and the backlog of 50 lets connections queue while the
		// acceptor thread takes them one by one.
		ServerSocket stall = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		List<Socket> held = new ArrayList<Socket>();
		// The acceptor keeps every accepted socket open and never reads from it or replies, so
		// each request sent through the proxy hangs. Closing the server socket makes accept throw,
		// and the catch ends the loop.
		Thread acceptor = new Thread(() -> {
			try {
				while (true)
					held.add(stall.accept());
			} catch (Exception closed) {
			}
		});
		acceptor.start();
		// The standard http.proxyHost and http.proxyPort properties send Java's HTTP connections
		// through the stalling socket. They apply to the whole JVM, so the finally block clears
		// them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stall.getLocalPort()));
		try {
			SplashActivity splash = open(SplashActivity.class, new Intent());
			// The loading thread is read from the activity by reflection so the test can wait for
			// it to end later.
			Thread loader = ReflectionHelpers.getField(splash, "splashTread");
			// The dialog comes from work on the loader's own thread, so the test polls for it
			// instead of idling once.
			waitUntil("the weak network dialog", () -> alert("Mạng yếu, bạn có muốn nghe offline (00:") != null);
			int before = secondsLeft();
			// Three seconds of looper time must lower the shown count by exactly three, for
			// example from 10 to 7.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(before - 3, secondsLeft());
			answer.accept(splash);
			// However the wait ends, the next screen started must be the library.
			assertEquals(ListAlbumActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			// the loader's requests now fail, and it must not open the home screen as well
			stall.close();
			// Joining the acceptor after the close makes the held list complete before its sockets
			// are closed. Closing them makes the loader's hanging requests fail.
			acceptor.join();
			for (Socket s : held)
				s.close();
			// Waits up to thirty seconds for the loader to end, then runs whatever it posted to
			// the main thread. A late start of the home screen would then show up in the next
			// assertion.
			loader.join(30000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			// Clearing the properties in finally keeps a failed assertion from leaving later tests
			// in this JVM behind the proxy. The socket is closed here again for the same reason.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			stall.close();
		}
	}

	@Test
	public void slowNetworkOffersOfflineAndYesOpensOnlyTheLibrary() throws Exception {
		// The wait ends with the positive button of the weak network dialog.
		startOnASlowNetwork(splash -> answer("Mạng yếu", DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void slowNetworkOpensOnlyTheLibraryWhenTheCountdownEnds() throws Exception {
		// Eight more seconds of looper time, with no answer given, must let the countdown end the
		// wait by itself.
		startOnASlowNetwork(splash -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)));
	}

	@Test
	public void libraryCountsAndOpensSongsVideosArtistsAndFolders() throws Exception {
		downloads();
		// The controller keeps the same activity instance, so the test can pause and resume it
		// later and see the counts rebuilt.
		ActivityController<ListAlbumActivity> controller = Robolectric.buildActivity(ListAlbumActivity.class,
				new Intent().putExtra("checkBack", true)).setup();
		ListAlbumActivity library = controller.get();
		List<View> views = new ArrayList<View>();
		// The songs count both Audio files and the one in the other folder. There is one video,
		// three different artists and three folders.
		assertEquals(Arrays.asList("Bài hát 3", "Video 1", "Nghệ sĩ 3", "Thư mục 3"), entries(library, R.id.ListViewAlbum, views));

		// Rows are clicked in the order the adapter returns them: songs, videos, artists, folders.
		// follow reads back the screen each click opens.
		views.get(0).performClick();
		MusicInAlbumActivity songs = follow(library, MusicInAlbumActivity.class);
		assertEquals(3, rows((ViewGroup) songs.findViewById(R.id.layoutlistmusicoffline)).size());
		views.get(1).performClick();
		MusicInAlbumActivity videos = follow(library, MusicInAlbumActivity.class);
		// Rows in the group screen read as title and artist joined by " / ".
		assertEquals(Arrays.asList("Hello / Adele"), rows((ViewGroup) videos.findViewById(R.id.layoutlistmusicoffline)));
		views.get(2).performClick();
		assertEquals("Nghệ sĩ", title(follow(library, ListFolderActivity.class), R.id.txttitlefolder));
		views.get(3).performClick();
		assertEquals("Thư mục", title(follow(library, ListFolderActivity.class), R.id.txttitlefolder));

		// Adding a video and deleting one Audio song change the song, video and artist counts. The
		// folder count stays at three because Audio still holds a file.
		put("Video/Gangnam Style - PSY.mp4");
		new File(Utils.pathdownload + "Audio/Hạ Trắng - Khánh Ly.mp3").delete();
		// Pausing and resuming must rebuild every count from the files now on disk.
		controller.pause().resume();
		assertEquals(Arrays.asList("Bài hát 2", "Video 2", "Nghệ sĩ 2", "Thư mục 3"),
				entries(library, R.id.ListViewAlbum, new ArrayList<View>()));
		// In a library opened with checkBack true, the online label only finishes the library.
		library.findViewById(R.id.tvonline).performClick();
		assertTrue(library.isFinishing());
	}

	@Test
	public void foldersOpenAndOnlyPlaylistFoldersAndArtistsCanBeDeleted() throws Exception {
		downloads();
		// The name extra picks what the folder screen groups by: folders here, artists further
		// down.
		ListFolderActivity folders = open(ListFolderActivity.class,
				new Intent().putExtra("name", "Thư mục"));
		List<View> views = new ArrayList<View>();
		List<String> entries = entries(folders, R.id.ListViewFolder, views);
		// The entries are sorted before comparing so the assertion does not depend on the order
		// the screen lists them in.
		assertEquals(Arrays.asList("Audio 2", "Nhac Tre Hay - Son Tung 1", "Video 1"), entries.stream().sorted().toList());
		View audio = views.get(entries.indexOf("Audio 2"));
		// The Audio folder's delete icon must raise no confirmation, while the other folder below
		// can be deleted.
		audio.findViewById(R.id.icon_delete).performClick();
		assertNull(alert("Bạn có muốn xóa thư mục này ?"));
		// Tapping the Audio folder's name must open a group of its two songs.
		audio.findViewById(R.id.icon_text).performClick();
		assertEquals(2, rows((ViewGroup) follow(folders, MusicInAlbumActivity.class)
				.findViewById(R.id.layoutlistmusicoffline)).size());
		views.get(entries.indexOf("Nhac Tre Hay - Son Tung 1")).findViewById(R.id.icon_delete).performClick();
		// Confirming deletes the whole folder from disk and drops it from the list, leaving two
		// entries.
		answer("Bạn có muốn xóa thư mục này ?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Utils.pathdownload + "Nhac Tre Hay - Son Tung").exists());
		assertEquals(2, entries(folders, R.id.ListViewFolder, new ArrayList<View>()).size());

		ListFolderActivity artists = open(ListFolderActivity.class, new Intent().putExtra("name", "Nghệ sĩ"));
		views.clear();
		entries = entries(artists, R.id.ListViewFolder, views);
		assertEquals(Arrays.asList("Khánh Ly 1", "Trịnh Công Sơn 1"), entries.stream().sorted().toList());
		// a row handed the recycled view of the other artist shows and deletes its own
		ListView list = (ListView) artists.findViewById(R.id.ListViewFolder);
		int khanhLy = entries.indexOf("Khánh Ly 1");
		// getView is handed the other artist's row as the view to recycle. The adapter must bind
		// its texts and its delete listener to the new position.
		View recycled = list.getAdapter().getView(khanhLy, views.get(1 - khanhLy), list);
		assertEquals("Khánh Ly 1", entry(recycled));
		recycled.findViewById(R.id.icon_delete).performClick();
		answer("Bạn có muốn xóa nghệ sĩ này ?", DialogInterface.BUTTON_POSITIVE);
		// Deleting an artist removes that artist's file from disk.
		assertFalse(new File(Utils.pathdownload + "Audio/Hạ Trắng - Khánh Ly.mp3").exists());
		assertEquals(Arrays.asList("Trịnh Công Sơn 1"), entries(artists, R.id.ListViewFolder, new ArrayList<View>()));
	}

	@Test
	public void groupPlaysATappedFileAndDeletesAfterYes() throws Exception {
		downloads();
		// The group holds two songs and a video in one list. Taps must send songs to the audio
		// player and the video to the video player.
		MusicInAlbumActivity group = open(MusicInAlbumActivity.class, listIntent(RuntimeEnvironment.getApplication(),
				MusicInAlbumActivity.class, "music", files("Audio/Diễm Xưa - Trịnh Công Sơn.mp3",
						"Audio/Hạ Trắng - Khánh Ly.mp3", "Video/Hello - Adele.mp4")).putExtra("name", "Bài hát"));
		ViewGroup layout = (ViewGroup) group.findViewById(R.id.layoutlistmusicoffline);
		// Row 1 is the second file, and tapping it must start the audio player on that song.
		cell(layout, 1, 1).performClick();
		PlayOfflineActivity player = follow(group, PlayOfflineActivity.class);
		assertEquals("Hạ Trắng - Khánh Ly", title(player, R.id.txttitleplayoffline));
		assertTrue(playing(player).isPlaying());
		cell(layout, 2, 2).performClick();
		assertEquals("Hello - Adele", title(follow(group, PlayOfflineVideoActivity.class), R.id.txttitleplayvideooffline));

		// The first delete is declined and must leave the file in place. The second is confirmed
		// and must remove both the file and its row.
		cell(layout, 0, 3).performClick();
		answer("Bạn có muốn xóa bài hát này ?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(Utils.pathdownload + "Audio/Diễm Xưa - Trịnh Công Sơn.mp3").exists());
		cell(layout, 0, 3).performClick();
		answer("Bạn có muốn xóa bài hát này ?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Utils.pathdownload + "Audio/Diễm Xưa - Trịnh Công Sơn.mp3").exists());
		assertEquals(Arrays.asList("Hạ Trắng / Khánh Ly", "Hello / Adele"), rows(layout));
	}

	@Test
	public void offlineSongsWrapAroundPauseResumeAndPlayATappedRow() throws Exception {
		downloads();
		// Three songs start at position 2, the last one. next must wrap to the first song, and
		// previous must go back to the last.
		Intent intent = listIntent(RuntimeEnvironment.getApplication(), PlayOfflineActivity.class, "music",
				files("Audio/Diễm Xưa - Trịnh Công Sơn.mp3", "Audio/Hạ Trắng - Khánh Ly.mp3",
						"Nhac Tre Hay - Son Tung/Cơn Mưa Ngang Qua - Sơn Tùng.mp3"));
		PlayOfflineActivity player = open(PlayOfflineActivity.class,
				intent.putExtra("position", 2).putExtra("kind", "PlaylistAudio"));
		assertEquals("Cơn Mưa Ngang Qua - Sơn Tùng", title(player, R.id.txttitleplayoffline));
		player.findViewById(R.id.ivnextoffline).performClick();
		assertEquals("Diễm Xưa - Trịnh Công Sơn", title(player, R.id.txttitleplayoffline));
		player.findViewById(R.id.ivpreviousoffline).performClick();
		assertEquals("Cơn Mưa Ngang Qua - Sơn Tùng", title(player, R.id.txttitleplayoffline));
		// Playback is let run for two seconds of looper time before the pause and resume check,
		// which must report at least 3900.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(progressAfterPauseAndResume(player, R.id.ivplayoffline, R.id.seekbarkoffline) >= 3900);
		// Tapping row 1 of the player's own list must switch to the second song and keep it
		// playing.
		cell((ViewGroup) player.findViewById(R.id.layoutplayoffline), 1, 1).performClick();
		assertEquals("Hạ Trắng - Khánh Ly", title(player, R.id.txttitleplayoffline));
		assertTrue(playing(player).isPlaying());

		// With only one song there is nothing before or after it, so both buttons only show a
		// toast.
		PlayOfflineActivity single = open(PlayOfflineActivity.class, listIntent(RuntimeEnvironment.getApplication(),
				PlayOfflineActivity.class, "music", files("Audio/Hạ Trắng - Khánh Ly.mp3")).putExtra("kind", "PlaylistAudio"));
		single.findViewById(R.id.ivpreviousoffline).performClick();
		assertEquals("Không có bài hát phía trước!", toast());
		single.findViewById(R.id.ivnextoffline).performClick();
		assertEquals("Không có bài hát kế tiếp", toast());
	}

	@Test
	public void offlinePlayerGivesBackOldPlayersAndResumesWhereDragged() throws Exception {
		downloads();
		// The listener count before the screen opens must be the same as the count after it is
		// destroyed.
		int listeners = callListeners();
		ActivityController<PlayOfflineActivity> screen = Robolectric.buildActivity(PlayOfflineActivity.class,
				listIntent(RuntimeEnvironment.getApplication(), PlayOfflineActivity.class, "music",
						files("Audio/Diễm Xưa - Trịnh Công Sơn.mp3", "Audio/Hạ Trắng - Khánh Ly.mp3"))
						.putExtra("kind", "PlaylistAudio")).setup();
		PlayOfflineActivity player = screen.get();
		MediaPlayer first = playing(player);
		player.findViewById(R.id.ivnextoffline).performClick();
		// Moving to the next song must release the old MediaPlayer, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		resumeWhereDragged(player, R.id.ivplayoffline, R.id.seekbarkoffline);

		MediaPlayer last = playing(player);
		// Taking the screen through pause, stop and destroy must restore the listener count and
		// release the last player too.
		screen.pause().stop().destroy();
		assertEquals(listeners, callListeners());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
	}

	@Test
	public void offlinePlayerSkipsSongsThatCannotPlayAndStopsWhenNoneCan() throws Exception {
		downloads();
		// The first song is made unplayable, so opening the player must show a toast and go on to
		// the second song.
		unplayable(Utils.pathdownload + "Audio/Diễm Xưa - Trịnh Công Sơn.mp3");
		Intent intent = listIntent(RuntimeEnvironment.getApplication(), PlayOfflineActivity.class, "music",
				files("Audio/Diễm Xưa - Trịnh Công Sơn.mp3", "Audio/Hạ Trắng - Khánh Ly.mp3")).putExtra("kind", "PlaylistAudio");
		PlayOfflineActivity player = open(PlayOfflineActivity.class, intent);
		assertEquals("Bài hát bị lỗi!", toast());
		assertEquals("Hạ Trắng - Khánh Ly", title(player, R.id.txttitleplayoffline));
		assertTrue(playing(player).isPlaying());
		// The failed song stays in the list, so both rows remain.
		assertEquals(2, rows((ViewGroup) player.findViewById(R.id.layoutplayoffline)).size());

		// Now both songs fail, so tapping the first leaves nothing to play. After a second of
		// looper time, dragging the seek bar must still not throw.
		unplayable(Utils.pathdownload + "Audio/Diễm Xưa - Trịnh Công Sơn.mp3", Utils.pathdownload + "Audio/Hạ Trắng - Khánh Ly.mp3");
		cell((ViewGroup) player.findViewById(R.id.layoutplayoffline), 0, 1).performClick();
		assertEquals("Bài hát bị lỗi!", toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(player.findViewById(R.id.seekbarkoffline));
	}

	@Test
	public void offlineVideosPlayATappedRowAndMoveOnWhenOneEnds() throws Exception {
		put("Video/Hello - Adele.mp4");
		put("Video/Gangnam Style - PSY.mp4");
		Intent intent = listIntent(RuntimeEnvironment.getApplication(), PlayOfflineVideoActivity.class, "music",
				files("Video/Hello - Adele.mp4", "Video/Gangnam Style - PSY.mp4"));
		PlayOfflineVideoActivity player = open(PlayOfflineVideoActivity.class, intent.putExtra("kind", "PlaylistVideo"));
		VideoView video = (VideoView) player.findViewById(R.id.vvvideoplayvideooffline);
		// The VideoView is given the plain file path of the first video.
		assertEquals(Utils.pathdownload + "Video/Hello - Adele.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		cell((ViewGroup) player.findViewById(R.id.layoutplayvideooffline), 1, 1).performClick();
		assertEquals("Gangnam Style - PSY", title(player, R.id.txttitleplayvideooffline));
		assertEquals(Utils.pathdownload + "Video/Gangnam Style - PSY.mp4", shadowOf(video).getVideoURIString());

		// the video plays to its end
		MediaPlayer ended = MediaPlayer.create(player, Uri.parse(shadowOf(video).getVideoURIString()));
		ended.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(video).getOnCompletionListener().onCompletion(ended);
		// When the last video of the list ends, playback wraps around to the first.
		assertEquals("Hello - Adele", title(player, R.id.txttitleplayvideooffline));
		assertEquals(Utils.pathdownload + "Video/Hello - Adele.mp4", shadowOf(video).getVideoURIString());
	}

	@Test
	public void fileNamesGiveTitleAndArtist() throws Exception {
		// A name of the form "title - artist.ext" splits on " - ". The artist keeps only the text
		// before its first dot, so "Ca.Sĩ" gives "Ca".
		MusicData md = Utils.getMetadata(Utils.pathdownload + "Audio/Bài Ca - Ca.Sĩ.mp3");
		assertEquals("Bài Ca", md.getTitle());
		assertEquals("Ca", md.getArtist());
		// A file name without " - " gives no MusicData at all.
		assertNull(Utils.getMetadata(Utils.pathdownload + "Audio/khongten.mp3"));
		put("Audio/notes.txt");
		put("Audio/Diễm Xưa - Trịnh Công Sơn.mp3");
		// Of the two files written here, getAllFiles counts only the mp3, not the txt file beside
		// it.
		assertEquals(1, Utils.getAllFiles(Utils.pathdownload).size());
	}
}
