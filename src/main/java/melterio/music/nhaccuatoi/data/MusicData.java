package melterio.music.nhaccuatoi.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song, video or playlist as scraped from a site or found on the storage. Lists of it travel
 * between the screens in Intents, so it is Parcelable. Every text starts as "" so that the
 * screens can compare it without a null check.
 */
public class MusicData implements Parcelable {
	private String title = "";
	private String artist = "";
	// page of the item on its site, or the path of a downloaded file
	private String link = "";
	// page the item was listed on
	private String linkParent = "";
	// address of the media file itself
	private String linkDownload = "";
	private String lyric = "";

	public MusicData() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. Changing the order on only one side
	 * puts each value into the wrong field on the receiving screen.
	 */
	private MusicData(Parcel in) {
		title = in.readString();
		artist = in.readString();
		link = in.readString();
		linkParent = in.readString();
		linkDownload = in.readString();
		lyric = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLinkParent(String linkParent) {
		this.linkParent = linkParent;
	}

	public String getLinkDownload() {
		return linkDownload;
	}

	public void setLinkDownload(String linkDownload) {
		this.linkDownload = linkDownload;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field.
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(link);
		dest.writeString(linkParent);
		dest.writeString(linkDownload);
		dest.writeString(lyric);
	}

	public static final Parcelable.Creator<MusicData> CREATOR = new Parcelable.Creator<MusicData>() {
		// Lists sent in Intents are rebuilt through this creator.
		public MusicData createFromParcel(Parcel in) {
			return new MusicData(in);
		}

		public MusicData[] newArray(int size) {
			return new MusicData[size];
		}
	};
}
