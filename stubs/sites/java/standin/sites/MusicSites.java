package standin.sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the music sites the app scrapes, which can't be reached here: www.nhaccuatui.com,
 * mp3.zing.vn, hcm.nhac.vui.vn and hcm.m.nhac.vui.vn. One HTTP server on 127.0.0.1 that the JVM
 * reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so the app keeps its own URLs. It
 * answers by host and path with pages built from the catalogue in catalogue.tsv, each in the shape
 * that the app's parser for it reads, the XML and redirect endpoints, and the media bytes.
 */
public class MusicSites {

	/** A song, video or playlist of the catalogue. */
	public static class Item {
		final String kind, id, title, artist, text;
		final List<String> categories;
		final List<Item> tracks = new ArrayList<Item>();

		Item(String[] f) {
			kind = f[0];
			id = f[1];
			title = f[2];
			artist = f[3];
			categories = Arrays.asList(f[4].split(" "));
			text = f.length > 5 ? f[5] : "";
		}

		String slug() {
			return MusicSites.slug(title);
		}
	}

	private static final String NCT = "http://www.nhaccuatui.com";
	private static final String ZING = "http://mp3.zing.vn";
	private static final String VUI = "http://hcm.nhac.vui.vn";

	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final HttpServer server;

	private MusicSites() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				MusicSites.class.getResourceAsStream("/catalogue.tsv"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			Item item = new Item(line.split("\t"));
			items.put(item.id, item);
			if (item.kind.equals("playlist")) {
				for (String track : item.text.split(" "))
					item.tracks.add(items.get(track));
			}
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	/** Starts the sites and points the JVM's HTTP proxy at them. */
	public static MusicSites start() throws IOException {
		MusicSites sites = new MusicSites();
		sites.server.start();
		// These JVM-wide proxy properties send every plain-HTTP connection here instead of to the
		// real hosts, whatever host the URL names; stop clears them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sites.server.getAddress().getPort()));
		return sites;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The bytes every host serves for the media file of the item with this id. */
	public static byte[] media(String id) {
		// The media served are not real audio or video: each is 24 KiB of the id plus a space,
		// repeated, so "S01" gives a 4-byte unit cycled 6144 times.
		byte[] unit = (id + " ").getBytes(StandardCharsets.US_ASCII);
		byte[] data = new byte[24 * 1024];
		for (int i = 0; i < data.length; i++)
			data[i] = unit[i % unit.length];
		return data;
	}

	// ---- the exchange

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		// Unlike the real sites, one server answers for all four hosts, telling them apart by the
		// absolute URI of a proxy request or else by the Host header.
		String host = uri.getHost() != null ? uri.getHost()
				: ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = uri.getRawPath();
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
			}
		}
		byte[] body;
		String type = "text/html; charset=utf-8";
		int status = 200;
		// Media are served for any catalogued id whatever follows it before .mp3 or .mp4, such as
		// the title the download.php redirect appends.
		Matcher media = Pattern.compile("^/media/([A-Z]\\d+)[^/]*\\.(mp3|mp4)$").matcher(path);
		if (media.matches() && items.containsKey(media.group(1))) {
			body = media(media.group(1));
			type = media.group(2).equals("mp3") ? "audio/mpeg" : "video/mp4";
		} else {
			String location = redirect(host, path, query);
			String page = location == null ? page(host, path, query) : null;
			if (location != null) {
				ex.getResponseHeaders().set("Location", location);
				status = 302;
				body = new byte[0];
			} else if (page == null) {
				status = 404;
				body = "<html><body>Không tìm thấy trang</body></html>".getBytes(StandardCharsets.UTF_8);
			} else {
				if (page.startsWith("<?xml"))
					type = "text/xml; charset=utf-8";
				body = page.getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String redirect(String host, String path, Map<String, String> query) {
		Item item = items.get(query.get("id"));
		if (host.equals("hcm.m.nhac.vui.vn") && path.equals("/download.php") && item != null)
			return VUI + "/media/" + item.id + " " + unsign(item.title)
					+ ext(item) + "?download=true";
		Matcher m = Pattern.compile("^/xml/load-song/([A-Z]\\d+)$").matcher(path);
		if (host.equals("mp3.zing.vn") && m.matches() && items.containsKey(m.group(1)))
			return ZING + "/media/" + m.group(1) + ".mp3";
		return null;
	}

	private String page(String host, String path, Map<String, String> query) {
		if (host.equals("www.nhaccuatui.com"))
			return nhaccuatui(path, query);
		if (host.equals("mp3.zing.vn"))
			return mp3zing(path, query);
		if (host.equals("hcm.nhac.vui.vn"))
			return nhacvui(path, query);
		return null;
	}

	// ---- www.nhaccuatui.com

	private String nhaccuatui(String path, Map<String, String> q) {
		String[] category = category(path);
		if (category != null)
			return html(nctList(category[1], inCategory(category[1], category[0]), false));
		if (path.equals("/tim-kiem/bai-hat"))
			return html(nctList("song", search("song", q.get("q")), true));
		if (path.equals("/tim-kiem/mv"))
			return html(nctList("video", search("video", q.get("q")), true));
		if (path.equals("/tim-kiem/playlist"))
			return html(nctList("playlist", search("playlist", q.get("q")), true));
		if (path.equals("/flash/xml")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><tracklist>");
			for (String key : new String[] { "key1", "key2", "key3" }) {
				Item item = items.get(q.get(key));
				if (item != null)
					for (Item track : item.kind.equals("playlist") ? item.tracks : Arrays.asList(item))
						xml.append("<track><title>").append(esc(track.title)).append("</title><creator>")
								.append(esc(track.artist)).append("</creator><location>")
								.append(NCT + "/media/" + track.id + ext(track))
								.append("</location></track>");
			}
			return xml.append("</tracklist>").toString();
		}
		Matcher m = Pattern.compile("^/(bai-hat|video|playlist)/[a-z0-9-]+\\.([A-Z]\\d+)\\.html$").matcher(path);
		Item item = m.matches() ? items.get(m.group(2)) : null;
		if (item == null || !item.kind.equals(nctKind(m.group(1))))
			return null;
		StringBuilder body = new StringBuilder("<h1>" + esc(item.title) + "</h1>");
		String config = "<script>NCTPlayer.peConfig(\"" + item.kind + "\", \"" + item.id + "\", true);</script>";
		if (item.kind.equals("video"))
			body.append("<div id=\"flashPlayer\">").append(config).append("</div>");
		else
			body.append("<div class=\"player\">").append(config).append("</div>");
		if (item.kind.equals("song"))
			body.append("<div id=\"divLyric\">")
					.append(item.text.isEmpty() ? "<a id=\"btnShowEditLyric\" href=\"#\">Thêm lời</a>" : item.text)
					.append("</div>");
		body.append(nctList(item.kind, related(item), false));
		return html(body.toString());
	}

	private static String nctKind(String section) {
		return section.equals("bai-hat") ? "song" : section;
	}

	private String nctList(String kind, List<Item> list, boolean search) {
		StringBuilder s = new StringBuilder();
		for (Item i : list) {
			String artist = "<a href=\"" + NCT + "/nghe-si/" + slug(i.artist) + ".html\"";
			String byArtist = artist + " title=\"Nghe playlist, mv do ca sĩ " + esc(i.artist) + " trình bày\">"
					+ esc(i.artist) + "</a>";
			String singer = artist + " class=\"singer\">" + esc(i.artist) + "</a>";
			if (kind.equals("song"))
				s.append("<li><a href=\"" + NCT + "/bai-hat/" + i.slug() + "." + i.id + ".html\" title=\""
						+ esc(i.title) + "\">" + esc(i.title) + "</a> " + singer + "</li>");
			else if (kind.equals("video") && search)
				s.append("<li><h3><a href=\"" + NCT + "/video/" + i.slug() + "." + i.id + ".html\">"
						+ esc(i.title) + "</a></h3>" + byArtist + "</li>");
			else if (kind.equals("video"))
				s.append("<div class=\"colMV item\"><a href=\"" + NCT + "/video/" + i.slug() + "." + i.id
						+ ".html\" title=\"" + esc(i.title) + "\"><img src=\"/img/" + i.id + ".jpg\"></a><h4>"
						+ esc(i.title) + "</h4>" + singer + "</div>");
			else
				s.append("<li><a href=\"" + NCT + "/playlist/" + i.slug() + "." + i.id + ".html\" title=\""
						+ esc(i.title) + "\"><img src=\"/img/" + i.id + ".jpg\"></a><h3>" + esc(i.title)
						+ "</h3>" + byArtist + "</li>");
		}
		return kind.equals("video") && !search ? s.toString() : "<ul class=\"list\">" + s + "</ul>";
	}

	// ---- mp3.zing.vn

	private String mp3zing(String path, Map<String, String> q) {
		String[] category = category(path);
		if (category != null) {
			StringBuilder s = new StringBuilder();
			for (Item i : inCategory(category[1], category[0])) {
				if (i.kind.equals("song"))
					s.append("<div class=\"rowNor\">" + zingLink(i) + " - " + zingArtist(i) + "</div>");
				else if (i.kind.equals("video"))
					s.append("<div class=\"content-item\"><a href=\"" + zingPath(i) + "\"><img src=\"/img/" + i.id
							+ ".jpg\"></a><h3>" + esc(i.title) + "</h3><a class=\"_strCut\" href=\""
							+ zingArtistSearch(i) + "\">" + esc(i.artist) + "</a></div>");
				else
					s.append("<div class=\"album-info\"><a href=\"" + zingPath(i) + "\">" + esc(i.title) + " - "
							+ esc(i.artist) + "</a></div>");
			}
			return html(s.toString());
		}
		if (path.equals("/tim-kiem/bai-hat.html")) {
			StringBuilder s = new StringBuilder();
			for (Item song : search("song", q.get("q")))
				s.append("<div class=\"content-item\">" + zingLink(song) + " " + zingArtist(song) + "</div>");
			return html(s.toString());
		}
		if (path.equals("/tim-kiem/playlist.html"))
			return html(zingAlbumItems(search("playlist", q.get("q"))));
		if (path.equals("/tim-kiem/video.html"))
			return html(zingVideoItems(search("video", q.get("q"))));
		Matcher xml = Pattern.compile("^/xml/(song|video|album)/([A-Z]\\d+)$").matcher(path);
		if (xml.matches() && items.containsKey(xml.group(2))) {
			Item item = items.get(xml.group(2));
			StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><data>");
			if (item.kind.equals("video"))
				s.append("<item><title>" + esc(item.title) + "</title><f480>" + ZING + "/media/" + item.id
						+ ".mp4</f480></item>");
			for (Item track : item.kind.equals("playlist") ? item.tracks
					: item.kind.equals("song") ? Arrays.asList(item) : new ArrayList<Item>())
				s.append("<item><title>" + esc(track.title) + "</title><performer>" + esc(track.artist)
						+ "</performer><source>" + ZING
						+ (item.kind.equals("playlist") ? "/xml/load-song/" + track.id : "/media/" + track.id + ".mp3")
						+ "</source><hq></hq></item>");
			return s.append("</data>").toString();
		}
		Matcher m = Pattern.compile("^/(bai-hat|video-clip|album)/[a-z0-9-]+/([A-Z]\\d+)\\.html$").matcher(path);
		Item item = m.matches() ? items.get(m.group(2)) : null;
		if (item == null || !zingPath(item).equals(path))
			return null;
		String xmlKind = item.kind.equals("playlist") ? "album" : item.kind;
		StringBuilder body = new StringBuilder("<h1>" + esc(item.title) + "</h1><object><param name=\"flashvars\" value=\"xmlURL="
				+ ZING + "/xml/" + xmlKind + "/" + item.id + "&amp;skin=default\"></object>");
		if (!item.kind.equals("playlist") && !item.text.isEmpty())
			body.append("<p class=\"_lyricContent\">" + item.text + "</p>");
		if (item.kind.equals("video"))
			body.append(zingVideoItems(related(item)));
		if (item.kind.equals("playlist"))
			body.append(zingAlbumItems(related(item)));
		return html(body.toString());
	}

	private static String zingPath(Item i) {
		String section = i.kind.equals("song") ? "bai-hat" : i.kind.equals("video") ? "video-clip" : "album";
		return "/" + section + "/" + i.slug() + "/" + i.id + ".html";
	}

	private static String zingLink(Item i) {
		return "<a href=\"" + zingPath(i) + "\" title=\"" + esc(i.title) + "\">" + esc(i.title) + "</a>";
	}

	private static String zingArtistSearch(Item i) {
		return "/tim-kiem/bai-hat.html?q=" + unsign(i.artist).replace(" ", "+") + "&amp;t=artist";
	}

	private static String zingArtist(Item i) {
		return "<a href=\"" + zingArtistSearch(i) + "\">" + esc(i.artist) + "</a>";
	}

	private static String zingVideoItems(List<Item> videos) {
		StringBuilder s = new StringBuilder();
		for (Item i : videos)
			s.append("<div class=\"video-item\"><a href=\"" + zingPath(i) + "\"><img src=\"/img/" + i.id
					+ ".jpg\"></a><h3>" + esc(i.title) + "</h3>" + zingArtist(i) + "</div>");
		return s.toString();
	}

	private static String zingAlbumItems(List<Item> albums) {
		StringBuilder s = new StringBuilder();
		for (Item i : albums)
			s.append("<div class=\"content-item\"><h3>" + zingLink(i) + "</h3>" + zingArtist(i) + "</div>");
		return s.toString();
	}

	// ---- hcm.nhac.vui.vn

	private String nhacvui(String path, Map<String, String> q) {
		String[] category = category(path);
		if (category != null)
			return html(vuiList(category[1], inCategory(category[1], category[0])));
		Matcher search = Pattern.compile("^/tim-nhac/([^/]+)$").matcher(path);
		if (search.matches()) {
			String type = q.get("type") == null ? "" : q.get("type");
			String keyword = decode(search.group(1));
			StringBuilder s = new StringBuilder();
			if (type.equals("6"))
				for (Item i : search("song", keyword))
					s.append("<div class=\"listNhacItem-big\"><a class=\"link14-b-cyan\" href=\"" + vuiPath(i)
							+ "\" title=\"" + esc(i.title) + "\">" + esc(i.title) + "</a> <a class=\"link12-cyan\" href=\""
							+ vuiArtistPath(i) + "\">" + esc(i.artist) + "</a></div>");
			else if (type.equals("7"))
				for (Item i : search("video", keyword))
					s.append("<div class=\"videoItem\"><a class=\"videoItem-img\" href=\"" + vuiPath(i) + "\" title=\""
							+ esc(i.title) + "\"><img src=\"/img/" + i.id + ".jpg\"></a>" + vuiArtist(i) + "</div>");
			else if (type.equals("3")) {
				s.append("<div class=\"albumGroup\">");
				for (Item i : search("playlist", keyword))
					s.append("<div class=\"albumItem\"><a class=\"albumItem-img\" href=\"" + vuiPath(i) + "\" title=\""
							+ esc(i.title) + "\"><img src=\"/img/" + i.id + ".jpg\"></a>" + vuiArtist(i) + "</div>");
				s.append("</div>");
			}
			return html(s.toString());
		}
		Matcher m = Pattern.compile("^/[a-z0-9-]+-(m|clip|a)([A-Z]\\d+)\\.html$").matcher(path);
		Item item = m.matches() ? items.get(m.group(2)) : null;
		if (item == null || !vuiPath(item).equals(path))
			return null;
		StringBuilder body = new StringBuilder("<h1>" + esc(item.title) + "</h1>");
		if (item.kind.equals("song")) {
			body.append("<a href=\"/download.php?id=" + item.id + "\">Tải về</a>");
			if (!item.text.isEmpty())
				body.append("<div class=\"melterio-loibaihat-cnt\">" + item.text + "</div>");
		} else if (item.kind.equals("video")) {
			body.append("<script>var player = 'file=clip&id=" + item.id + "';</script>");
		} else {
			body.append("<div class=\"playListAlbum\">");
			for (Item t : item.tracks)
				body.append("<div class=\"playListAlbum-item\"><span class=\"plst-baihat\">" + esc(t.title)
						+ "</span> <span class=\"plst-casi\">" + esc(t.artist)
						+ "</span> <a href=\"/download.php?id=" + t.id + "\">Tải</a></div>");
			body.append("</div>");
		}
		body.append(vuiList(item.kind, related(item)));
		return html(body.toString());
	}

	private static String vuiPath(Item i) {
		String mark = i.kind.equals("song") ? "m" : i.kind.equals("video") ? "clip" : "a";
		return "/" + i.slug() + "-" + mark + i.id + ".html";
	}

	private static String vuiArtistPath(Item i) {
		return "/nghe-si/" + slug(i.artist) + "-p1.html";
	}

	private static String vuiArtist(Item i) {
		return "<a class=\"linkCasi\" href=\"" + vuiArtistPath(i) + "\" title=\"" + esc(i.artist) + "\">"
				+ esc(i.artist) + "</a>";
	}

	private static String vuiList(String kind, List<Item> list) {
		StringBuilder s = new StringBuilder();
		for (Item i : list) {
			String row = "<a class=\"listNhac-title\" href=\"" + vuiPath(i) + "\" title=\"" + esc(i.title) + "\">"
					+ esc(i.title) + "</a> " + vuiArtist(i);
			if (kind.equals("song"))
				s.append("<span class=\"listNhacGroup\">" + row + "</span>");
			else if (kind.equals("video"))
				s.append("<div class=\"videoItem\">" + row + "</div>");
			else
				s.append("<span class=\"albumItem\">" + row + "</span>");
		}
		if (kind.equals("song"))
			return "<div class=\"centerBox-content\">" + s + "</div>";
		if (kind.equals("playlist"))
			return "<div class=\"albumGroup\">" + s + "</div>";
		return s.toString();
	}

	// ---- the catalogue

	/** For /the-loai/<category>/<bai-hat|video|playlist>.html: the category and the kind. */
	private static String[] category(String path) {
		Matcher m = Pattern.compile("^/the-loai/([a-z]+)/(bai-hat|video|playlist)\\.html$").matcher(path);
		return m.matches() ? new String[] { m.group(1), nctKind(m.group(2)) } : null;
	}

	private List<Item> inCategory(String kind, String category) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items.values())
			if (i.kind.equals(kind) && i.categories.contains(category))
				list.add(i);
		return list;
	}

	/** Items whose title or artist holds the keyword, accents and case aside. */
	private List<Item> search(String kind, String keyword) {
		List<Item> list = new ArrayList<Item>();
		String k = unsign(keyword == null ? "" : keyword).trim();
		for (Item i : items.values())
			if (i.kind.equals(kind) && !k.isEmpty() && unsign(i.title + " " + i.artist).contains(k))
				list.add(i);
		return list;
	}

	/** Other items of the same kind that share a category with this one. */
	private List<Item> related(Item item) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items.values())
			if (i != item && i.kind.equals(item.kind) && i.categories.stream().anyMatch(item.categories::contains))
				list.add(i);
		return list;
	}

	// ---- text

	private static String ext(Item i) {
		return i.kind.equals("video") ? ".mp4" : ".mp3";
	}

	private static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	static String unsign(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('đ', 'd')
				.replace('Đ', 'D').toLowerCase();
	}

	static String slug(String s) {
		return unsign(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
