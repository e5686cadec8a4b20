/*
 * Tests the online flow against the sites started by startSites, for each of the three sites. The
 * splash screen scrapes pages and opens home, and home fills three layouts with songs, videos and
 * playlists; the full song list and keyword search are covered too. Utils.kindWeb picks the site
 * ("1" and "2" here, the default otherwise) and Utils.kindMusic picks the category. Both are
 * static and must be set before the screen that reads them opens. Each network step is followed by
 * settle(), so the scraped rows are on screen before rows() reads them as "title / artist".
 */
package melterio.music.nhaccuatoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import melterio.music.nhaccuatoi.support.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, home, full lists and search against the stand-in sites, for each of the three sites. */
public class OnlineBrowseTest extends ScreenSupport {

	private static void search(android.app.Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.txtSearch)).setText(keyword);
		screen.findViewById(R.id.btnSearch).performClick();
		settle();
	}

	private static ViewGroup list(android.app.Activity screen, int id) {
		return (ViewGroup) screen.findViewById(id);
	}

	@Test
	public void startScrapesTheDefaultCategoryAndOpensHome() throws Exception {
		startSites();
		SplashActivity splash = open(SplashActivity.class, new Intent());
		MainActivity home = follow(splash, MainActivity.class);
		settle();
		// Start-up also creates the Audio and Video download folders.
		assertTrue(new File(Utils.pathdownload + "Audio").isDirectory());
		assertTrue(new File(Utils.pathdownload + "Video").isDirectory());
		assertEquals(Arrays.asList("Nối Vòng Tay Lớn / Trịnh Công Sơn", "Hạ Trắng / Khánh Ly",
				"Cơn Mưa Ngang Qua / Sơn Tùng", "Em Của Ngày Hôm Qua / Sơn Tùng"), rows(list(home, R.id.layoutmusic)));
		assertEquals(Arrays.asList("Nối Vòng Tay Lớn / Trịnh Công Sơn", "Cơn Mưa Ngang Qua / Sơn Tùng"),
				rows(list(home, R.id.layoutvideo)));
		assertEquals(Arrays.asList("Tình Khúc Trịnh / Trịnh Công Sơn", "Nhạc Trẻ Hay / Sơn Tùng"),
				rows(list(home, R.id.layoutplaylist)));
	}

	@Test
	public void homeShowsFourRowsAndXemThemOpensTheWholeList() throws Exception {
		startSites();
		// Home shows only four songs, while the full list opened by the xemthem_baihat label shows
		// all eight of the category.
		Utils.kindWeb = "1";
		// homeAfterChoosing starts from the first category given and picks the second in settings,
		// so the rows asserted come from the chosen category.
		MainActivity home = homeAfterChoosing("pref_key_mp3zing_config", "kind_han_mp3zing", "kind_vietnam_mp3zing");
		assertEquals(4, rows(list(home, R.id.layoutmusic)).size());
		home.findViewById(R.id.xemthem_baihat).performClick();
		MusicActivity all = follow(home, MusicActivity.class);
		settle();
		assertEquals(Arrays.asList("Nối Vòng Tay Lớn / Trịnh Công Sơn", "Diễm Xưa / Trịnh Công Sơn",
				"Hạ Trắng / Khánh Ly", "Cơn Mưa Ngang Qua / Sơn Tùng", "Em Của Ngày Hôm Qua / Sơn Tùng",
				"Mưa Chiều Miền Trung / Như Quỳnh", "Sầu Tím Thiệp Hồng / Như Quỳnh", "Bông Hồng Thủy Tinh / Bức Tường"),
				rows(list(all, R.id.layoutlistmusic)));
		assertEquals(Arrays.asList("Nối Vòng Tay Lớn / Trịnh Công Sơn", "Cơn Mưa Ngang Qua / Sơn Tùng",
				"Mưa Chiều Miền Trung / Như Quỳnh"), rows(list(home, R.id.layoutvideo)).subList(0, 3));
		assertEquals("Tình Khúc Trịnh / Trịnh Công Sơn", rows(list(home, R.id.layoutplaylist)).get(0));
	}

	@Test
	public void nhacvuiReloadsTheChosenCategoryAndSearchesByTheButton() throws Exception {
		startSites();
		Utils.kindWeb = "2";
		MainActivity home = homeAfterChoosing("pref_key_nhacvui_config", "kind_vietnam_nhacvui", "kind_rock_nhacvui");
		assertEquals(Arrays.asList("Yesterday / The Beatles", "Bông Hồng Thủy Tinh / Bức Tường"),
				rows(list(home, R.id.layoutmusic)));
		assertEquals(Arrays.asList("Bông Hồng Thủy Tinh / Bức Tường"), rows(list(home, R.id.layoutvideo)));
		assertEquals(Arrays.asList("Pop Rock / The Beatles", "Rock Việt / Bức Tường"), rows(list(home, R.id.layoutplaylist)));

		// A search replaces all three lists. A keyword that no playlist matches leaves the
		// playlist list empty.
		search(home, "mưa");
		assertEquals(Arrays.asList("Cơn Mưa Ngang Qua / Sơn Tùng", "Mưa Chiều Miền Trung / Như Quỳnh"),
				rows(list(home, R.id.layoutmusic)));
		assertEquals(Arrays.asList("Cơn Mưa Ngang Qua / Sơn Tùng", "Mưa Chiều Miền Trung / Như Quỳnh"),
				rows(list(home, R.id.layoutvideo)));
		assertEquals(Arrays.asList(), rows(list(home, R.id.layoutplaylist)));
	}

	@Test
	public void nhaccuatuiCategoryWithKeywordsSearchesItsVideosAndPlaylists() throws Exception {
		startSites();
		MainActivity home = homeAfterChoosing("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui", "kind_trutinh_nhaccuatui");
		assertEquals(4, rows(list(home, R.id.layoutmusic)).size());
		assertEquals(Arrays.asList("Mưa Chiều Miền Trung / Như Quỳnh"), rows(list(home, R.id.layoutvideo)));
		assertEquals(Arrays.asList("Trữ Tình Quê Hương / Như Quỳnh"), rows(list(home, R.id.layoutplaylist)));
	}

	@Test
	public void mp3zingSearchByEnterOnTheFullListThenByTheButtonOnHome() throws Exception {
		startSites();
		Utils.kindWeb = "1";
		Utils.kindMusic = "kind_vietnam_mp3zing";
		// songList opens the full list with one given song. Pressing Enter in its keyword box must
		// search, open home with the results and finish the list screen.
		MusicActivity all = songList(item("Hello", "Adele", "http://mp3.zing.vn/bai-hat/hello/S08.html"));
		EditText keyword = (EditText) all.findViewById(R.id.txtSearch);
		keyword.setText("Sơn Tùng");
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		MainActivity home = follow(all, MainActivity.class);
		settle();
		assertTrue(all.isFinishing());
		assertEquals(Arrays.asList("Cơn Mưa Ngang Qua / Sơn Tùng", "Em Của Ngày Hôm Qua / Sơn Tùng"),
				rows(list(home, R.id.layoutmusic)));
		assertEquals(Arrays.asList("Cơn Mưa Ngang Qua / Sơn Tùng"), rows(list(home, R.id.layoutvideo)));
		assertEquals(Arrays.asList("Nhạc Trẻ Hay / Sơn Tùng"), rows(list(home, R.id.layoutplaylist)));

		// A second search, this time from home, replaces the playlist rows with the match for the
		// new keyword.
		search(home, "Trịnh");
		settle();
		assertEquals(Arrays.asList("Tình Khúc Trịnh / Trịnh Công Sơn"), rows(list(home, R.id.layoutplaylist)));
	}

	@Test
	public void emptyKeywordAsksForOneAndUnknownKeywordFindsNothing() throws Exception {
		startSites();
		MainActivity home = emptyHome("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui").get();
		// Toasts shown while home loaded are cleared, so the next toast read is the search's own.
		ShadowToast.reset();
		search(home, "");
		assertEquals("Vui lòng nhập vào từ khóa!", toast());
		// An empty keyword must not start loading at all.
		assertFalse(loading());
		search(home, "khong co bai nao");
		assertEquals("Không tìm thấy kết quả!", toast());
	}

	@Test
	public void onlineLabelOfTheOfflineLibraryLoadsHome() throws Exception {
		startSites();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListAlbumActivity.class);
		// With checkBack false, the library's online label opens home and loads it instead of just
		// finishing.
		intent.putExtra("checkBack", false);
		ListAlbumActivity library = open(ListAlbumActivity.class, intent);
		library.findViewById(R.id.tvonline).performClick();
		MainActivity home = follow(library, MainActivity.class);
		settle();
		assertEquals(4, rows(list(home, R.id.layoutmusic)).size());
		assertEquals(2, rows(list(home, R.id.layoutplaylist)).size());
	}
}
