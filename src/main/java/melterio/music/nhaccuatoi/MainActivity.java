/*
 * Home screen that shows up to four songs, videos and playlists from one of three sources chosen
 * by Utils.kindWeb, and lets the user search, play or download them. Lists first come from the
 * launching intent. ReloadHome refetches them when onResume sees a changed category preference,
 * and SearchHome refetches them on a search; each worker thread stores the lists in the shared
 * fields and posts to handlerReloadhome, which calls AddList, whose worker posts to handler to
 * build the table rows on the main thread. Download buttons go through loadlink, whose worker
 * fills alDownload and folderplaylist and posts a code to handlerGetlink, which starts
 * DownloadTask instances. All loaders share one ProgressDialog, one downloadThread and the isStop
 * flag, so each new load overwrites the previous load's references.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.zbdxfiq.wtrmecy156174.Airpush;

import java.io.File;
import java.util.ArrayList;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.DownloadTask;
import melterio.music.nhaccuatoi.support.Utils;

import org.codechimp.apprater.AppRater;

/**
 * The Handler fields below are anonymous inner classes created on the main thread, so their
 * handleMessage bodies run on the UI thread and may touch views directly.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	
	/**
	 * Set by the first back press and cleared by every click and menu handler, so only two back
	 * presses with nothing in between close the screen.
	 */
	public boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * Written by worker threads in ReloadHome and SearchHome and read by handler to build rows;
	 * the intent may leave any of them null.
	 */
	private ArrayList<MusicData> alMusic,alVideo,alPlaylist;
	private LinearLayout layoutmusic,layoutvideo,layoutplaylist;
	/**
	 * widths is one eighth of the screen width and sizes the play and download buttons; widthid is
	 * four fifths of it and sizes the leading icon.
	 */
	private int widths,widthid;
	private EditText textSearch;
	private ImageButton buttonSearch;
	private TableLayout tablemusic,tablevideo,tableplaylist;
	private ImageView ialbum;
	/**
	 * One progress dialog shared by every loader; each new load replaces the reference and each
	 * result handler dismisses whatever dialog it holds.
	 */
	private ProgressDialog dialog;
	/**
	 * The currently running loader thread; cancel listeners interrupt it and null the reference.
	 */
	private Thread downloadThread;
	/**
	 * Set to true when a loader's progress dialog is cancelled, so handlerReloadhome and
	 * handlerGetlink drop results that arrive afterwards; each new load resets it to false.
	 */
	private Boolean isStop;
	

	/**
	 * Used by onBackPressed and onPause only while non-null, and dropped after use so the ad is
	 * shown at most once.
	 */
	private StartAppAd startAppAd = null;
	
	/**
	 * Renders the current alMusic, alVideo and alPlaylist into the three tables; AddList's worker
	 * thread posts here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try{
				// Dismissing first means the progress dialog closes whichever branch follows,
				// including the failure toasts.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Code 1 is the failure case; AddList posts 0, which goes to the empty check and
				// then to rendering.
				if(msg.what == 1)
				{
					Toast toast = Toast.makeText(getApplicationContext(),"Không thể tìm kiếm bài hát!", Toast.LENGTH_LONG);
					toast.show();
				}
				else if(alMusic.size() == 0 && alVideo.size() == 0 && alPlaylist.size() == 0)
				{
					Toast toast = Toast.makeText(getApplicationContext(),"Không tìm thấy kết quả!", Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					// thiet lap musics
					for(int i=0;i<alMusic.size();i++)
					{
						// Caps each section at four rows, for example a 20-item list shows indices
						// 0 to 3; the full list is reached through the section's more-items
						// TextView.
						if(i==4) break;
						// Each row has its own try, so a failure on one item skips only that row.
						try{
							// Captured as final so the click listeners below keep this row's item
							// after the loop moves on.
							final MusicData md = alMusic.get(i);
							TableRow tr = new TableRow(getApplicationContext());
							@SuppressWarnings("deprecation")
							TableLayout.LayoutParams tableRowParams=   
									new TableLayout.LayoutParams
									(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
							int leftMargin=0;
							int topMargin=0;
							int rightMargin=0;
							int bottomMargin=0;
							tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
							tr.setLayoutParams(tableRowParams);
							tr.setBackgroundColor(Color.parseColor("#484848"));

							ImageButton imageid = new ImageButton(getApplicationContext());
							imageid.setBackgroundColor(4);
							imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
					        // Square icon of widthid pixels, for example 72 by 72 on a
					        // 720-pixel-wide screen.
					        TableRow.LayoutParams idParams = new TableRow.LayoutParams(widthid, widthid);
					        imageid.setLayoutParams(idParams);
					        imageid.setScaleType(ScaleType.CENTER_CROP);
							tr.addView(imageid);
							
							TextView tvPhase = new TextView(tr.getContext());
							// Title and artist are concatenated into HTML as they are, so any
							// markup in them is interpreted by Html.fromHtml.
							tvPhase.setText(Html.fromHtml("<html><h6><font color='#00FFFF'>"+md.getTitle()+"</font></h6><font color='#F0F0F0'>"+md.getArtist()+"</font><br/></html>"));
							tvPhase.setBackgroundResource(R.drawable.textcolorblue);
							// Tapping the text and tapping the play button both open PlayActivity
							// with a one-element list under "music" and the kind "Bài hát".
							tvPhase.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										doubleBackToExitPressedOnce = false;
										Intent intent = new Intent(MainActivity.this, PlayActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										almd.add(md);
										intent.putParcelableArrayListExtra("music", almd);
										intent.putExtra("kind", "Bài hát");
										startActivity(intent);
									}catch(Exception e){	}
								}
							});
							tr.addView(tvPhase);
							
							ImageButton imageSpeaktmp = new ImageButton(getApplicationContext());
							imageSpeaktmp.setBackgroundColor(4);
							imageSpeaktmp.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
					        // Play and download buttons are widths+5 pixels square, for example 95
					        // by 95 when widths is 90.
					        TableRow.LayoutParams spakerParams = new TableRow.LayoutParams(widths+5, widths+5);
					        imageSpeaktmp.setLayoutParams(spakerParams);
					        imageSpeaktmp.setScaleType(ScaleType.CENTER_CROP);
					        imageSpeaktmp.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										doubleBackToExitPressedOnce = false;
										Intent intent = new Intent(MainActivity.this, PlayActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										almd.add(md);
										intent.putParcelableArrayListExtra("music", almd);
										intent.putExtra("kind", "Bài hát");
										startActivity(intent);
									}catch(Exception e){ e.printStackTrace();	}
								}
							});
							tr.addView(imageSpeaktmp);
							
							ImageButton imageDownload = new ImageButton(getApplicationContext());
							imageDownload.setBackgroundColor(4);
							imageDownload.setImageDrawable(getResources().getDrawable(R.drawable.downloadbutton));
							TableRow.LayoutParams favoriteParams = new TableRow.LayoutParams(widths+5, widths+5);
							imageDownload.setLayoutParams(favoriteParams);
							imageDownload.setScaleType(ScaleType.CENTER_CROP);
							imageDownload.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								     try{
								    		// fromHtml then toString strips tags and turns
								    		// entities into characters, so the file name matches
								    		// the text shown rather than the raw markup.
								    		String musicname = Html.fromHtml("<html>"+md.getTitle()+" - "+md.getArtist()+"</html>").toString();
											// Songs are looked up as "<title> - <artist>.mp3"
											// under the Audio folder of Utils.pathdownload.
											File audio = new File(Utils.pathdownload +"Audio"+File.separator+musicname+".mp3");
											// An existing file leads to an overwrite prompt that
											// cannot be dismissed by back; only the yes button
											// starts loadlink, the no button just closes the
											// prompt.
											if(audio.exists()){
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
												builder.setMessage("Bài hát '"+musicname+"' đã tồn tại, bạn có muốn chép đè ?")
												.setCancelable(false)
												.setPositiveButton("Có", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														doubleBackToExitPressedOnce = false;
														loadlink(md,"Bài hát");
													}
												})
												.setNegativeButton("Không", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
												AlertDialog alert = builder.create();
												alert.show();
											}else{
												doubleBackToExitPressedOnce = false;
												loadlink(md,"Bài hát");
											}
				           			}catch(Exception e){	}
								}
							});
							tr.addView(imageDownload);
							
							// Column 1 of this table was set stretchable and shrinkable in
							// onCreate, so the text fills the space the fixed-size buttons leave.
							tablemusic.addView(tr);
						}catch(Exception e){	}
					}
					// thiet lap videos
					for(int i=0;i<alVideo.size();i++)
					{
						if(i==4) break;
						try{
							final MusicData md = alVideo.get(i);
							TableRow tr = new TableRow(getApplicationContext());
							@SuppressWarnings("deprecation")
							TableLayout.LayoutParams tableRowParams=   
									new TableLayout.LayoutParams
									(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
							int leftMargin=0;
							int topMargin=0;
							int rightMargin=0;
							int bottomMargin=0;
							tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
							tr.setLayoutParams(tableRowParams);
							tr.setBackgroundColor(Color.parseColor("#484848"));

							ImageButton imageid = new ImageButton(getApplicationContext());
							imageid.setBackgroundColor(4);
							// Video rows differ from song rows only in the icon, the player
							// activity, the "Video" kind and the .mp4 file under the Video folder.
							imageid.setImageDrawable(getResources().getDrawable(R.drawable.video_display));
					        TableRow.LayoutParams idParams = new TableRow.LayoutParams(widthid, widthid);
					        imageid.setLayoutParams(idParams);
					        imageid.setScaleType(ScaleType.CENTER_CROP);
							tr.addView(imageid);
							
							TextView tvPhase = new TextView(tr.getContext());
							tvPhase.setText(Html.fromHtml("<html><h6><font color='#00FFFF'>"+md.getTitle()+"</font></h6><font color='#F0F0F0'>"+md.getArtist()+"</font><br/></html>"));
							tvPhase.setBackgroundResource(R.drawable.textcolorblue);
							tvPhase.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										doubleBackToExitPressedOnce = false;
										// Videos open PlayVideoActivity instead of PlayActivity.
										Intent intent = new Intent(MainActivity.this, PlayVideoActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										almd.add(md);
										intent.putParcelableArrayListExtra("music", almd);
										intent.putExtra("kind", "Video");
										startActivity(intent);
									}catch(Exception e){	}
								}
							});
							tr.addView(tvPhase);
							
							ImageButton imageSpeaktmp = new ImageButton(getApplicationContext());
							imageSpeaktmp.setBackgroundColor(4);
							imageSpeaktmp.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
					        TableRow.LayoutParams spakerParams = new TableRow.LayoutParams(widths+5, widths+5);
					        imageSpeaktmp.setLayoutParams(spakerParams);
					        imageSpeaktmp.setScaleType(ScaleType.CENTER_CROP);
					        imageSpeaktmp.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										doubleBackToExitPressedOnce = false;
										Intent intent = new Intent(MainActivity.this, PlayVideoActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										almd.add(md);
										intent.putParcelableArrayListExtra("music", almd);
										intent.putExtra("kind", "Video");
										startActivity(intent);
									}catch(Exception e){	}
								}
							});
							tr.addView(imageSpeaktmp);
							
							ImageButton imageDownload = new ImageButton(getApplicationContext());
							imageDownload.setBackgroundColor(4);
							imageDownload.setImageDrawable(getResources().getDrawable(R.drawable.downloadbutton));
							TableRow.LayoutParams favoriteParams = new TableRow.LayoutParams(widths+5, widths+5);
							imageDownload.setLayoutParams(favoriteParams);
							imageDownload.setScaleType(ScaleType.CENTER_CROP);
							imageDownload.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
										 try{
								    		String musicname = Html.fromHtml("<html>"+md.getTitle()+" - "+md.getArtist()+"</html>").toString();
											// Video files are checked as "<title> - <artist>.mp4"
											// under the Video folder.
											File audio = new File(Utils.pathdownload +"Video"+File.separator+musicname+".mp4");
											if(audio.exists()){
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
												builder.setMessage("Video '"+musicname+"' đã tồn tại, bạn có muốn chép đè ?")
												.setCancelable(false)
												.setPositiveButton("Có", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														doubleBackToExitPressedOnce = false;
														loadlink(md,"Video");
													}
												})
												.setNegativeButton("Không", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
												AlertDialog alert = builder.create();
												alert.show();
											}else{
												doubleBackToExitPressedOnce = false;
												loadlink(md,"Video");
											}
				           			}catch(Exception e){	}
								}
							});
							tr.addView(imageDownload);
							
							tablevideo.addView(tr);
						}catch(Exception e){	}
					}
					// thiet lap playlists
					for(int i=0;i<alPlaylist.size();i++)
					{
						if(i==4) break;
						try{
							final MusicData md = alPlaylist.get(i);
							TableRow tr = new TableRow(getApplicationContext());
							@SuppressWarnings("deprecation")
							TableLayout.LayoutParams tableRowParams=   
									new TableLayout.LayoutParams
									(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
							int leftMargin=0;
							int topMargin=0;
							int rightMargin=0;
							int bottomMargin=0;
							tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
							tr.setLayoutParams(tableRowParams);
							tr.setBackgroundColor(Color.parseColor("#484848"));

							ImageButton imageid = new ImageButton(getApplicationContext());
							imageid.setBackgroundColor(4);
							// Playlist rows open PlayActivity with kind "Playlist" and download
							// into a folder instead of a single file.
							imageid.setImageDrawable(getResources().getDrawable(R.drawable.playlist_display));
					        TableRow.LayoutParams idParams = new TableRow.LayoutParams(widthid, widthid);
					        imageid.setLayoutParams(idParams);
					        imageid.setScaleType(ScaleType.CENTER_CROP);
							tr.addView(imageid);
							
							TextView tvPhase = new TextView(tr.getContext());
							tvPhase.setText(Html.fromHtml("<html><h6><font color='#00FFFF'>"+md.getTitle()+"</font></h6><font color='#F0F0F0'>"+md.getArtist()+"</font><br/></html>"));
							tvPhase.setBackgroundResource(R.drawable.textcolorblue);
							tvPhase.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										doubleBackToExitPressedOnce = false;
										Intent intent = new Intent(MainActivity.this, PlayActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										almd.add(md);
										intent.putParcelableArrayListExtra("music", almd);
										intent.putExtra("kind", "Playlist");
										startActivity(intent);
									}catch(Exception e){	}
								}
							});
							tr.addView(tvPhase);
							
							ImageButton imageSpeaktmp = new ImageButton(getApplicationContext());
							imageSpeaktmp.setBackgroundColor(4);
							imageSpeaktmp.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
					        TableRow.LayoutParams spakerParams = new TableRow.LayoutParams(widths+5, widths+5);
					        imageSpeaktmp.setLayoutParams(spakerParams);
					        imageSpeaktmp.setScaleType(ScaleType.CENTER_CROP);
					        imageSpeaktmp.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try{
										doubleBackToExitPressedOnce = false;
										Intent intent = new Intent(MainActivity.this, PlayActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										almd.add(md);
										intent.putParcelableArrayListExtra("music", almd);
										intent.putExtra("kind", "Playlist");
										startActivity(intent);
									}catch(Exception e){	}
								}
							});
							tr.addView(imageSpeaktmp);
							
							ImageButton imageDownload = new ImageButton(getApplicationContext());
							imageDownload.setBackgroundColor(4);
							imageDownload.setImageDrawable(getResources().getDrawable(R.drawable.downloadbutton));
							TableRow.LayoutParams favoriteParams = new TableRow.LayoutParams(widths+5, widths+5);
							imageDownload.setLayoutParams(favoriteParams);
							imageDownload.setScaleType(ScaleType.CENTER_CROP);
							imageDownload.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
										 try{
								    		// Uses the same playlistFolderName as loadlink, so
								    		// this existence check looks at the exact folder a
								    		// download would fill.
								    		String musicname = playlistFolderName(md);
											File audio = new File(Utils.pathdownload +musicname);
											if(audio.exists()){
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
												builder.setMessage("Playlist '"+musicname+"' đã tồn tại, bạn có muốn chép đè ?")
												.setCancelable(false)
												.setPositiveButton("Có", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														doubleBackToExitPressedOnce = false;
														loadlink(md,"Playlist");
													}
												})
												.setNegativeButton("Không", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
												AlertDialog alert = builder.create();
												alert.show();
											}else{
												doubleBackToExitPressedOnce = false;
												loadlink(md,"Playlist");
											}
				           			}catch(Exception e){	}
								}
							});
							tr.addView(imageDownload);
							
							tableplaylist.addView(tr);
						}catch(Exception e){	}
					}
				}
			}catch(Exception e){
			}
		}
	};
	
	/**
	 * Receives the message posted after ReloadHome or SearchHome finish fetching, then hands
	 * rendering to AddList.
	 */
	private Handler handlerReloadhome = new Handler() {

		public void handleMessage(Message msg) {
			try{
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				// A cancelled load still posts its message; this check drops the results so no
				// toast or rows appear.
				if(!isStop)
				{
					if(alMusic.size() == 0 && alVideo.size() == 0 && alPlaylist.size() == 0)
					{
						Toast toast = Toast.makeText(getApplicationContext(),"Không tìm thấy kết quả!", Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						// Goes through AddList instead of handler directly, so a fresh progress
						// dialog is shown while rows are built.
						AddList("");
					}
				}
			}catch(Exception e){
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout is set first because every findViewById below needs it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Records a launch with AppRater, which decides whether to prompt for a rating.
		AppRater.app_launched(this);
		new Airpush(getApplicationContext(), null);
		
		Intent intent = getIntent();
		// Extras that are missing leave the matching list null, and rendering then draws nothing.
		alMusic = intent.getParcelableArrayListExtra("music");
		alVideo = intent.getParcelableArrayListExtra("video");
		alPlaylist = intent.getParcelableArrayListExtra("playlist");
		isStop = false;
		
		ialbum = (ImageView) findViewById(R.id.album);
		textSearch = (EditText) findViewById(R.id.txtSearch);
		buttonSearch = (ImageButton) findViewById(R.id.btnSearch);
		layoutmusic = (LinearLayout) findViewById(R.id.layoutmusic);
		layoutvideo = (LinearLayout) findViewById(R.id.layoutvideo);
		layoutplaylist = (LinearLayout) findViewById(R.id.layoutplaylist);
		TextView xemthem_baihat = (TextView) findViewById(R.id.xemthem_baihat);
		TextView xemthem_video = (TextView) findViewById(R.id.xemthem_video);
		TextView xemthem_playlist = (TextView) findViewById(R.id.xemthem_playlist);

		// Tables are created in code and placed inside the layout's section containers; column 1
		// holds the text and is the only one allowed to stretch or shrink.
		tablemusic = new TableLayout(getApplicationContext());
		tablevideo = new TableLayout(getApplicationContext());
		tableplaylist = new TableLayout(getApplicationContext());
		
		layoutmusic.addView(tablemusic);
		tablemusic.setColumnShrinkable(1, true); 
		tablemusic.setColumnStretchable(1, true);
		
		layoutvideo.addView(tablevideo);
		tablevideo.setColumnShrinkable(1, true); 
		tablevideo.setColumnStretchable(1, true); 
		
		layoutplaylist.addView(tableplaylist);
		tableplaylist.setColumnShrinkable(1, true); 
		tableplaylist.setColumnStretchable(1, true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Integer division: a 720-pixel screen gives widths 90 and widthid 90/5*4 = 72; a
		// 1080-pixel screen gives 135 and 108.
		widths = dm.widthPixels/8;
		widthid = widths/5*4;
		
		// The album image opens ListAlbumActivity with checkBack set to true.
		ialbum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					doubleBackToExitPressedOnce = false;
					Intent intent = new Intent(MainActivity.this, ListAlbumActivity.class);
					intent.putExtra("checkBack", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);				
				} catch (Exception e) { }
			}
		});
		
		// Shows a search action on the soft keyboard; the key listener below reacts to Enter
		// key-down events.
		textSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		textSearch.setOnKeyListener(new OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only Enter key-down runs the search; Enter key-up and all other keys return
		        // false so the EditText handles them normally.
		        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

		        	doubleBackToExitPressedOnce = false;
		        	String key = textSearch.getText().toString();
					// An empty keyword only shows a toast and starts no load.
					if(key.length() == 0)
					{
						Toast toast = Toast.makeText(getApplicationContext(),"Vui lòng nhập vào từ khóa!", Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						// Hides the keyboard so it does not cover the progress dialog and results.
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textSearch.getWindowToken(),0);
						// Characters such as &, # and ? are escaped, so the keyword stays one query value.
						key = Uri.encode(Utils.ConvertUnsign(key), " ");
						// Tables are cleared before loading so new results never mix with old
						// rows.
						tablemusic.removeAllViews();
						tablevideo.removeAllViews();
						tableplaylist.removeAllViews();
						if(Utils.kindWeb.equals("0"))
						{
							// Spaces kept by the encoding are turned into '+'; for a keyword that
							// ConvertUnsign leaves as "a b&c", the query value becomes "a+b%26c".
							String music = "http://www.nhaccuatui.com/tim-kiem/bai-hat?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&b=&page=1";
							String video = "http://www.nhaccuatui.com/tim-kiem/mv?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&b=&page=1";
							String playlist = "http://www.nhaccuatui.com/tim-kiem/playlist?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&b=&page=1";
							// Each source builds three search URLs for songs, videos and
							// playlists; if kindWeb holds none of the three values, no search
							// starts.
							SearchHome(music,video,playlist);
						}
						else if(Utils.kindWeb.equals("1"))
						{
							String music = "http://mp3.zing.vn/tim-kiem/bai-hat.html?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&p=1";
							String video = "http://mp3.zing.vn/tim-kiem/video.html?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&p=1";
							String playlist = "http://mp3.zing.vn/tim-kiem/playlist.html?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&p=1";
							SearchHome(music,video,playlist);
						}
						else if(Utils.kindWeb.equals("2"))
						{
							String music = "http://hcm.nhac.vui.vn/tim-nhac/"+Utils.ConvertUnsign(key).replace(" ", "+")+"?type=6&page=1";
							String video = "http://hcm.nhac.vui.vn/tim-nhac/"+Utils.ConvertUnsign(key).replace(" ", "+")+"?type=7&page=1";
							String playlist = "http://hcm.nhac.vui.vn/tim-nhac/"+Utils.ConvertUnsign(key).replace(" ", "+")+"?type=3&page=1";
							SearchHome(music,video,playlist);
						}
					}
		          // Consumes Enter even for an empty keyword, so the key does not reach the
		          // EditText.
		          return true;
		        }
		        return false;
		    }
		});
		
		// Runs the same steps as the Enter handler above; changes to one usually need to be made
		// in both.
		buttonSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					doubleBackToExitPressedOnce = false;
					String key = textSearch.getText().toString();
					if(key.length() == 0)
					{
						Toast toast = Toast.makeText(getApplicationContext(),"Vui lòng nhập vào từ khóa!", Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textSearch.getWindowToken(),0);
						// Characters such as &, # and ? are escaped, so the keyword stays one query value.
						key = Uri.encode(Utils.ConvertUnsign(key), " ");
						tablemusic.removeAllViews();
						tablevideo.removeAllViews();
						tableplaylist.removeAllViews();
						if(Utils.kindWeb.equals("0"))
						{
							String music = "http://www.nhaccuatui.com/tim-kiem/bai-hat?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&b=&page=1";
							String video = "http://www.nhaccuatui.com/tim-kiem/mv?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&b=&page=1";
							String playlist = "http://www.nhaccuatui.com/tim-kiem/playlist?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&b=&page=1";
							SearchHome(music,video,playlist);
						}
						else if(Utils.kindWeb.equals("1"))
						{
							String music = "http://mp3.zing.vn/tim-kiem/bai-hat.html?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&p=1";
							String video = "http://mp3.zing.vn/tim-kiem/video.html?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&p=1";
							String playlist = "http://mp3.zing.vn/tim-kiem/playlist.html?q="+Utils.ConvertUnsign(key).replace(" ", "+")+"&p=1";
							SearchHome(music,video,playlist);
						}
						else if(Utils.kindWeb.equals("2"))
						{
							String music = "http://hcm.nhac.vui.vn/tim-nhac/"+Utils.ConvertUnsign(key).replace(" ", "+")+"?type=6&page=1";
							String video = "http://hcm.nhac.vui.vn/tim-nhac/"+Utils.ConvertUnsign(key).replace(" ", "+")+"?type=7&page=1";
							String playlist = "http://hcm.nhac.vui.vn/tim-nhac/"+Utils.ConvertUnsign(key).replace(" ", "+")+"?type=3&page=1";
							SearchHome(music,video,playlist);
						}
					}
				} catch (Exception e) { }
			}
		});
		
		// Passes the whole list, not only the four rows shown, to MusicActivity with the section
		// label as "name".
		xemthem_baihat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					try {
						doubleBackToExitPressedOnce = false;
						Intent intent = new Intent(MainActivity.this, MusicActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putParcelableArrayListExtra("music", alMusic);
						intent.putExtra("name", "Bài hát");
						startActivity(intent);	
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
		
		xemthem_video.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					try {
						doubleBackToExitPressedOnce = false;
						Intent intent = new Intent(MainActivity.this, MusicActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putParcelableArrayListExtra("music", alVideo);
						intent.putExtra("name", "Video");
						startActivity(intent);	
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
		
		xemthem_playlist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					try {
						doubleBackToExitPressedOnce = false;
						Intent intent = new Intent(MainActivity.this, MusicActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putParcelableArrayListExtra("music", alPlaylist);
						intent.putExtra("name", "Playlist");
						startActivity(intent);	
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
		// Renders the lists that came with the intent; onResume may replace them right after if
		// the category preference differs.
		AddList("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu choice clears the armed back press.
		doubleBackToExitPressedOnce = false;
		switch (item.getItemId()) {
		case R.id.menu_about:
			about();
			return true;
		case R.id.action_settings:
			settings();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void about() {
		Intent intent = new Intent(this,AboutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	/**
	 * Opens the settings screen of the current source; onResume reloads the home lists when the
	 * chosen category has changed.
	 */
	private void settings() {
		// Source "0" and any unrecognised kindWeb value open the first preferences screen.
		Class<?> screen = PreferencesNhaccuatui.class;
		if(Utils.kindWeb.equals("1"))
			screen = PreferencesMp3zing.class;
		else if(Utils.kindWeb.equals("2"))
			screen = PreferencesNhacvui.class;
		Intent intent = new Intent(this,screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	/**
	 * Shows a progress dialog, then posts message 0 from a worker thread so handler builds the
	 * rows once the current lists are in place.
	 */
	public void AddList(final String linkms)
	{
		try {
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling only interrupts the thread; isStop is untouched, and handler does
					// not check it.
					if(downloadThread.isAlive()){
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});
			// Back may cancel the dialog, but a tap outside it may not.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			
			downloadThread = new Thread() {
				@Override
				public void run() {
					if(linkms.equals(""))
						handler.sendEmptyMessage(0);
					else
						handler.sendEmptyMessage(0);
				}
			};
			downloadThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Shows the ad once on the first back press after it exists, then drops it.
		if (startAppAd != null) {
			startAppAd.show();
			startAppAd = null;
		}
		
		// The first press only arms the flag and shows a hint; the second press in a row calls the
		// default back handling, which closes the activity.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Nhấn nút back một lần nữa để thoát", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    if (startAppAd != null) {
	    	// doHome reports whether an ad was shown; only then is the reference dropped, so an
	    	// unshown ad can be tried again on a later pause.
	    	boolean showAd = startAppAd.doHome();
	    	if(showAd)
	    		startAppAd = null;
	    }
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Stays empty if kindWeb holds none of the three values, and the comparison below then
	    // uses the empty string.
	    String kindmusic = "";
		// Each source keeps its category choice under its own preference key with its own default.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(Utils.kindWeb.equals("0"))
			kindmusic = prefs.getString("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui");
		else if(Utils.kindWeb.equals("1"))
			kindmusic = prefs.getString("pref_key_mp3zing_config", "kind_vietnam_mp3zing");
		else if(Utils.kindWeb.equals("2"))
			kindmusic = prefs.getString("pref_key_nhacvui_config", "kind_vietnam_nhacvui");
		// Reloads only when the stored category differs from Utils.kindMusic; otherwise the lists
		// from the intent or the last search stay on screen.
		if(!kindmusic.equals(Utils.kindMusic))
		{
			// Updated before ReloadHome because the worker reads Utils.kindMusic to choose its
			// links.
			Utils.kindMusic = kindmusic;
			tablemusic.removeAllViews();
			tablevideo.removeAllViews();
			tableplaylist.removeAllViews();
			ReloadHome();
		}
	}
	
	/**
	 * Fetches the home lists for the current source and category on a worker thread, then posts to
	 * handlerReloadhome.
	 */
	public void ReloadHome()
	{
		try {
			// Reset so a cancel from an earlier load does not suppress these results.
			isStop = false;
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isStop = true;
					if(downloadThread.isAlive()){
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			
			downloadThread = new Thread() {
				@Override
				public void run() {
					// For each source, getLinkKindofMusic maps the category to three links, one
					// each for songs, videos and playlists, which the source's parsers then read.
					if(Utils.kindWeb.equals("0"))
					{
						String linkMusic = Utils.getLinkKindofMusic("nhaccuatui",Utils.kindMusic,"music",getApplicationContext());
						String linkVideo = Utils.getLinkKindofMusic("nhaccuatui",Utils.kindMusic,"video",getApplicationContext());
						String linkPlaylist = Utils.getLinkKindofMusic("nhaccuatui",Utils.kindMusic,"playlist",getApplicationContext());
						
						alMusic = Utils.getMusicNhaccuatui(linkMusic);
						// A value without "http" is used as a keyword and turned into a video
						// search URL for the same source, read by searchVideoNhaccuatui.
						if(linkVideo.contains("http"))
						{
							alVideo = Utils.getVideoNhaccuatui(linkVideo);
						}
						else
						{
							alVideo = Utils.searchVideoNhaccuatui("http://www.nhaccuatui.com/tim-kiem/mv?q="+Utils.ConvertUnsign(linkVideo).replace(" ", "+")+"&b=&page=1");
						}
						// Playlists follow the same rule: a value without "http" becomes a
						// playlist search query.
						if(linkPlaylist.contains("http"))
						{
							alPlaylist = Utils.getPlaylistNhaccuatui(linkPlaylist);
						}
						else
						{
							alPlaylist = Utils.getPlaylistNhaccuatui("http://www.nhaccuatui.com/tim-kiem/playlist?q="+Utils.ConvertUnsign(linkPlaylist).replace(" ", "+")+"&b=&page=1");
						}
					}
					else if(Utils.kindWeb.equals("1"))
					{
						String linkMusic = Utils.getLinkKindofMusic("mp3zing",Utils.kindMusic,"music",getApplicationContext());
						String linkVideo = Utils.getLinkKindofMusic("mp3zing",Utils.kindMusic,"video",getApplicationContext());
						String linkPlaylist = Utils.getLinkKindofMusic("mp3zing",Utils.kindMusic,"playlist",getApplicationContext());
						
						alMusic = Utils.getMusicMp3zing(linkMusic);
						alVideo = Utils.getVideoMp3zing(linkVideo);
						alPlaylist = Utils.getPlaylistMp3zing(linkPlaylist);
					}
					else if(Utils.kindWeb.equals("2"))
					{
						String linkMusic = Utils.getLinkKindofMusic("nhacvui",Utils.kindMusic,"music",getApplicationContext());
						String linkVideo = Utils.getLinkKindofMusic("nhacvui",Utils.kindMusic,"video",getApplicationContext());
						String linkPlaylist = Utils.getLinkKindofMusic("nhacvui",Utils.kindMusic,"playlist",getApplicationContext());
						
						alMusic = Utils.getMusicNhacvui(linkMusic);
						alVideo = Utils.getVideoNhacvui(linkVideo);
						alPlaylist = Utils.getPlaylistNhacvui(linkPlaylist);
					}
					// Posted whether or not the lists were filled; handlerReloadhome decides
					// between a toast and rendering.
					handlerReloadhome.sendEmptyMessage(0);
				}
			};
			downloadThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Takes the three ready-made search URLs from the search handlers and fetches each section on
	 * a worker thread.
	 */
	public void SearchHome(final String music,final String video,final String plist)
	{
		try {
			isStop = false;
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isStop = true;
					if(downloadThread.isAlive()){
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			
			downloadThread = new Thread() {
				@Override
				public void run() {
					if(Utils.kindWeb.equals("0"))
					{		
						// For source "0" the song and playlist parsers used for home lists also
						// read search pages, while videos use a dedicated search parser.
						alMusic = Utils.getMusicNhaccuatui(music);
						alVideo = Utils.searchVideoNhaccuatui(video);
						alPlaylist = Utils.getPlaylistNhaccuatui(plist);
					}
					else if(Utils.kindWeb.equals("1"))
					{
						alMusic = Utils.searchMusicMp3zing(music);
						alVideo = Utils.searchVideoMp3zing(video);
						alPlaylist = Utils.searchPlaylistMp3zing(plist);
					}
					else if(Utils.kindWeb.equals("2"))
					{
						alMusic = Utils.searchMusicNhacvui(music);
						alVideo = Utils.searchVideoNhacvui(video);
						alPlaylist = Utils.searchPlaylistNhacvui(plist);
					}
					// Shares handlerReloadhome with ReloadHome, so search results are shown the
					// same way as a home reload.
					handlerReloadhome.sendEmptyMessage(0);
				}
			};
			downloadThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Xử lý link download: bài hát, video, playlist
	private Handler handlerGetlink = new Handler() {
        // Acts on loadlink's result code: 1 lookup failed, 2 single song, 3 single video, any
        // other code (4 in practice) a playlist.
        public void handleMessage(Message msg) {
        	try{
        		if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
        		}
        		// Results of a cancelled lookup are dropped without any toast.
        		if(!isStop)
        		{
        			if(msg.what==1)
        			{
	        			Toast toast = Toast.makeText(getApplicationContext(),"Không thể tải bài hát!", Toast.LENGTH_LONG);
	    				toast.show();
        			}
        			else if(msg.what == 2)
        			{
        				// Only the first entry of alDownload is used for a single song or video; an
        				// empty result gets the failure toast.
        				if (alDownload.size() > 0 && alDownload.get(0).getLinkDownload() != null
        						&& !alDownload.get(0).getLinkDownload().equals("")) {
        					// Downloads the first entry into the Audio folder, the same folder the
        					// overwrite check looked in.
        					DownloadTask dt = new DownloadTask(getApplicationContext(), alDownload.get(0).getTitle(),
        							alDownload.get(0).getArtist(),Utils.pathdownload + "Audio", "Bài hát");
        					dt.execute(alDownload.get(0).getLinkDownload());
        				} else {
        					Toast toast = Toast.makeText(getApplicationContext(),"Không thể tải bài hát!", Toast.LENGTH_LONG);
        					toast.show();
        				}
        			}
        			else if(msg.what == 3)
        			{
        				if (alDownload.size() > 0 && alDownload.get(0).getLinkDownload() != null
        						&& !alDownload.get(0).getLinkDownload().equals("")) {
        					// Videos go to the Video folder, matching the .mp4 existence check in
        					// the row handler.
        					DownloadTask dt = new DownloadTask(getApplicationContext(), alDownload.get(0).getTitle(),
        							alDownload.get(0).getArtist(),Utils.pathdownload + "Video", "Video");
        					dt.execute(alDownload.get(0).getLinkDownload());
        				} else {
        					Toast toast = Toast.makeText(getApplicationContext(),"Không thể tải bài hát!", Toast.LENGTH_LONG);
        					toast.show();
        				}
        			}
        			else
        			{
        				// An empty playlist shows a toast; otherwise the user confirms with the
        				// track count in the message.
        				if(alDownload.size() == 0)
        				{
        					Toast toast = Toast.makeText(getApplicationContext(),"Không thể tải bài hát!", Toast.LENGTH_LONG);
            				toast.show();
        				}
        				else
        				{
		    				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage("Playlist '"+folderplaylist+"' có tổng cộng "+alDownload.size()+" bài hát, bạn có muốn download ?")
							.setCancelable(false)
							.setPositiveButton("Có", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Creates the playlist folder only after confirmation, so
									// declining leaves nothing on disk.
									File audio = new File(Utils.pathdownload+folderplaylist);
									if(!audio.exists())
										audio.mkdirs();
									// Starts one DownloadTask per track, all into the same folder;
									// for a 12-track playlist that is 12 tasks started from this
									// loop.
									for(int i=0;i<alDownload.size();i++)
				    				{
				    					DownloadTask dt = new DownloadTask(getApplicationContext(), alDownload.get(i).getTitle(),
				    							alDownload.get(i).getArtist(),Utils.pathdownload+folderplaylist, "Playlist");
				    					dt.execute(alDownload.get(i).getLinkDownload());
				    				}
								}
							})
							.setNegativeButton("Không", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
        				}
        			}
        		}
			}catch(Exception e){
				e.printStackTrace();
			}
         }
    };
  /**
   * Written by loadlink's worker before it posts 4, and read by handlerGetlink for the prompt and
   * the target folder.
   */
  private String folderplaylist;
    /**
     * Filled by loadlink's worker before each message; handlerGetlink reads index 0 for single
     * items and all entries for playlists.
     */
    private ArrayList<MusicData> alDownload;

	/**
	 * Builds a playlist folder name from "<title> - <artist>", replacing '/' before ConvertUnsign
	 * and both '/' and '\' after it, so the name does not create nested folders; a title "A/B"
	 * with artist "C" enters ConvertUnsign as "A_B - C".
	 */
	private static String playlistFolderName(MusicData md)
	{
		String name = Utils.ConvertUnsign(md.getTitle().replace("/", "_") + " - "+ md.getArtist().replace("/", "_"));
		return name.replace("/", "_").replace("\\", "_");
	}
	/**
	 * Resolves download links for one item on a worker thread and posts a result code to
	 * handlerGetlink; kind must be "Bài hát", "Video" or "Playlist".
	 */
	private void loadlink(final MusicData md,final String kind)
	{
		try {
			isStop = false;
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isStop = true;
					if(downloadThread.isAlive()){
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			
			downloadThread = new Thread() {
				@Override
				public void run() {
					try{
						// Each test checks both source and kind, so for known values exactly one
						// branch runs; the code sent tells the handler how to treat alDownload.
						if(Utils.kindWeb.equals("0") && kind.equals("Bài hát"))
						{		
							alDownload = Utils.getLinkDownloadMusicNhaccuatui(md);
							handlerGetlink.sendEmptyMessage(2);
						}
						if(Utils.kindWeb.equals("0") && kind.equals("Video"))
						{
							alDownload = Utils.getLinkDownloadVideoNhaccuatui(md);
							handlerGetlink.sendEmptyMessage(3);
						}
						if(Utils.kindWeb.equals("0") && kind.equals("Playlist"))
						{
							// Set before the message is posted so the handler can show and create
							// the matching folder.
							folderplaylist = playlistFolderName(md);
							// Playlists are looked up by the item's link, while single songs and
							// videos pass the whole item.
							alDownload = Utils.getLinkDownloadPlaylistNhaccuatui(md.getLink());
							handlerGetlink.sendEmptyMessage(4);
						}
						if(Utils.kindWeb.equals("1") && kind.equals("Bài hát"))
						{		
							alDownload = Utils.getLinkDownloadMusicMp3zing(md);
							handlerGetlink.sendEmptyMessage(2);
						}
						if(Utils.kindWeb.equals("1") && kind.equals("Video"))
						{
							alDownload = Utils.getLinkDownloadVideoMp3zing(md);
							handlerGetlink.sendEmptyMessage(3);
						}
						if(Utils.kindWeb.equals("1") && kind.equals("Playlist"))
						{
							folderplaylist = playlistFolderName(md);
							alDownload = Utils.getLinkDownloadPlaylistMp3zing(md.getLink());
							handlerGetlink.sendEmptyMessage(4);
						}
						if(Utils.kindWeb.equals("2") && kind.equals("Bài hát"))
						{		
							alDownload = Utils.getLinkDownloadMusicNhacvui(md);
							handlerGetlink.sendEmptyMessage(2);
						}
						if(Utils.kindWeb.equals("2") && kind.equals("Video"))
						{
							alDownload = Utils.getLinkDownloadVideoNhacvui(md);
							handlerGetlink.sendEmptyMessage(3);
						}
						if(Utils.kindWeb.equals("2") && kind.equals("Playlist"))
						{
							folderplaylist = playlistFolderName(md);
							alDownload = Utils.getLinkDownloadPlaylistNhacvui(md.getLink());
							handlerGetlink.sendEmptyMessage(4);
						}
					}catch(Exception e){
						// Any exception during the lookup posts code 1, which the handler shows as
						// a failure toast unless the load was cancelled.
						handlerGetlink.sendEmptyMessage(1);
					}
				}
			};
			downloadThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
