package melterio.music.nhaccuatoi.support;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

import melterio.music.nhaccuatoi.data.MusicData;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {
	/**
	 * Shared, mutable holder; nothing in this class reads or writes it.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Base addresses of the three sites; the scraping methods below write the same prefixes as
	 * literals instead of reading these fields.
	 */
	public static String nhaccuatui = "http://www.nhaccuatui.com";
	public static String mp3zing = "http://mp3.zing.vn";
	public static String nhacvui = "http://hcm.nhac.vui.vn";
	/**
	 * Mutable process-wide defaults: a site selector and a key for a kind of listing.
	 */
	public static String kindWeb = "0";
	public static String kindMusic = "kind_baihatmoi_nhaccuatui";	
	/**
	 * Evaluated once at class load from external storage and ending in a separator, so a file name
	 * can be appended directly; ListFolder scans this folder.
	 */
	public static String pathdownload = Environment.getExternalStorageDirectory() + File.separator + "Music" + File.separator + "Nghe Nhac"+File.separator;
	/**
	 * Shared counter; nothing in this class changes it.
	 */
	public static int idDownload = 0;
	
	/**
	 * Returns the text after the first '=' on the first line of the "Config" asset, for example
	 * "load=abc" gives "abc" and "a=b=c" gives "b". An empty asset gives a null line and an
	 * IOException is printed; both return "".
	 */
	public static String getKindofLoad(Context context){
	    AssetManager am = context.getAssets(); 
		try {
			InputStream is = am.open("Config");
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader bufferReader = new BufferedReader(inputStreamReader);
			String line = bufferReader.readLine();
			bufferReader.close();
			inputStreamReader.close();
			is.close();
			if (line != null)
				return line.split("=")[1];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Looks up a setting in the asset "<web>.xml". It returns the text of the first element tagged
	 * kind inside the first <item> whose name attribute equals setting, or "" when no item matches
	 * or the asset cannot be read.
	 */
	public static String getLinkKindofMusic(String web, String setting, String kind, Context context) {
		AssetManager am = context.getAssets();
		Document doc;
		try {
			InputStream is = am.open(web + ".xml");
			// The document is parsed with Jsoup's HTML parser. The base URI only resolves relative
			// links, and text() below does not use it.
			doc = Jsoup.parse(is, "UTF-8", "http://example.com/");
			is.close();
			Elements listItem = doc.getElementsByTag("item");
			Element datatmp;
			Iterator<Element> iterator = listItem.iterator();
			while (iterator.hasNext()) {
				datatmp = iterator.next();
				if (datatmp.attr("name").equals(setting)) {
					return datatmp.getElementsByTag(kind).first().text();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Scrapes song entries from a listing page of the nhaccuatui site. Each <li> whose markup
	 * holds a song path and a singer class yields at most one item, built from its first anchor
	 * that passes the id-shaped URL check. An exception from the network or a missing element ends
	 * the scan, and the items found so far are returned.
	 */
	public static ArrayList<MusicData> getMusicNhaccuatui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Document doc;
		try {
			// Each fetch sends a fixed desktop user agent and referrer and waits up to 30 000 ms.
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("li");
			for (Element datatmp : listItem) {
				// Both tests run on the full inner markup, so the matching elements may sit at any
				// depth inside the <li>.
				if (datatmp.html().contains("www.nhaccuatui.com/bai-hat/")
						&& datatmp.html().contains("class=\"singer\"")) {
					Elements list = datatmp.getElementsByTag("a");
					String artist;
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("www.nhaccuatui.com/bai-hat/")) {
							// The href is split on '/' and the last segment on '.'. The segment
							// must have exactly three parts, and the middle part must not contain
							// '-', ' ' or '_'. For example "x/bai-hat/some-song.AB12cd.html" gives
							// "some-song", "AB12cd", "html" and passes, while "some-song.html" has
							// two parts and is rejected.
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 3 && !strl[1].contains("-") && !strl[1].contains(" ") && !strl[1].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s != null) {
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(s.text());
						md.setLink(s.attr("href"));
						// Because the block passed the class="singer" text test, first() normally
						// finds an element here.
						artist = datatmp.getElementsByClass("singer").first()
								.text();
						md.setArtist(artist);				
						listmd.add(md);						
					}
				}
			}
			// The normal path returns inside the try. The return after the catch hands back
			// whatever was added before an exception.
			return listmd;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Same scheme as getMusicNhaccuatui, but it scans <div> blocks whose class attribute contains
	 * "colMV " followed by a space, and it uses video URLs.
	 */
	public static ArrayList<MusicData> getVideoNhaccuatui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("colMV ")
						&& datatmp.html().contains("www.nhaccuatui.com/video/")
						&& datatmp.html().contains("class=\"singer\"")) {
					String link, artist, title;
					Elements list = datatmp.getElementsByTag("a");
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("www.nhaccuatui.com/video/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							// The same three-part URL rule as for songs: name, id without '-', ' '
							// or '_', and extension.
							if (strl.length == 3 && !strl[1].contains("-") && !strl[1].contains(" ") && !strl[1].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						link = s.attr("href");
						// The title comes from the first <h4> text when the block has one,
						// otherwise from the anchor's title attribute.
						if (datatmp.getElementsByTag("h4").first() == null)
							title = s.attr("title");
						else
							title = datatmp.getElementsByTag("h4").first()
									.text();
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						md.setLink(link);
						artist = datatmp.getElementsByClass("singer").first()
								.text();
						md.setArtist(artist);				
						listmd.add(md);	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads search results for videos: <li> blocks that contain an <h3>, a video URL and the
	 * phrase "playlist, mv do ca" in their markup.
	 */
	public static ArrayList<MusicData> searchVideoNhaccuatui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("li");
			for (Element datatmp : listItem) {
				if (datatmp.html().contains("<h3>")
						&& datatmp.html().contains("www.nhaccuatui.com/video/")
						&& datatmp.html().contains("playlist, mv do ca")) {
					String link, title = "";
					list = datatmp.getElementsByTag("a");
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("www.nhaccuatui.com/video/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 3 && !strl[1].contains("-") && !strl[1].contains(" ") && !strl[1].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						link = s.attr("href");
						if (datatmp.getElementsByTag("h3").first() == null)
							title = s.attr("title");
						else
							title = datatmp.getElementsByTag("h3").first()
									.text();
						// The artist is the text of the first anchor whose title attribute holds
						// that phrase. It stays "" when none does, and the item is still added.
						String artist = "";
						Iterator<Element> iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.attr("title").contains("playlist, mv do ca")) {
								artist = a.text();
								break;
							}
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						md.setLink(link);
						md.setArtist(artist);				
						listmd.add(md);	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads playlists from <li> blocks. The title comes from the first <h3>, or else the anchor
	 * title, and the artist comes from the phrase-marked anchor as in searchVideoNhaccuatui.
	 */
	public static ArrayList<MusicData> getPlaylistNhaccuatui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("li");
			for (Element datatmp : listItem) {
				if (datatmp.html().contains("www.nhaccuatui.com/playlist/")
						&& datatmp.html().contains("playlist, mv do ca")) {
					String link, title, artist = "";
					list = datatmp.getElementsByTag("a");
					Element s= null;
					for (Element a : list) {
						if (a.attr("href").contains("www.nhaccuatui.com/playlist/")){
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 3 && !strl[1].contains("-") && !strl[1].contains(" ") && !strl[1].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						link = s.attr("href");
						if (datatmp.getElementsByTag("h3").first() == null)
							title = s.attr("title");
						else
							title = datatmp.getElementsByTag("h3").first()
									.text();
						Iterator<Element> iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.attr("title").contains("playlist, mv do ca")) {
								artist = a.text();
								break;
							}
						}
						// Unlike the video search, a playlist with no artist anchor is left out of
						// the result.
						if (!artist.equals("")) {
							MusicData md = new MusicData();
							md.setLinkParent(linkparent);
							md.setTitle(title);
							md.setLink(link);
							md.setArtist(artist);				
							listmd.add(md);		
						}					
					}	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Scrapes songs from a listing page of the mp3zing site: <div> blocks whose class contains
	 * "rowNor" and whose markup holds a song path and an artist query link.
	 */
	public static ArrayList<MusicData> getMusicMp3zing(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("rowNor")
						&& datatmp.html().contains("/bai-hat/")
						&& datatmp.html().contains("t=artist")) {
					String artist = "";
					list = datatmp.getElementsByTag("a");
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("/bai-hat/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							// Here the last path segment must split into exactly two parts, and
							// the first part must have no '-', ' ' or '_'. For example
							// "/bai-hat/Some-Song/AB12CD.html" ends in "AB12CD.html" and passes,
							// while "/bai-hat/some-song.html" fails on the hyphen.
							if (strl.length == 2 && !strl[0].contains("-") && !strl[0].contains(" ") && !strl[0].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						Iterator<Element> iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							// The first anchor whose href carries "t=artist" supplies the artist;
							// otherwise it stays "".
							if (a.attr("href").contains("t=artist")) {
								artist = a.text();
								break;
							}
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(s.text());
						if (s.attr("href").contains("http://")) {
							md.setLink(s.attr("href"));
						} else {
							md.setLink("http://mp3.zing.vn" + s.attr("href"));
						}
						md.setArtist(artist);				
						listmd.add(md);		
					}									
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Same logic as getMusicMp3zing, applied to search-result blocks whose class contains
	 * "content-item".
	 */
	public static ArrayList<MusicData> searchMusicMp3zing(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("content-item")
						&& datatmp.html().contains("/bai-hat/")
						&& datatmp.html().contains("t=artist")) {
					String artist = "";
					list = datatmp.getElementsByTag("a");
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("/bai-hat/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 2 && !strl[0].contains("-") && !strl[0].contains(" ") && !strl[0].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						Iterator<Element> iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.attr("href").contains("t=artist")) {
								artist = a.text();
								break;
							}
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(s.text());
						if (s.attr("href").contains("http://")) {
							md.setLink(s.attr("href"));
						} else {
							md.setLink("http://mp3.zing.vn" + s.attr("href"));
						}
						md.setArtist(artist);				
						listmd.add(md);		
					}	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads video entries of the mp3zing site from "content-item" blocks that hold a
	 * "/video-clip/" link and an element of class "_strCut". The artist is that element's text.
	 */
	public static ArrayList<MusicData> getVideoMp3zing(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("content-item")
						&& datatmp.html().contains("/video-clip/")
						&& datatmp.html().contains("class=\"_strCut\"")) {
					String artist = "", title = "";
					list = datatmp.getElementsByTag("a");
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("/video-clip/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 2 && !strl[0].contains("-") && !strl[0].contains(" ") && !strl[0].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						Element art = datatmp.getElementsByClass("_strCut")
								.first();
						artist = art.text();

						// getElementsByTag returns a list and never null, so the title is the
						// combined text of every <h3> in the block, joined by spaces, or "" when
						// there are none.
						if (datatmp.getElementsByTag("h3") != null) {
							title = datatmp.getElementsByTag("h3").text();
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						if (s.attr("href").contains("http://")) {
							md.setLink(s.attr("href"));
						} else {
							md.setLink("http://mp3.zing.vn" + s.attr("href"));
						}
						md.setArtist(artist);				
						listmd.add(md);	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads video search results from "video-item" blocks. The anchor list is walked twice: first
	 * for the id-shaped clip link, then again from the start for the artist anchor.
	 */
	public static ArrayList<MusicData> searchVideoMp3zing(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("video-item")
						&& datatmp.html().contains("/video-clip/")
						&& datatmp.html().contains("<h3>")) {
					String artist = "", title = "";
					list = datatmp.getElementsByTag("a");
					Element s = null;
					Iterator<Element> iterator = list.iterator();
					while (iterator.hasNext()) {
						Element a = iterator.next();
						if (a.attr("href").contains("/video-clip/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 2 && !strl[0].contains("-") && !strl[0].contains(" ") && !strl[0].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						if (datatmp.getElementsByTag("h3") != null) {
							title = datatmp.getElementsByTag("h3").text();
						}
						// A fresh iterator is needed because the first loop stopped partway
						// through the list.
						iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.attr("href").contains("t=artist")) {
								artist = a.text();
								break;
							}
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						if (s.attr("href").contains("http://")) {
							md.setLink(s.attr("href"));
						} else {
							md.setLink("http://mp3.zing.vn" + s.attr("href"));
						}
						md.setArtist(artist);				
						listmd.add(md);	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads album entries from "album-info" blocks. Title and artist both come from the chosen
	 * anchor's text, split on '-'.
	 */
	public static ArrayList<MusicData> getPlaylistMp3zing(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("album-info")
						&& datatmp.html().contains("/album/")) {
					list = datatmp.getElementsByTag("a");
					Element s = null;
					for (Element a : list) {
						if (a.attr("href").contains("/album/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 2 && !strl[0].contains("-") && !strl[0].contains(" ") && !strl[0].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						String[] tmp = s.text().split("-");
						// Only texts with exactly one hyphen are kept, and the parts are not
						// trimmed. "Album - Singer" gives "Album " and " Singer", while "A-B - C"
						// gives three parts and is skipped.
						if (tmp.length == 2) {
							MusicData md = new MusicData();
							md.setLinkParent(linkparent);
							md.setTitle(tmp[0]);			
							if (s.attr("href").contains("http://")) {
								md.setLink(s.attr("href"));
							} else {
								md.setLink("http://mp3.zing.vn" + s.attr("href"));
							}
							md.setArtist(tmp[1]);				
							listmd.add(md);	
						}						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads album search results from "content-item" blocks that hold an "/album/" link and an
	 * artist link. The title comes from the <h3> text and the artist from the first "t=artist"
	 * anchor.
	 */
	public static ArrayList<MusicData> searchPlaylistMp3zing(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("content-item")
						&& datatmp.html().contains("/album/")
						&& datatmp.html().contains("t=artist")) {
					String artist = "", title = "";
					list = datatmp.getElementsByTag("a");
					Element s = null;

					Iterator<Element> iterator = list.iterator();
					while (iterator.hasNext()) {
						Element a = iterator.next();
						if (a.attr("href").contains("/album/")) {
							String[] listi = a.attr("href").split("\\/");
							String[] strl = listi[listi.length - 1].split("\\.");
							if (strl.length == 2 && !strl[0].contains("-") && !strl[0].contains(" ") && !strl[0].contains("_")){
								s = a;
								break;
							}						
						}
					}
					if (s!=null) {
						if (datatmp.getElementsByTag("h3") != null) {
							title = datatmp.getElementsByTag("h3").text();
						}
						iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.attr("href").contains("t=artist")) {
								artist = a.text();
								break;
							}
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						if (s.attr("href").contains("http://")) {
							md.setLink(s.attr("href"));
						} else {
							md.setLink("http://mp3.zing.vn" + s.attr("href"));
						}
						md.setArtist(artist);				
						listmd.add(md);	
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Scrapes songs of the nhacvui site. Inside each "centerBox-content" <div>, every <span> with
	 * class "listNhacGroup" gives one item: link and title from its first "listNhac-title"
	 * element, and artist from the title attribute of its first "linkCasi" element.
	 */
	public static ArrayList<MusicData> getMusicNhacvui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		String title, artist, link;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("centerBox-content")) {
					list = datatmp.getElementsByTag("span");
					for (Element data : list) {
						if (data.className().contains("listNhacGroup")) {
							Element atitle = data
									.getElementsByClass("listNhac-title")
									.first();
							if (atitle.attr("href").contains("http://")) {
								link = atitle.attr("href");
							} else {
								link = "http://hcm.nhac.vui.vn"
										+ atitle.attr("href");
							}
							title = atitle.attr("title");
							artist = data.getElementsByClass("linkCasi").first()
									.attr("title");
							if (link != "") {
								MusicData md = new MusicData();
								md.setLinkParent(linkparent);
								md.setTitle(title);
								md.setLink(link);
								md.setArtist(artist);
								listmd.add(md);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads song search results from "listNhacItem-big" blocks. Link and title come from the first
	 * anchor of class "link14-b-cyan", and the artist from the first "link12-cyan" anchor whose
	 * href contains "-p".
	 */
	public static ArrayList<MusicData> searchMusicNhacvui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Elements list;
		Document doc;
		String title, artist, link;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByTag("div");
			for (Element datatmp : listItem) {
				if (datatmp.className().contains("listNhacItem-big")
						&& datatmp.html().contains("class=\"link14-b-cyan\"")) {
					// These values are reset for each block, so one result's values never carry
					// into the next.
					link = "";
					artist = "";
					title = "";
					list = datatmp.getElementsByTag("a");
					Iterator<Element> iterator = list.iterator();
					while (iterator.hasNext()) {
						Element a = iterator.next();
						if (a.className().contains("link14-b-cyan")) {
							if (a.attr("href").contains("http://")) {
								link = a.attr("href");
							} else {
								link = "http://hcm.nhac.vui.vn"
										+ a.attr("href");
							}
							title = a.attr("title");
							break;
						}
					}
					if (link != "") {
						iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.className().contains("link12-cyan")
									&& a.attr("href").contains("-p")) {
								artist = a.text();
								break;
							}
						}
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						md.setLink(link);
						md.setArtist(artist);
						listmd.add(md);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads every element of class "videoItem" whose markup holds both a title link and a singer
	 * link. The fields are taken as in getMusicNhacvui.
	 */
	public static ArrayList<MusicData> getVideoNhacvui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Document doc;
		String title, artist, link;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByClass("videoItem");
			for (Element data : listItem) {
				if (data.html().contains("class=\"listNhac-title\"")
						&& data.html().contains("class=\"linkCasi\"")) {
					Element atitle = data.getElementsByClass("listNhac-title")
							.first();
					if (atitle.attr("href").contains("http://")) {
						link = atitle.attr("href");
					} else {
						link = "http://hcm.nhac.vui.vn" + atitle.attr("href");
					}
					title = atitle.attr("title");
					artist = data.getElementsByClass("linkCasi").first()
							.attr("title");
					if (link != "") {
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						md.setLink(link);
						md.setArtist(artist);
						listmd.add(md);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads video search results. For each "videoItem", the first anchor whose href contains
	 * "-clip" gives link and title, and the "linkCasi" element gives the artist.
	 */
	public static ArrayList<MusicData> searchVideoNhacvui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Document doc;
		String title, artist, link;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			listItem = doc.getElementsByClass("videoItem");
			for (Element data : listItem) {
				if (data.html().contains("class=\"videoItem-img\"")
						&& data.html().contains("class=\"linkCasi\"")) {
					link = "";
					title = "";
					Elements list = data.getElementsByTag("a");
					Iterator<Element> iterator = list.iterator();
					while (iterator.hasNext()) {
						Element a = iterator.next();
						if (a.attr("href").contains("-clip")) {
							if (a.attr("href").contains("http://")) {
								link = a.attr("href");
							} else {
								link = "http://hcm.nhac.vui.vn"
										+ a.attr("href");
							}
							title = a.attr("title");
							break;
						}
					}
					if (link != "") {
						artist = data.getElementsByClass("linkCasi").first()
								.attr("title");
						MusicData md = new MusicData();
						md.setLinkParent(linkparent);
						md.setTitle(title);
						md.setLink(link);
						md.setArtist(artist);
						listmd.add(md);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads album entries, but only inside the first "albumGroup" element. A page without one
	 * returns an empty list.
	 */
	public static ArrayList<MusicData> getPlaylistNhacvui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Document doc;
		String title, artist, link;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			Element ealbum = doc.getElementsByClass("albumGroup").first();
			if (ealbum != null) {
				listItem = ealbum.getElementsByTag("span");
				for (Element data : listItem) {
					// A span qualifies only if its class contains "albumItem" and its markup holds
					// both the title and singer classes, which the first() calls below rely on.
					if (data.className().contains("albumItem")
							&& data.html()
									.contains("class=\"listNhac-title\"")
							&& data.html().contains("class=\"linkCasi\"")) {
						Element atitle = data.getElementsByClass(
								"listNhac-title").first();
						if (atitle.attr("href").contains("http://")) {
							link = atitle.attr("href");
						} else {
							link = "http://hcm.nhac.vui.vn"
									+ atitle.attr("href");
						}
						title = atitle.attr("title");
						artist = data.getElementsByClass("linkCasi").first()
								.attr("title");
						if (link != "") {
							MusicData md = new MusicData();
							md.setLinkParent(linkparent);
							md.setTitle(title);
							md.setLink(link);
							md.setArtist(artist);
							listmd.add(md);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Reads album search results from "albumItem" elements in the first "albumGroup". The link and
	 * title come from the first anchor whose href contains "-a".
	 */
	public static ArrayList<MusicData> searchPlaylistNhacvui(String linkparent) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Elements listItem;
		Document doc;
		String title, artist, link;
		try {
			doc = Jsoup
					.connect(linkparent)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			Element ealbum = doc.getElementsByClass("albumGroup").first();
			if (ealbum != null) {
				listItem = ealbum.getElementsByClass("albumItem");
				for (Element data : listItem) {
					if (data.html().contains("class=\"albumItem-img\"")
							&& data.html().contains("class=\"linkCasi\"")) {
						link = "";
						title = "";
						Elements list = data.getElementsByTag("a");
						Iterator<Element> iterator = list.iterator();
						while (iterator.hasNext()) {
							Element a = iterator.next();
							if (a.attr("href").contains("-a")) {
								if (a.attr("href").contains("http://")) {
									link = a.attr("href");
								} else {
									link = "http://hcm.nhac.vui.vn"
											+ a.attr("href");
								}
								title = a.attr("title");
								break;
							}
						}
						if (link != "") {
							artist = data.getElementsByClass("linkCasi").first()
									.attr("title");
							MusicData md = new MusicData();
							md.setLinkParent(linkparent);
							md.setTitle(title);
							md.setLink(link);
							md.setArtist(artist);
							listmd.add(md);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmd;
	}
	
	/**
	 * Resolves the audio URL of one song from the nhaccuatui site in two requests. The song page
	 * gives a key, and an XML feed queried with that key gives the location. It fills lyric and
	 * linkDownload on the passed item and returns it in a one-element list. Any failure returns an
	 * empty list silently, but the item may already carry a lyric.
	 */
	public static ArrayList<MusicData> getLinkDownloadMusicNhaccuatui(
			MusicData md) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {
			Document doc = Jsoup
					.connect(md.getLink())
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			Element el = doc.getElementsByClass("player").first();
			// The key is read from the first "player" element's markup. For example ..."song",
			// "k123", ... splits after "song" to give , "k123", ...; the second comma field is
			// "k123" in quotes once spaces are removed, and the text between the quotes is k123.
			String strtmp1 = el.html().split("\"song\"")[1].split("\\,")[1]
					.replace(" ", "").split("\"")[1];
			if (strtmp1.length() > 0) {
				// A song page without a lyric block still gives its download link.
				Element lyric = doc.getElementById("divLyric");
				if (lyric != null)
					md.setLyric(lyric.html());
				// The code waits 100 ms between the page request and the feed request.
				Thread.sleep(100);
				String urlxml = "http://www.nhaccuatui.com/flash/xml?key1="
						+ strtmp1;
				doc = Jsoup
						.connect(urlxml)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
						.referrer("http://www.google.com").timeout(30000)
						.get();
				// Only the first <location> in the feed is used, with its CDATA wrapper text
				// removed.
				el = doc.getElementsByTag("location").first();
				md.setLinkDownload(el.html().replace("<![CDATA[", "")
						.replace("]]>", ""));
				listmd.add(md);
			}
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * The video counterpart of getLinkDownloadMusicNhaccuatui. It reads the key after "video" in
	 * the element with id "flashPlayer", queries the feed with key3, and sets no lyric.
	 */
	public static ArrayList<MusicData> getLinkDownloadVideoNhaccuatui(
			MusicData md) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {		
			Document doc = Jsoup
					.connect(md.getLink())
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			Element el = doc.getElementById("flashPlayer");
			String strtmp1 = el.html().split("\"video\"")[1].split("\\,")[1]
					.replace(" ", "").split("\"")[1];
			if (strtmp1.length() > 0) {
				Thread.sleep(100);
				String urlxml = "http://www.nhaccuatui.com/flash/xml?key3="
						+ strtmp1;
				doc = Jsoup
						.connect(urlxml)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
						.referrer("http://www.google.com").timeout(30000)
						.get();
				el = doc.getElementsByTag("location").first();
				md.setLinkDownload(el.html().replace("<![CDATA[", "")
						.replace("]]>", ""));
				listmd.add(md);
			}
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * Expands a playlist of the nhaccuatui site into one MusicData per track. The playlist key is
	 * taken from the player markup, and the track list comes from the XML feed queried with key2.
	 * Each item has linkDownload, title and artist set, but no link or linkParent.
	 */
	public static ArrayList<MusicData> getLinkDownloadPlaylistNhaccuatui(
			String link) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {
			Document doc = Jsoup
					.connect(link)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			Element el = doc.getElementsByClass("player").first();
			// All quotes are removed first, so the key is the second comma field after the first
			// "playlist". For example playlist, "p9", ... becomes playlist, p9, ..., and the
			// spaced field " p9" gives p9.
			String strtmp1 = el.html().replace("\"", "").split("playlist")[1]
					.split("\\,")[1].replace(" ", "");
			if (strtmp1.length() > 0) {
				Thread.sleep(100);
				String urlxml = "http://www.nhaccuatui.com/flash/xml?key2="
						+ strtmp1;
				doc = Jsoup
						.connect(urlxml)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
						.referrer("http://www.google.com").timeout(30000)
						.get();
				// The serialized feed is cut at each literal "<track></track>". Only chunks that
				// mention title, creator and location are treated as tracks.
				String[] listTrack = doc.html().split("<track></track>");
				for (String string : listTrack) {
					if (string.contains("title") && string.contains("creator")
							&& string.contains("location")) {
						// This overwrites the document's content with the chunk and returns the
						// document. listTrack was computed before the loop, so the iteration
						// itself does not change.
						Element element = doc.html(string);
						MusicData md = new MusicData();
						// These values come back with escaped CDATA markers, so the escaped forms
						// are the ones stripped.
						md.setLinkDownload(element.getElementsByTag("location")
								.first().html().replace("&lt;![CDATA[", "")
								.replace("]]&gt;", ""));
						md.setTitle(element.getElementsByTag("title").first()
								.html().replace("&lt;![CDATA[", "")
								.replace("]]&gt;", ""));
						md.setArtist(element.getElementsByTag("creator")
								.first().html().replace("&lt;![CDATA[", "")
								.replace("]]&gt;", ""));
						listmd.add(md);
					}
				}
			}
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * Resolves the audio URL of one mp3zing song. The XML address is cut from the page, every
	 * "_lyricContent" paragraph is copied into the lyric (the last one wins), and the text between
	 * the feed's "<source></source>" and "<hq>" becomes linkDownload. On any failure it returns an
	 * empty list.
	 */
	public static ArrayList<MusicData> getLinkDownloadMusicMp3zing(MusicData md) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {
			Document doc = Jsoup
					.connect(md.getLink())
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			String strtmp = doc.html().split("xmlURL=")[1].split("&amp;")[0];
			if (strtmp.length() > 0) {
				Elements ep = doc.getElementsByTag("p");
				for (Element datatmp : ep) {
					if (datatmp.className().contains("_lyricContent")) {
						md.setLyric(datatmp.html());
					}
				}
				Thread.sleep(100);
				doc = Jsoup
						.connect(strtmp)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
						.referrer("http://www.google.com").timeout(30000)
						.get();
				strtmp = doc.html();
				// The text after the first "<source></source>" and before the following "<hq>",
				// trimmed, is taken as the download address.
				strtmp = strtmp.split("<source></source>")[1].split("<hq>")[0]
						.trim();
				md.setLinkDownload(strtmp);
				listmd.add(md);
			}
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * Same first step as the music variant, including the lyric copy. The download address is then
	 * the first <f480> element of the feed, with its CDATA markers removed.
	 */
	public static ArrayList<MusicData> getLinkDownloadVideoMp3zing(MusicData md) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {		
			Document doc = Jsoup
					.connect(md.getLink())
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			String strtmp = doc.html().split("xmlURL=")[1].split("&amp;")[0];
			if (strtmp.length() > 0) {
				Elements ep = doc.getElementsByTag("p");
				for (Element datatmp : ep) {
					if (datatmp.className().contains("_lyricContent")) {
						md.setLyric(datatmp.html());
					}
				}
				Thread.sleep(100);
				doc = Jsoup
						.connect(strtmp)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
						.referrer("http://www.google.com").timeout(30000)
						.get();
				strtmp = doc.getElementsByTag("f480").first().html();
				md.setLinkDownload(strtmp.replace("<![CDATA[", "").replace("]]>", ""));
				listmd.add(md);
			}
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * Expands an mp3zing album into tracks. It reads the feed address as in the single-song case,
	 * then for each <item> it reads a source URL and records where that URL redirects. Items
	 * processed before an exception remain in the result.
	 */
	public static ArrayList<MusicData> getLinkDownloadPlaylistMp3zing(String link) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {
			Document doc = Jsoup
					.connect(link)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			String strtmp = doc.html().split("xmlURL=")[1].split("&amp;")[0];
			if (strtmp.length() > 0) {
				Thread.sleep(100);
				doc = Jsoup
						.connect(strtmp)
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
						.referrer("http://www.google.com").timeout(30000)
						.get();
				Elements elist = doc.getElementsByTag("item");
				for (Element datatmp : elist) {
					MusicData md = new MusicData();
					URL url = new URL(datatmp.html()
							.split("<source></source>")[1].split("<hq>")[0]
							.trim());
					// With redirects off, getHeaderField sends the request and returns the
					// redirect target as the Location header. The value is null when the response
					// has no such header.
					HttpURLConnection ucon = (HttpURLConnection) url
							.openConnection();
					ucon.setInstanceFollowRedirects(false);
					md.setLinkDownload(ucon.getHeaderField("Location"));
					ucon.disconnect();
					// The title is stripped of escaped CDATA markers, and the performer of
					// unescaped ones.
					md.setTitle(datatmp.getElementsByTag("title").first()
							.html().replace("&lt;![CDATA[", "")
							.replace("]]&gt;", ""));
					md.setArtist(datatmp.getElementsByTag("performer").first()
							.html().replace("<![CDATA[", "").replace("]]>", ""));
					listmd.add(md);
				}
			}
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * Resolves a nhacvui song through its mobile download URL. The first anchor holding
	 * "/download.php?id=" is requested on the mobile host, the redirect target is cleaned, and the
	 * first lyric div found is copied. The item is returned even if neither was found, while any
	 * exception returns an empty list.
	 */
	public static ArrayList<MusicData> getLinkDownloadMusicNhacvui(MusicData md){
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		Document doc;
		try {
			doc = Jsoup
					.connect(md.getLink())
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
					.referrer("http://www.google.com").timeout(30000).get();
			Elements ea = doc.getElementsByTag("a");
			Iterator<Element> iterator = ea.iterator();
			while (iterator.hasNext()) {
				Element a = iterator.next();
				if (a.attr("href").contains("/download.php?id=")) {					
					HttpURLConnection ucon = (HttpURLConnection) (new URL("http://hcm.m.nhac.vui.vn"+a.attr("href"))).openConnection();
					ucon.setInstanceFollowRedirects(false);
					// the redirect target is the actual file location
					URL url = new URL(ucon.getHeaderField("Location").replace("?download=true", ""));
					ucon.disconnect();
					// The seven-argument URI constructor quotes characters that are illegal in a
					// URI, so a path like "/a b.mp3" comes out as "/a%20b.mp3". The
					// "?download=true" text has already been cut from the header.
					md.setLinkDownload(new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL().toString());
					break;
				}
			}
			ea = doc.getElementsByTag("div");
			iterator = ea.iterator();
			while (iterator.hasNext()) {
				Element a = iterator.next();
				if (a.className().contains("melterio-loibaihat-cnt")) {
					md.setLyric(a.html());
					break;
				}
			}
			listmd.add(md);
			return listmd;			
		} catch (Exception e) {
		}
		return listmd;
	}
	
	/**
	 * Resolves a nhacvui video by cutting an id out of the page source and asking the mobile
	 * download endpoint where that id redirects. The id is the text between the first "&id=" and
	 * the next single quote, for example &id=4567' gives 4567.
	 */
	public static ArrayList<MusicData> getLinkDownloadVideoNhacvui(MusicData md) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		
		Document doc;
		try {
			doc = Jsoup
			.connect(md.getLink())
			.userAgent(
					"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
			.referrer("http://www.google.com").timeout(30000).get();
			URL url;
			String strtmp = doc.html().split("&id=")[1].split("'")[0];
				if (strtmp.length() > 0) {
					url = new URL("http://hcm.m.nhac.vui.vn/download.php?id="+strtmp);
					HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
					ucon.setInstanceFollowRedirects(false);
					// the redirect target is the actual file location
					URL url1 = new URL(ucon.getHeaderField("Location").replace("?download=true", ""));
					ucon.disconnect();
					// The multi-argument constructor percent-encodes characters that are illegal
					// in a URI before the address is stored.
					URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());
					md.setLinkDownload(uri.toURL().toString());
					listmd.add(md);
				}
		} catch (Exception e) {
			
		}
		return listmd;	
	}
	
	/**
	 * Expands a nhacvui playlist page. Each "playListAlbum-item" div gives a title and an artist
	 * from its "plst-baihat" and "plst-casi" elements. It is added only if one of its anchors
	 * leads to a download redirect, which is then cleaned and encoded as in
	 * getLinkDownloadMusicNhacvui.
	 */
	public static ArrayList<MusicData> getLinkDownloadPlaylistNhacvui(String link) {
		ArrayList<MusicData> listmd = new ArrayList<MusicData>();
		try {			
			Elements elist = Jsoup
			.connect(link)
			.userAgent(
					"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
			.referrer("http://www.google.com").timeout(30000).get().getElementsByTag("div");
			for (Element datatmp : elist) {
				if(datatmp.className().contains("playListAlbum-item")){
					MusicData md = new MusicData();
					md.setTitle(datatmp.getElementsByClass("plst-baihat").first().text());
					md.setArtist(datatmp.getElementsByClass("plst-casi").first().text());
					Elements ea = datatmp.getElementsByTag("a");
					for (Element dataa : ea) {
						if (dataa.attr("href").contains("/download.php?id=")) {					
							HttpURLConnection ucon = (HttpURLConnection) (new URL("http://hcm.m.nhac.vui.vn"+dataa.attr("href"))).openConnection();
							ucon.setInstanceFollowRedirects(false);
							// the redirect target is the actual file location
							URL url = new URL(ucon.getHeaderField("Location").replace("?download=true", ""));							
							ucon.disconnect();
							md.setLinkDownload(new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL()
									.toString());
							listmd.add(md);		
							// Only the first download anchor of an entry is used, so each entry is
							// added at most once.
							break;
						}
					}
				}				
			}			
		} catch (Exception e) {
			
		}	
		return listmd;
	}
	// end get data from internet

	public static String colorDecToHex(int R, int G, int B) {
		// Converts three channel values to "#rrggbb" by padding one-digit hex strings with a zero,
		// for example (255, 8, 0) gives "#ff0800". Values are expected in 0 to 255: 256 gives
		// "100" and makes the string longer, and a negative value gives eight hex digits.
		String r = Integer.toHexString(R);
		String g = Integer.toHexString(G);
		String b = Integer.toHexString(B);
		if (r.length() == 1) {
			r = "0" + r;
		}
		if (g.length() == 1) {
			g = "0" + g;
		}
		if (b.length() == 1) {
			b = "0" + b;
		}
		String colorHex = "#" + r + g + b;
		return colorHex;
	}
	/**
	 * Thay các chữ thường có dấu tiếng Việt bằng chữ không dấu tương ứng.
	 */
	public static String ConvertUnsign(String str) {
		// Works char by char into an array of the same length, so the output length equals the
		// input length. Uppercase letters and anything not listed pass through unchanged. For
		// example "đường" becomes "duong". A few letters outside Vietnamese, such as ǎ, ȃ, ȇ and
		// ȏ, are folded as well.
		char[] arrChar = str.toCharArray();
		char[] result = new char[arrChar.length];
		for (int i = 0; i < arrChar.length; i++) {
			switch (arrChar[i]) {
			//a
			case 'à':
			case 'ả':
			case 'ã':
			case 'á':
			case 'ạ':
			case 'ă':
			case 'ằ':
			case 'ẳ':
			case 'ẵ':
			case 'ắ':
			case 'ặ':
			case 'â':
			case 'ầ':
			case 'ẩ':
			case 'ẫ':
			case 'ấ':
			case 'ậ':
			case 'ǎ':
			case 'ȃ':
				result[i] = 'a';
				break;

			//e
			case 'è':
			case 'ẻ':
			case 'ẽ':
			case 'é':
			case 'ẹ':
			case 'ê':
			case 'ề':
			case 'ể':
			case 'ễ':
			case 'ế':
			case 'ệ':
			case 'ȇ':
				result[i] = 'e';
				break;

			//i
			case 'ì':
			case 'ỉ':
			case 'ĩ':
			case 'í':
			case 'ị':
				result[i] = 'i';
				break;

			//o
			case 'ȏ':
			case 'ỏ':
			case 'õ':
			case 'ọ':
			case 'ò':
			case 'ó':
			case 'ô':
			case 'ồ':
			case 'ổ':
			case 'ỗ':
			case 'ố':
			case 'ộ':
			case 'ơ':
			case 'ờ':
			case 'ở':
			case 'ỡ':
			case 'ớ':
			case 'ợ':
				result[i] = 'o';
				break;

			//u
			case 'ù':
			case 'ủ':
			case 'ũ':
			case 'ú':
			case 'ụ':
			case 'ư':
			case 'ừ':
			case 'ử':
			case 'ữ':
			case 'ứ':
			case 'ự':
				result[i] = 'u';
				break;

			//y
			case 'ỳ':
			case 'ỷ':
			case 'ỹ':
			case 'ý':
			case 'ỵ':
				result[i] = 'y';
				break;
			//d
			case 'đ':
				result[i] = 'd';
				break;

			default:
				result[i] = arrChar[i];
				break;
			}
		}
		return new String(result);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected.
	 * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isInternetConnectionActive(Context context) {
		boolean result = false;	
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if ((activeNetwork != null) && activeNetwork.isConnected())
	    	return true;
	    else 
	    	return result;
	}

	/**
	 * Builds an item from a file named "Title - Artist.ext". The link is the given path, and the
	 * name is split on '-': for example "Song - Singer.mp3" gives title "Song" and artist
	 * "Singer". Text after a second hyphen is dropped, and the artist is cut at its first '.'. A
	 * name without '-' throws on the missing part, and the method then returns null.
	 */
	public static MusicData getMetadata(String path){
		MusicData data;
		try {
			File f= new File(path);
			String[] songtmp = f.getName().split("-");
			data=new MusicData();
			data.setLink(path);
			data.setArtist(songtmp[1].trim().split("\\.")[0]);
			data.setTitle(songtmp[0].trim());
		} catch (Exception e) {
			data=null;
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Maps the name of each direct subfolder of pathdownload to its parsed media files, one level
	 * deep. If the root is missing, listFiles returns null and the loop throws. That exception is
	 * caught and the dictionary comes back empty. Because this is a Hashtable, keys and values
	 * must be non-null.
	 */
	public static Dictionary<String, ArrayList<MusicData>> ListFolder(){
		Dictionary<String, ArrayList<MusicData>> lf = new Hashtable<String, ArrayList<MusicData>>();
		try {
			File root = new File(pathdownload);
			File[] list = root.listFiles();		
			for (int i=0;i<list.length;i++){
				if (list[i].isDirectory()) {			
					lf.put(list[i].getName(), Utils.getFiles(list[i].getAbsolutePath()));
				}
			}
		} catch (Exception e) {
			
		}
		return lf;
	}
		
	/**
	 * Recursively collects the absolute paths of files ending in ".mp3", ".mp4" or ".3gp". The
	 * suffix check is case-sensitive. path must be a readable directory, because listFiles returns
	 * null otherwise and the loop then throws to the caller.
	 */
	public static ArrayList<String> getAllFiles(String path) {
		ArrayList<String> inFiles = new ArrayList<String>();
	    File[] files = new File(path).listFiles();

	    for (File file : files) {
	    	if (file.isDirectory()) {
	    		inFiles.addAll(getAllFiles(file.getAbsolutePath()));
	    	} else {
	    		if (file.getName().endsWith(".mp3")||file.getName().endsWith(".mp4")||file.getName().endsWith(".3gp")){
	    			inFiles.add(file.getAbsolutePath());
	    		}        
	    	}
	    }
	    return inFiles;
	}
	
	/**
	 * Reads only the given folder without recursion and parses names as "Title - Artist.ext"; a
	 * media file without '-' is skipped, as the other listings of the library skip it.
	 */
	public static ArrayList<MusicData> getFiles(String path) {
		ArrayList<MusicData> inFiles = new ArrayList<MusicData>();
	    // listFiles returns null for a path that is not a readable directory, so callers must pass
	    // an existing folder.
	    File[] files = new File(path).listFiles();
	    for (File file : files) {
	    	if (file.isFile())
	    		if ((file.getName().endsWith(".mp3")||file.getName().endsWith(".mp4")||file.getName().endsWith(".3gp")) && file.getName().contains("-")){
	    			MusicData md = new MusicData();
	    			String[] songtmp = file.getName().split("-");
					md.setTitle(songtmp[0].trim());
					md.setArtist(songtmp[1].trim().split("\\.")[0]);
					md.setLink(file.getAbsolutePath());
	    			inFiles.add(md);
	    		}
	    }
	    return inFiles;
	}
	
	/**
	 * Deletes a file or a whole folder tree. For each child, delete() first removes files and
	 * empty folders outright. For a non-empty subfolder that first call fails, and the recursive
	 * call empties the subfolder and then deletes it. The results of delete() are not checked.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()) {
	            child.delete();
	            DeleteRecursive(child);
	        }
	    fileOrDirectory.delete();
	}
}
