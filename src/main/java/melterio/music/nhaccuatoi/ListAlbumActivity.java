/*
 * Offline library screen: it scans the download folder for audio and video files, groups the audio
 * by artist, and shows a short category menu with a count on each. Tapping an entry opens
 * MusicInAlbumActivity or ListFolderActivity. Load rebuilds every collection from disk and runs
 * from both onCreate and onResume, so the counts follow files that changed while the screen was
 * away. The online label either goes back or, when there is a connection, starts three site
 * queries on a worker thread. That thread reports to a main-thread Handler, which opens
 * MainActivity with the results or shows a not-found toast.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

@SuppressLint("HandlerLeak")
public class ListAlbumActivity extends Activity {
	private ListView grid_main;
	private ArrayList<MusicData> listAudio;
	/**
	 * Keyed by the artist read from each mp3's metadata, with that artist's tracks as the value.
	 */
	private Dictionary<String,ArrayList<MusicData>> listArtist;
	private Dictionary<String,ArrayList<MusicData>> listPlaylist;
	/**
	 * Replaced wholesale in Load by Utils.ListFolder(), and its size is the count shown for Thư
	 * mục.
	 */
	private Dictionary<String,ArrayList<MusicData>> listDownload;
	private ArrayList<MusicData> listVideo;
	private ImageAdapter myImageAdapter;
	/**
	 * Menu labels in display order. getView and the click listener compare against these exact
	 * strings, so any rename here must be matched there.
	 */
	private ArrayList<String> listAlbum;
	/**
	 * Defaults to true unless the launching intent passes false; true makes the online label act
	 * as Back instead of searching.
	 */
	private Boolean checkBack;
	private ProgressDialog dialog;
	/**
	 * Holds the current search thread. Cancelling clears it, and the thread compares itself
	 * against it before reporting.
	 */
	private Thread downloadThread;
	private TextView tvOnline;
	
	/**
	 * Filled by the worker thread and read by handlerReloadhome once the message arrives.
	 */
	private ArrayList<MusicData> alsearchMusic;
	private ArrayList<MusicData> alsearchVideo;
	private ArrayList<MusicData> alsearchPlaylist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_album);
		checkBack = this.getIntent().getBooleanExtra("checkBack", true);
		tvOnline = (TextView)findViewById(R.id.tvonline);
		tvOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any exception in this handler, including one from a Utils call, is swallowed, so
				// a failed tap shows nothing.
				try{
					if (checkBack){
						onBackPressed();
					}else{
						if (!Utils.isInternetConnectionActive(getApplicationContext()))
						{
							Toast toast=Toast.makeText(getApplicationContext(), "Không thể nghe Online vì thiết bị không có kết nối đến Internet!", Toast.LENGTH_LONG);
							toast.show();
						}
						else
						{
							// kindWeb selects the source site by code, and each branch fetches the
							// music, video and playlist links for Utils.kindMusic on that site.
							// Any code other than 0, 1 or 2 leaves the tap without effect.
							if(Utils.kindWeb.equals("0")){
								String music=Utils.getLinkKindofMusic("nhaccuatui",Utils.kindMusic, "music",getApplicationContext());
								String video=Utils.getLinkKindofMusic("nhaccuatui",Utils.kindMusic, "video",getApplicationContext());
								String playlist=Utils.getLinkKindofMusic("nhaccuatui",Utils.kindMusic, "playlist",getApplicationContext());
								SearchHome(music,video,playlist);
							}else if(Utils.kindWeb.equals("1")){
								String music=Utils.getLinkKindofMusic("mp3zing",Utils.kindMusic, "music",getApplicationContext());
								String video=Utils.getLinkKindofMusic("mp3zing",Utils.kindMusic, "video",getApplicationContext());
								String playlist=Utils.getLinkKindofMusic("mp3zing",Utils.kindMusic, "playlist",getApplicationContext());
								SearchHome(music,video,playlist);
							}else if(Utils.kindWeb.equals("2")){
								String music=Utils.getLinkKindofMusic("nhacvui",Utils.kindMusic, "music",getApplicationContext());
								String video=Utils.getLinkKindofMusic("nhacvui",Utils.kindMusic, "video",getApplicationContext());
								String playlist=Utils.getLinkKindofMusic("nhacvui",Utils.kindMusic, "playlist",getApplicationContext());
								SearchHome(music,video,playlist);
							}
						}
					}
				}catch(Exception e){
					
				}
			}
		});
		grid_main = (ListView) findViewById(R.id.ListViewAlbum);
		listAudio = new ArrayList<MusicData>();
		listVideo = new ArrayList<MusicData>();
		listArtist= new Hashtable<String,ArrayList<MusicData>>();
		listPlaylist= new Hashtable<String,ArrayList<MusicData>>();
		listDownload= new Hashtable<String,ArrayList<MusicData>>();
		listAlbum = new ArrayList<String>(Arrays.asList("Bài hát", "Video", "Nghệ sĩ", "Thư mục"));
		Load();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so on first launch the scan runs twice.
		Load();
	}
	
	private void Load() {
		listAudio.clear();
		listVideo.clear();
		Enumeration<String> keyslistArtist = listArtist.keys();
        while (keyslistArtist.hasMoreElements())
        {
        	String k = keyslistArtist.nextElement();
        	listArtist.remove(k);
        }
        
        Enumeration<String> keyslistPlaylist = listPlaylist.keys();
        while (keyslistPlaylist.hasMoreElements())
        {
        	String k = keyslistPlaylist.nextElement();
        	listPlaylist.remove(k);
        }
        
        Enumeration<String> keyslistDownload = listDownload.keys();
        while (keyslistDownload.hasMoreElements())
        {
        	String k = keyslistDownload.nextElement();
        	listDownload.remove(k);
        }
        
        // A fresh adapter drops the old rows, whose counts were fixed when their views were built.
        // The menu labels are added to it only after the scan below.
        myImageAdapter = new ImageAdapter(this);
		grid_main.setAdapter(myImageAdapter);
		
		ArrayList<String> listfiles=Utils.getAllFiles(Utils.pathdownload);
		for(String path:listfiles){
			try{
				// Metadata is read before the type checks. If this throws, the catch skips the
				// file for both the audio and the video branch.
				MusicData musicData = Utils.getMetadata(path);
				if(path.contains(".mp3")){
					listAudio.add(musicData);
					if(listArtist.get(musicData.getArtist())!=null){
						listArtist.get(musicData.getArtist()).add(musicData);
					}
					else{
						ArrayList<MusicData> newtmp = new ArrayList<MusicData>();
						newtmp.add(musicData);
						listArtist.put(musicData.getArtist(), newtmp);
					}
				}
				if(path.contains(".mp4")||path.contains(".3gp")){
					// Video file names are "title-artist.ext"
					MusicData videoData = new MusicData();
					File file = new File(path);
					// For example, "Song A - Singer B.mp4" splits into "Song A " and " Singer
					// B.mp4". Trimming gives the title Song A, and cutting at the first dot gives
					// the artist Singer B. A name with no dash throws on songtmp[1], so the catch
					// skips that file; any further dash-separated parts are ignored.
					String[] songtmp=file.getName().split("-");
					videoData.setTitle(songtmp[0].trim());
					videoData.setArtist(songtmp[1].trim().split("\\.")[0]);
					videoData.setLink(file.getAbsolutePath()); 
					listVideo.add(videoData);
				}
			}catch(Exception ex){
				
			}
		}
		listDownload=Utils.ListFolder();
		for (int i=0; i< listAlbum.size(); ++i){
			myImageAdapter.add(listAlbum.get(i));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Opens a cancellable progress dialog and runs the queries for the current kindWeb on a new
	 * thread. If setup throws, the exception is only printed.
	 */
	public void SearchHome(final String music,final String video,final String plist) {
		try {
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			// Back cancels the dialog, since outside touches are disabled. Cancelling interrupts a
			// live worker and clears downloadThread, so that thread's results are dropped.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					if (downloadThread.isAlive()) {
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			downloadThread = new Thread() {
				public void run() {
				  if(Utils.kindWeb.equals("0")){
						alsearchMusic=Utils.getMusicNhaccuatui(music);
						// For the first site, an argument containing "http" is used as a URL.
						// Otherwise it is treated as search text: after Utils.ConvertUnsign,
						// spaces become +, so text that converts to "a b" yields q=a+b on page 1.
						if(video.contains("http")){
			    			alsearchVideo=Utils.getVideoNhaccuatui(video); 
			    		}else{
			    			alsearchVideo=Utils.searchVideoNhaccuatui("http://www.nhaccuatui.com/tim-kiem/mv?q="+Utils.ConvertUnsign(video).replace(" ", "+")+"&b=&page=1");
			    		}
			    		if(plist.contains("http")){
			    			alsearchPlaylist=Utils.getPlaylistNhaccuatui(plist);  
			    		}else{
			    			alsearchPlaylist=Utils.getPlaylistNhaccuatui("http://www.nhaccuatui.com/tim-kiem/playlist?q="+Utils.ConvertUnsign(plist).replace(" ", "+")+"&b=&page=1");
			    		}
					}else if(Utils.kindWeb.equals("1")){
						alsearchMusic=Utils.getMusicMp3zing(music);
						alsearchVideo=Utils.getVideoMp3zing(video); 
						alsearchPlaylist=Utils.getPlaylistMp3zing(plist); 
					}else if(Utils.kindWeb.equals("2")){
						alsearchMusic=Utils.getMusicNhacvui(music);
						alsearchVideo=Utils.getVideoNhacvui(video); 
						alsearchPlaylist=Utils.getPlaylistNhacvui(plist); 
					}
					
					// Sent only while this is still the current search: a cancel clears
					// downloadThread and has already closed the dialog.
					if (downloadThread == this)
						handlerReloadhome.sendEmptyMessage(0);
				}
				
			};
			downloadThread.start();

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views. The decision rests on alsearchMusic alone: if it is empty, a toast appears
	 * and the screen stays; otherwise this screen finishes and MainActivity receives all three
	 * lists.
	 */
	private Handler handlerReloadhome = new Handler() {
		public void handleMessage(Message msg) {
			try{
				
				if (dialog != null && dialog.isShowing())
            	{
            		dialog.dismiss();
            	}
				
				
				
				if (alsearchMusic.size() == 0) {
					Toast toast=Toast.makeText(getApplicationContext(), "Không tìm thấy kết quả!", Toast.LENGTH_LONG);
					toast.show();
				}else{
					ListAlbumActivity.this.finish();
					Intent intent=new Intent(ListAlbumActivity.this,MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putParcelableArrayListExtra("music",  alsearchMusic);
		    		intent.putParcelableArrayListExtra("video",  alsearchVideo);
		    		intent.putParcelableArrayListExtra("playlist",  alsearchPlaylist);
					startActivity(intent); 
				}
				
			}catch(Exception ex){
				
			}
		};
	}; 
	
	/**
	 * The items are label strings only. getItem and getItemId return null and 0, so each tap is
	 * routed by the row's tag rather than by its position.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ArrayList<String> itemList = new ArrayList<String>();
		Context mContext;
		public static final int ACTIVITY_CREATE = 10;
		
		public ImageAdapter(Context c) {

			mContext = c;
		}

		void add(String path) {
			itemList.add(path);
		}

		void remove(String index) {
			itemList.remove(index);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A row is filled only when no recycled view is supplied: its label, its icon and the size
		 * of the matching collection at that moment. The label is also stored as the view's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (convertView == null) {
				v  = getLayoutInflater().inflate(R.layout.icon, null);
				
				TextView tv = (TextView) v.findViewById(R.id.icon_text);
				tv.setText(Html.fromHtml("<html><font color='#F7FE2E'>"+itemList.get(position)+"</font></html>"));
				tv.setBackgroundResource(R.drawable.textcolorblue);
				ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
				TextView notify = (TextView) v.findViewById(R.id.icon_nofify);
				
				if(itemList.get(position).equals("Bài hát")){
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>"+listAudio.size()+"</font></html>"));
					iv.setImageResource(R.drawable.music_dis);
				}else if(itemList.get(position).equals("Video")){
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>"+listVideo.size()+"</font></html>"));
					iv.setImageResource(R.drawable.video_display);
				}else if(itemList.get(position).equals("Nghệ sĩ")){
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>"+listArtist.size()+"</font></html>"));
					iv.setImageResource(R.drawable.artist_dis);
				}else if(itemList.get(position).equals("Playlist")){
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>"+listPlaylist.size()+"</font></html>"));
					iv.setImageResource(R.drawable.playlist_display);
				}else if(itemList.get(position).equals("Thư mục")){
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>"+listDownload.size()+"</font></html>"));
					iv.setImageResource(R.drawable.download_dis);
				}
				
				
				
				v.setTag(itemList.get(position));
			} 
			final View itemView=v;
			// A listener is set on every call and dispatches on the tag. Bài hát and Video pass
			// their list to MusicInAlbumActivity, and the other labels open ListFolderActivity
			// with the name alone.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemView.getTag().equals("Bài hát")) {
						Intent intent = new Intent().setClass(mContext, MusicInAlbumActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("name",itemView.getTag().toString());
						intent.putParcelableArrayListExtra("music",  listAudio);
						startActivity(intent);
					}else if (itemView.getTag().equals("Video")) {
						Intent intent = new Intent().setClass(mContext, MusicInAlbumActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("name",itemView.getTag().toString());
						intent.putParcelableArrayListExtra("music",  listVideo);
						startActivity(intent);
					}else if (itemView.getTag().equals("Nghệ sĩ")
							||itemView.getTag().equals("Playlist")
							||itemView.getTag().equals("Thư mục")) {
						
						Intent intent = new Intent().setClass(mContext, ListFolderActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("name",itemView.getTag().toString());
						startActivity(intent);
					} 
					
				}
			});
			return v;
		}

	}
}
