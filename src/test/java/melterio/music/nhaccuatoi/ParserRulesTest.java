/*
 * Feeds small hand-written HTML pages to the scraper methods of Utils and checks which entries
 * they keep and which they skip. serve wraps a body in an html page and answers every request with
 * it from a JDK HttpServer on a free local port. The server field lets stopServer shut the server
 * after each test. names reduces each parsed MusicData to "title / artist @ link", so one list
 * comparison checks all three fields.
 */
package melterio.music.nhaccuatoi;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules by which the scrapers pick and skip entries, on pages served from this machine. */
public class ParserRulesTest extends ScreenSupport {
	private HttpServer server;

	/** Serves the page at a local address and gives that address. */
	private String serve(String body) throws Exception {
		byte[] page = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		// Port 0 takes any free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The length is the byte count of the UTF-8 page, not its character count, since the
			// titles hold accented letters.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		// The handler sits at "/", which matches every path, so the "/page" part is never checked.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private static List<String> names(List<MusicData> list) {
		List<String> names = new ArrayList<String>();
		for (MusicData md : list)
			names.add(md.getTitle().trim() + " / " + md.getArtist().trim() + " @ " + md.getLink());
		return names;
	}

	@Test
	public void songLinksNeedAPlainIdAndASinger() throws Exception {
		String song = "http://www.nhaccuatui.com/bai-hat/";
		// Only the second link of the first row is kept. A link whose id holds a hyphen or an
		// underscore is skipped, and so is a row with no singer element.
		String url = serve("<ul>"
				+ "<li><a href=\"" + song + "bai-mot.Ab-1.html\">Sai</a><a href=\"" + song + "bai-mot.Ab1.html\">Một</a>"
				+ "<a class=\"singer\">Ca Sĩ</a></li>"
				+ "<li><a href=\"" + song + "bai-hai.Ab_2.html\">Hai</a><a class=\"singer\">Ca Sĩ</a></li>"
				+ "<li><a href=\"" + song + "bai-ba.Ab3.html\">Ba</a></li></ul>");
		assertEquals(List.of("Một / Ca Sĩ @ " + song + "bai-mot.Ab1.html"), names(Utils.getMusicNhaccuatui(url)));
	}

	@Test
	public void playlistsWithoutArtistAreDroppedButVideoSearchKeepsThem() throws Exception {
		// The four slots are the title, the path kind, the id number and the artist text.
		String row = "<li><h3>%s</h3><a href=\"http://www.nhaccuatui.com/%s/ten.Id%d.html\">x</a>"
				+ "<a title=\"Nghe playlist, mv do ca sĩ\">%s</a></li>";
		String url = serve("<ul>" + String.format(row, "Có", "playlist", 1, "Ca Sĩ") + String.format(row, "Không", "playlist", 2, "")
				+ String.format(row, "Clip", "video", 3, "") + "</ul>");
		// A playlist row with an empty artist is dropped. The video search keeps its row with an
		// empty artist, which is why two spaces follow the slash.
		assertEquals(List.of("Có / Ca Sĩ @ http://www.nhaccuatui.com/playlist/ten.Id1.html"),
				names(Utils.getPlaylistNhaccuatui(url)));
		assertEquals(List.of("Clip /  @ http://www.nhaccuatui.com/video/ten.Id3.html"), names(Utils.searchVideoNhaccuatui(url)));
	}

	@Test
	public void albumNamesSplitOnceIntoTitleAndArtistAndRelativeLinksGetTheSite() throws Exception {
		// Only the first entry is kept. A name with a second hyphen, as in K-Pop, is dropped, and
		// so is an id holding a hyphen. The relative href gets the site's address put in front of
		// it.
		String url = serve("<div class=\"album-info\"><a href=\"/album/ten/ZA1.html\">Album - Ca Sĩ</a></div>"
				+ "<div class=\"album-info\"><a href=\"/album/ten/ZA2.html\">K-Pop - Ca Sĩ</a></div>"
				+ "<div class=\"album-info\"><a href=\"/album/ten/ZA-3.html\">Khác - Ca Sĩ</a></div>");
		assertEquals(List.of("Album / Ca Sĩ @ http://mp3.zing.vn/album/ten/ZA1.html"), names(Utils.getPlaylistMp3zing(url)));
	}

	@Test
	public void configAndCategoryLinksComeFromTheAssets() {
		// A fresh app reads "0" as its load setting.
		assertEquals("0", Utils.getKindofLoad(RuntimeEnvironment.getApplication()));
		assertEquals("Như Quỳnh", Utils.getLinkKindofMusic("nhaccuatui", "kind_trutinh_nhaccuatui", "video",
				RuntimeEnvironment.getApplication()));
		// An unknown category key gives an empty string, not null.
		assertEquals("", Utils.getLinkKindofMusic("nhaccuatui", "kind_khong_co", "music", RuntimeEnvironment.getApplication()));
		// only lower-case accented letters are in the table
		assertEquals("Nhu Quynh dem mua", Utils.ConvertUnsign("Như Quỳnh đêm mưa"));
	}
}
