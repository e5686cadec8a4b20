/*
 * Plays a list of MusicData tracks passed in the launching intent, under a kind string that
 * changes what the fetchers and the buttons do. LoadHome builds the screen and calls AddList,
 * whose background thread asks Utils for playable links; handler then starts a MediaPlayer on the
 * first track, shows its lyric and lists the tracks in a table. NextSong and the previous button
 * swap the one shared MediaPlayer, and moveSeekBarThread polls it every 100 ms to move the seek
 * bar, while current holds the position a pause saved. AddRelation and relationHandler fill a
 * second table with related items, and picking one rebuilds the whole screen through Exit(false)
 * and LoadHome.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.DownloadTask;
import melterio.music.nhaccuatoi.support.Utils;

@SuppressLint("HandlerLeak")
public class PlayActivity extends Activity {
	/**
	 * The one player of the screen; each track switch stops and releases it before the next is
	 * created, and it is null after Exit(false) or when MediaPlayer.create could not prepare a
	 * track.
	 */
	private MediaPlayer mp;	
	/**
	 * alMusic starts as the intent's list, or a one-item list on a reload, and is replaced by the
	 * fetcher's result in AddList; relationMusic holds what the second table shows.
	 */
	private ArrayList<MusicData> alMusic, relationMusic;
	/**
	 * kind comes from the intent and keeps its value across reloads with a related item;
	 * parentLink is the page link of the first entry at load time; folderplaylist names the folder
	 * for playlist downloads.
	 */
	private String kind, parentLink, folderplaylist;
	/**
	 * currentSong indexes alMusic; current is a resume position in ms, 0 meaning none saved;
	 * checkLoad counts empty loads in a row; widths and widthid are row sizes taken from the
	 * screen width.
	 */
	private int currentSong, current, checkLoad, widths, widthid;
	/**
	 * Shared by AddList and AddRelation, so the visible dialog's cancel listener interrupts
	 * whichever fetch was started last.
	 */
	private Thread downloadThread;
	private WebView videoView;
	private ProgressDialog dialog;
	private SeekBar seekbar;
	private LinearLayout layoutmusic, layoutrelate;
	private TextView title, timbaihatlienquan, displayLyric;
	private ImageView ivprevious, ivplay, ivnext, ivndownload;
	/**
	 * Set when the loading dialog is cancelled so both handlers drop the result that may still
	 * arrive; each new fetch clears it.
	 */
	private Boolean isStop;
	/**
	 * Built in code rather than in the layout: tablemusic lists alMusic and tablerelation the
	 * related items.
	 */
	private TableLayout tablemusic, tablerelation;
	// The one call listener of the screen, kept over reloads so that onDestroy can remove it.
	private PhoneStateListener callListener;
	// Tracks that failed to load one after another; NextSong stops trying once every track has.
	private int failedSongs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// All setup lives in LoadHome so that choosing a related item can rebuild the screen with
		// the same code.
		LoadHome(null);
	};
	
	/**
	 * With mdata null the list and kind are read from the intent; with a list given only alMusic
	 * changes and kind keeps its earlier value. The content view is set again on each call, so
	 * views and tables are built anew, and the call ends by starting AddList.
	 */
	private void LoadHome(ArrayList<MusicData> mdata) {		
		setContentView(R.layout.activity_play);
		
		Intent intent = getIntent();
		if(mdata!=null)
			alMusic = mdata;
		else{
			alMusic = intent.getParcelableArrayListExtra("music");
			kind = intent.getStringExtra("kind");
		}	
			
		isStop = false;	
		
		relationMusic = new ArrayList<MusicData>();		
		layoutmusic=(LinearLayout)findViewById(R.id.layoutplay);		
		layoutrelate=(LinearLayout)findViewById(R.id.layoutrelate);		
		videoView=(WebView)findViewById(R.id.vvvideoplay);
		seekbar=(SeekBar)findViewById(R.id.seekbark);
		title=(TextView)findViewById(R.id.txttitleplay);
		// The list must hold at least one entry, since entry 0 gives the title before anything is
		// fetched.
		title.setText(Html.fromHtml("<html>"+alMusic.get(0).getTitle()+" - "+alMusic.get(0).getArtist()+"</html>"));	
		// Slashes in the title become underscores so the name stays a single folder level under
		// the download path; it is taken from the entry as passed in, before AddList replaces the
		// list.
		folderplaylist=Utils.ConvertUnsign(alMusic.get(0).getTitle().replace("/", "_")+" - "+alMusic.get(0).getArtist());	
		displayLyric=(TextView)findViewById(R.id.displayLyric);
		
		timbaihatlienquan=(TextView)findViewById(R.id.timbaihatlienquan);
		
		tablemusic=new TableLayout(getApplicationContext());
		layoutmusic.addView(tablemusic);
		// Column 1 holds the title text; shrinkable and stretchable, it takes the width left by
		// the icon and the download button and wraps long titles.
		tablemusic.setColumnShrinkable(1, true);
		tablemusic.setColumnStretchable(1, true);
		
		tablerelation=new TableLayout(getApplicationContext());
		layoutrelate.addView(tablerelation);
		tablerelation.setColumnShrinkable(1, true);
		tablerelation.setColumnStretchable(1, true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Row sizes follow the screen: on a 1080 px wide display widths is 135 and widthid is
	    // 135/5*4 = 27*4 = 108 px, the integer division done before the multiply.
	    widths=dm.widthPixels/8;
	    widthid=widths/5*4;
	    
		// The video area is 26% of the screen width tall and sits below the top bar: 1080 px wide
		// gives 280 px, the cast dropping the .8.
		LayoutParams layoutParams=new LayoutParams(LayoutParams.FILL_PARENT,
				(int)(dm.widthPixels*0.26));
		layoutParams.addRule(RelativeLayout.BELOW,R.id.toptitleplay);		
		
		videoView.setLayoutParams(layoutParams);
		// Shows a bundled animated image at the full view width with no page margin or padding.
		videoView.loadDataWithBaseURL("blarg://ignored", 
			"<!DOCTYPE HTML> <html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:og=\"http://opengraphprotocol.org/schema/\" xmlns:fb=\"http://www.facebook.com/2008/fbml\"> <head></head> <body bgcolor=\"#00000000\" style=\"margin:0 0 0 0; padding:0 0 0 0;\"> <img src=\"file:///android_asset/dj_entertainment.gif\" width=\"100%\" /> </body> </html>", 
			"text/html", "utf-8", null);
		
		// The fill is a rounded rectangle in the color built from these RGB parts; the
		// left-gravity horizontal ClipDrawable shows only the share of it that matches the
		// progress level.
		String color=Utils.colorDecToHex(18, 101, 136);		
		float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };			
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		pgDrawable.getPaint().setColor(Color.parseColor(color));	
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		seekbar.setProgressDrawable(progress); 
		seekbar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		
		// The thumb is scaled to 20 by 20 pixels and given explicit bounds so the seek bar can
		// place it.
		Bitmap bmpScaled = Bitmap.createScaledBitmap(
				((BitmapDrawable)getResources().getDrawable(R.drawable.shine_btn)).getBitmap(), 20, 20, true);
		Drawable newThumb = new BitmapDrawable(getResources(),bmpScaled);
		newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(),
				newThumb.getIntrinsicHeight());
		seekbar.setThumb(newThumb);
		
		ivprevious=(ImageView)findViewById(R.id.ivprevious);
		ivplay=(ImageView)findViewById(R.id.ivplay);
		ivnext=(ImageView)findViewById(R.id.ivnext);
		ivndownload=(ImageView)findViewById(R.id.ivndownload);
		
		timbaihatlienquan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{	
					// Each tap empties the related table first, so repeated taps replace its rows
					// rather than stacking them.
					tablerelation.removeAllViews();
					AddRelation(parentLink);					
				}
				catch(Exception ex){		
					ex.printStackTrace();
				}			
			}					
		});			
		
		ivprevious.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// Stepping back is refused only for the "Bài hát" kind; other kinds wrap from
					// the first track to the last, so with 4 tracks index 0 goes to 3.
					if(kind.equals("Bài hát")){
						Toast toast =Toast.makeText(getApplicationContext(),"Không có bài hát phía trước!",
								Toast.LENGTH_SHORT);							
						toast.show();
						return;
					}
					
					if(currentSong==0){
						currentSong=alMusic.size()-1;
					}
					else{
						--currentSong;
					}
					
					// The resume position belongs to the old track, so it is cleared before that
					// player is stopped and released.
					current=0;
					if(mp!=null){
						if(mp.isPlaying()){					
							mp.pause();    		
						}	    		   		
						mp.stop();
						mp.release();
					}
					
					mp = MediaPlayer.create(PlayActivity.this, Uri.parse(alMusic.get(currentSong).getLinkDownload()));			
					// A null player means the link could not be prepared; a one-track list stops
					// here, and a longer one moves forward through NextSong, which skips further
					// failing tracks.
					if(mp==null){
						Toast toast =Toast.makeText(getApplicationContext(),"Bài hát bị lỗi!", Toast.LENGTH_LONG);							
						toast.show();
						if(alMusic.size()==1)
							return;
						
						NextSong(true);
						return;
					}
					
					mp.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {					
							// Advances only when the finished player reports a nonzero position,
							// so a completion reported at position 0 leaves the screen on this
							// track.
							if(mp.getCurrentPosition()!=0){
								current=0;							
								NextSong(true);							
							}
						}
					});
					
					title.setText(Html.fromHtml("<html>"+alMusic.get(currentSong).getTitle()+" - "+
							alMusic.get(currentSong).getArtist()+"</html>"));
					
					ivplay.setBackgroundResource(R.drawable.pause);
					seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override public void onStopTrackingTouch(SeekBar arg0) {}
						@Override public void onStartTrackingTouch(SeekBar arg0) {}					
						@Override
						public void onProgressChanged(SeekBar arg0, int progress,
								boolean fromUser) {
							if (fromUser) {
								// Seek bar units are milliseconds, because its max is set to the
								// track duration. A paused track resumes from here.
								mp.seekTo(progress);
								current=progress;
							}
						}
					});
					
					// Max and progress are set before start so the bar is right before the first
					// poll; calling run() directly starts the 100 ms loop from this thread.
					seekbar.setMax(mp.getDuration());
					seekbar.setProgress(mp.getCurrentPosition());
					mp.start();
					moveSeekBarThread.run();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}		
	    });
		
		ivplay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				try{
					// Only the "Bài hát" and "Playlist" kinds toggle playback; a pause stores the
					// position in current so the resume branch can seek back to it.
					if(kind.equals("Bài hát") || kind.equals("Playlist")){	
						if(mp.isPlaying()){
							current=mp.getCurrentPosition();
							mp.pause();
							ivplay.setBackgroundResource(R.drawable.play);
						}
						else{
							// Resume happens only from a position saved by a pause, or from where the
							// seek bar was dragged since. When current is 0 after a track switch,
							// nothing happens.
							if(current!=0 && !mp.isPlaying()){
								mp.seekTo(current);	
								mp.start();
								ivplay.setBackgroundResource(R.drawable.pause);
								moveSeekBarThread.run();
							}
						}
					}		
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}					
	    });
		
		ivnext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// Next is refused for the "Bài hát" and "Video" kinds; other kinds advance
					// with wrap-around through NextSong.
					if(kind.equals("Bài hát")|| kind.equals("Video")){
						Toast toast =Toast.makeText(getApplicationContext(),"Không có bài hát kế tiếp", Toast.LENGTH_SHORT);
						toast.show();
					}
					else{
						NextSong(true);
					}
				}
				catch(Exception ex){		
					ex.printStackTrace();
				}
			}	
		});
		
		ivndownload.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// Handles the "Bài hát" kind as one file and the "Playlist" kind as a folder
					// of files; any other kind falls through and nothing is downloaded.
					if(alMusic.size()==0){
						Toast toast =Toast.makeText(getApplicationContext(),"Không có bài hát để tải!", Toast.LENGTH_LONG);
						toast.show();
						return;
					}					
					
					if(kind.equals("Bài hát")){							
						String musicname=Html.fromHtml("<html>"+alMusic.get(0).getTitle()+" - "+
								alMusic.get(0).getArtist()+"</html>").toString();
						// Looks for 'title - artist.mp3' in the Audio folder, the name taken from
						// fromHtml so markup and entities are resolved; a file already there needs
						// confirmation before it is fetched again.
						File audio = new File(Utils.pathdownload + "Audio" + File.separator
								+ musicname + ".mp3");
						if (!audio.exists()) {								 
							new DownloadTask(getApplicationContext(), 
									alMusic.get(0).getTitle(),
									alMusic.get(0).getArtist(), 
									Utils.pathdownload + "Audio",kind)
							.execute((alMusic.get(0).getLinkDownload()));
						} 
						else {	
							AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
				    		builder.setMessage("Bài hát '"+ musicname +"' đã tồn tại, bạn có muốn chép đè ?")
				    		.setCancelable(false)
				    		.setPositiveButton("Có", new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int id) {
				    				new DownloadTask(getApplicationContext(), 
				    						alMusic.get(0).getTitle(),
				    						alMusic.get(0).getArtist(), 
											Utils.pathdownload + "Audio",kind)
				    				.execute((alMusic.get(0).getLinkDownload()));	
				    				}
				    			})
				    			.setNegativeButton("Không",new DialogInterface.OnClickListener() {
				    				public void onClick(DialogInterface dialog, int id) {
				    					dialog.cancel();
				    				}
				    			});
				    		AlertDialog alert = builder.create();
				    		alert.show();	    		     						
						}	
					}	
					else if(kind.equals("Playlist")){
						// The playlist folder's existence marks an earlier download; on
						// confirmation the folder is created and one DownloadTask is started per
						// track, all with the same target folder.
						final File audio = new File(Utils.pathdownload + folderplaylist);
						if (!audio.exists()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
							builder.setMessage("Playlist '"+folderplaylist+"' có tổng cộng "+alMusic.size()+" bài hát, bạn có muốn download ?")
							.setCancelable(false)
							.setPositiveButton("Có", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									audio.mkdirs();

									for(int i=0;i<alMusic.size();i++){
										new DownloadTask(getApplicationContext(), 
	    										alMusic.get(i).getTitle(),
	    										alMusic.get(i).getArtist(), 
												Utils.pathdownload + folderplaylist,kind)
	    								.execute((alMusic.get(i).getLinkDownload()));										
									} 
								}
							})
							.setNegativeButton("Không",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();	    		     						
						} 
						else {	
							// When the folder is already there, confirming starts the same
							// per-track tasks without creating it again.
							AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
							builder.setMessage("Playlist '"+ folderplaylist +"' đã tồn tại, bạn có muốn chép đè ?")
							.setCancelable(false)
							.setPositiveButton("Có", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Toast toast =Toast.makeText(getApplicationContext(),"Bạn đang download playlist '"+folderplaylist+"' có tổng cộng "+alMusic.size()+" bài hát !",
											Toast.LENGTH_LONG);
									toast.show();

									for(int i=0;i<alMusic.size();i++){
										new DownloadTask(getApplicationContext(), 
	    										alMusic.get(i).getTitle(),
	    										alMusic.get(i).getArtist(), 
												Utils.pathdownload + folderplaylist,kind)
	    								.execute((alMusic.get(i).getLinkDownload()));										
									}  
								}
							})
							.setNegativeButton("Không",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();	    		     						
						}							
					}														
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}		
		}); 
		
		// performClick goes through the play button's listener, so a pause from a call also saves
		// the resume position in current.
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
			  // Playback pauses, as with the play button, when a call rings or is answered, but the
			  // screen is not closed. Going back to idle does not resume playback; the play button
			  // does.
			  if (state == TelephonyManager.CALL_STATE_RINGING) {
				  if(mp!=null && mp.isPlaying()) ivplay.performClick();
			  }

			  else if(state == TelephonyManager.CALL_STATE_IDLE) {
			  }

			  else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
				  if(mp!=null && mp.isPlaying()) ivplay.performClick();
			  } 
			  
			  super.onCallStateChanged(state, incomingNumber);
			}
		};
		
		// Registration happens on the first load only; on a reload callListener is already set,
		// the new listener object is not registered, and the first one keeps acting on the same
		// fields.
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if(mgr != null && callListener == null) {
		  callListener = phoneStateListener;
		  mgr.listen(callListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		// Playback begins from entry 0, and its page link is the key later used to look up related
		// items.
		currentSong=0;
		parentLink=alMusic.get(currentSong).getLink();
		AddList(parentLink);	
	}
	
	/**
	 * Shows a cancelable progress dialog and fetches playable links on a background thread; the
	 * thread only assigns alMusic and posts 0 or 1 to handler, which does the UI work on the main
	 * thread.
	 */
	public void AddList(final String linkms) {			
		try {		
			isStop=false;			
			dialog = ProgressDialog.show(PlayActivity.this, "", "Đang tải...",true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					isStop=true;
					// Interrupting does not by itself end a fetch already under way, so isStop is
					// what keeps its result from being used.
					if(downloadThread.isAlive()){
						downloadThread.interrupt();
						downloadThread=null;
					}
				}				
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			downloadThread = new Thread() {
				public void run() {
					try {						
						// Each kindWeb value selects a different set of Utils fetchers; a song
						// lookup takes the whole first entry, a playlist lookup only its link, and
						// a case with no match, such as the "Video" kind, leaves alMusic as passed
						// in.
						if (Utils.kindWeb.equals("0") && kind.equals("Bài hát")){						
							alMusic=Utils.getLinkDownloadMusicNhaccuatui(alMusic.get(0));					
						}
						if (Utils.kindWeb.equals("0") && kind.equals("Playlist")){
							alMusic=Utils.getLinkDownloadPlaylistNhaccuatui(alMusic.get(0).getLink());
						}							
						if (Utils.kindWeb.equals("1") && kind.equals("Bài hát")){							
							alMusic=Utils.getLinkDownloadMusicMp3zing(alMusic.get(0));							
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Playlist")){
							alMusic=Utils.getLinkDownloadPlaylistMp3zing(alMusic.get(0).getLink());
						}						
						if (Utils.kindWeb.equals("2") && kind.equals("Bài hát")){						
							alMusic=Utils.getLinkDownloadMusicNhacvui(alMusic.get(0));				
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Playlist")){
							alMusic=Utils.getLinkDownloadPlaylistNhacvui(alMusic.get(0).getLink());
						}					
					} catch (Exception e) {
						// A failure posts 1 and returns before the success message, so handler
						// gets one message per fetch.
						handler.sendEmptyMessage(1);
						return;
					}
					handler.sendEmptyMessage(0);
				}
			};
			downloadThread.start();					
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			 try{
				 if (dialog != null && dialog.isShowing()) {
					 dialog.dismiss();
				 }
				 
				 if (isStop==false) {
					 if (msg.what == 1) {
				    	  Toast toast = Toast.makeText(getApplicationContext(), "Không thể tải bài hát!", Toast.LENGTH_LONG);
				    	  toast.show();
				     }
					 else {
						 // The first empty result in a row offers a retry through LoadHome(null),
						 // which reads the intent again; a second in a row, with checkLoad at 2,
						 // shows a message and leaves the screen.
						 if(alMusic.size()==0){
							 checkLoad++;	
							 if(checkLoad==1){
								AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
									builder.setMessage("Không thể tải bài hát, bạn có muốn thử lại ?")
										.setCancelable(false)
										.setPositiveButton("Có", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {					
												LoadHome(null);				
											}
										})
										.setNegativeButton("Không",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												Exit(true);
											}
										});
								AlertDialog alert = builder.create();
								alert.show();				
							 }
							 else{
								Toast toast =Toast.makeText(getApplicationContext(),"Không thể tải bài hát!", Toast.LENGTH_LONG);
					    		toast.show();                     
					    		Exit(true);
							 }
						 }
						 else{
							 // A non-empty result resets the count, so a later empty load gets the
							 // retry offer again.
							 checkLoad=0;	
							 if(kind.equals("Bài hát") || kind.equals("Playlist")){								
								 title.setText(Html.fromHtml("<html>"+alMusic.get(0).getTitle()+" - "+
										 alMusic.get(0).getArtist()+"</html>"));
								 mp = MediaPlayer.create(PlayActivity.this,Uri.parse(alMusic.get(0).getLinkDownload()));
								 // A first track that cannot be loaded goes through NextSong, which reports it
								 // and moves on; the lyric and the tracks are shown either way.
								 if(mp==null) NextSong(false); else {
								 
								 mp.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {					
										if(mp.getCurrentPosition()!=0){
											current=0;							
											NextSong(true);								
										}
									}
								});
								 
								 seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
									@Override public void onStopTrackingTouch(SeekBar arg0) {}
									@Override public void onStartTrackingTouch(SeekBar arg0) {}

									@Override
									public void onProgressChanged(SeekBar arg0, int progress,
											boolean fromUser) {
										if (fromUser) {
											mp.seekTo(progress);
											current=progress;
										}
									}
								
								});
								 
								seekbar.setMax(mp.getDuration());
								seekbar.setProgress(mp.getCurrentPosition());
								mp.start();
								// The index is set to 0 after start, matching the first track just
								// created.
								currentSong=0;
								ivplay.setBackgroundResource(R.drawable.pause);
								moveSeekBarThread.run();
								}
							 } 
							 
							 // The first entry's lyric is shown as HTML; a missing or empty lyric,
							 // or one holding the marker text 'btnShowEditLyric', shows the
							 // fallback text instead.
							 if(alMusic.get(0).getLyric()!=null && !alMusic.get(0).getLyric().equals("")){
								 if(alMusic.get(0).getLyric().contains("btnShowEditLyric"))
									 displayLyric.setText("Chưa có lời bài hát");
								 else
									 displayLyric.setText(Html.fromHtml(alMusic.get(0).getLyric()));
								 
							 }
							 else
								 displayLyric.setText("Chưa có lời bài hát");
							 // One row per track: an icon chosen by kind, the title and artist
							 // text, and for playlists a download button; an exception on one row
							 // is caught so the remaining rows are still added.
							 for (int i=0;i<alMusic.size();i++) {							
								try {
									final MusicData md = alMusic.get(i);
									TableRow tr= new TableRow(getApplicationContext());
									TableLayout.LayoutParams tableRowParams=
											new TableLayout.LayoutParams
											(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
								    tableRowParams.setMargins(0, 0, 0, 0);
									tr.setLayoutParams(tableRowParams);
							        
									ImageButton imageid =new ImageButton(getApplicationContext());
									imageid.setBackgroundColor(04);	
									if(kind.equals("Bài hát"))
										imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
									else if(kind.equals("Video"))
										imageid.setImageDrawable(getResources().getDrawable(R.drawable.video_display));
									else
										imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
									TableRow.LayoutParams idParams=new TableRow.LayoutParams(widthid,widthid);
									imageid.setLayoutParams(idParams);
									imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
									tr.addView(imageid);
									
								    TextView tvPhase = new TextView(tr.getContext());
								    tvPhase.setText(Html.fromHtml("<html>"
								    		+"<h6><font color='#F7FE2E'>"+md.getTitle()+"</font></h6>"
								    		+"<font color='#BDBDBD'>"+md.getArtist()+"</font><br/></html>"));
								    tvPhase.setBackgroundResource(R.drawable.textcolorblue);							    
								    tvPhase.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											try{
												// Only in a playlist does tapping a row play it: the
												// track is found by matching download links, and
												// NextSong(false) plays that index without stepping.
												// With two entries sharing a link the first is
												// played; with no match currentSong stays as it was.
												if(kind.equals("Playlist")){
													for(int j=0;j<alMusic.size();j++){
														if(alMusic.get(j).getLinkDownload().equals(md.getLinkDownload()))
														{
															currentSong=j;
															break;
														}
													}
													NextSong(false);
												}		
											}
											catch(Exception ex){
												ex.printStackTrace();
											}
										}
								    });
								    tr.addView(tvPhase);
								    
								    if(kind.equals("Playlist")){									    	
								    	ImageButton imageDownload =new ImageButton(getApplicationContext());
								    	imageDownload.setBackgroundColor(04);				    
								    	imageDownload.setImageDrawable(getResources().getDrawable(R.drawable.downloadbutton));
										// The download button is a little larger than the icon,
										// widths plus 5, so 140 px on a 1080 px wide screen.
										TableRow.LayoutParams favoriteParams=new TableRow.LayoutParams(widths + 5,widths + 5);
										imageDownload.setLayoutParams(favoriteParams);
										imageDownload.setScaleType(ImageView.ScaleType.CENTER_CROP);
										imageDownload.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												try{									
													// Same check as the main download button, for this
													// row's track, and the file goes into the Audio
													// folder rather than the playlist folder.
													String musicname=Html.fromHtml("<html>"+md.getTitle()+" - "+
															md.getArtist()+"</html>").toString();
													File audio = new File(Utils.pathdownload + "Audio" + File.separator
															+ musicname + ".mp3");
													if (!audio.exists()) {								 
														new DownloadTask(getApplicationContext(), 
									    										md.getTitle(),
									    										md.getArtist(), 
																				Utils.pathdownload + "Audio",kind)
									    								.execute((md.getLinkDownload()));
													} 
													else {	
														AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
									    					builder.setMessage("Bài hát '"+ musicname +"' đã tồn tại, bạn có muốn chép đè ?")
									    						.setCancelable(false)
									    						.setPositiveButton("Có", new DialogInterface.OnClickListener() {
									    							public void onClick(DialogInterface dialog, int id) {									    								
									    								new DownloadTask(getApplicationContext(), 
					    										md.getTitle(),
					    										md.getArtist(), 
																Utils.pathdownload + "Audio",kind)
					    								.execute((md.getLinkDownload()));	
									    							}
									    						})
									    						.setNegativeButton("Không",new DialogInterface.OnClickListener() {
									    							public void onClick(DialogInterface dialog, int id) {
									    								dialog.cancel();
									    							}
									    						});
									    					AlertDialog alert = builder.create();
									    					alert.show();								    				    												
													}						    								
												}
												catch(Exception ex){
													ex.printStackTrace();
												}										
											}
										});
										
										tr.addView(imageDownload);
								    }					    						    							    	
								    tablemusic.addView(tr);	
							  	}
							 	catch(Exception ex){
							 		ex.printStackTrace();
								}							 			
						 	}	
						}
					 }	
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	};
	
	/**
	 * A message restarts the seek bar loop after 100 ms, first removing any pending run so only
	 * one loop stays queued.
	 */
	private Handler handlerms = new Handler(){
		@Override
	    public void handleMessage (Message msg){
	    	try{
	    		handlerms.removeCallbacks(moveSeekBarThread);
	    		handlerms.postDelayed(moveSeekBarThread, 100);
	    	}
	    	catch(Exception ex){
	    		
	    	}
	    }
	};
	
	// Keeps the seek bar in step with playback, polling every 100 ms while playing.
	private Runnable moveSeekBarThread= new Runnable() {
    	public void run() {
    		// The loop ends on its own once playback pauses or stops, or no track could be loaded,
    		// so each start of playback calls run() again.
    		if((kind.equals("Bài hát") || kind.equals("Playlist")) && mp!=null && mp.isPlaying()) {
    			int mediaPos_new = mp.getCurrentPosition();
        	    int mediaMax_new = mp.getDuration();
        	    seekbar.setMax(mediaMax_new);
        	    seekbar.setProgress(mediaPos_new);
        	    // Reposting through handlerms keeps each tick on the main thread, where the seek
        	    // bar may be changed.
        	    handlerms.postDelayed(this, 100);
    		}
    	}
	};
			
	@Override
	public void onBackPressed(){			
		// Back leaves through Exit(true), which also stops playback and clears the resume
		// position.
		Exit(true);	
	}
	
	/**
	 * The call listener goes with the screen, and the player's resources are given back.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null && callListener != null)
			mgr.listen(callListener, PhoneStateListener.LISTEN_NONE);
		// The pending poll is removed so it cannot run against a released player.
		handlerms.removeCallbacks(moveSeekBarThread);
		if(mp!=null)
			mp.release();
	}
	
	/**
	 * With checkback true, the activity leaves through the normal back handling with no animation.
	 * With false, only playback stops and the player is released, as used before reloading with a
	 * related item. In both cases the saved resume position is cleared.
	 */
	private void Exit(Boolean checkback){
		if(checkback){
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
		
		current=0;
		// With checkback true the player is only stopped here and left for onDestroy to release;
		// with false it is released and set to null so no later call releases it twice.
		if(mp!=null){
			mp.stop();
			if(!checkback){
				mp.release();
				mp=null;
			}
		}	
	}
	
	/**
	 * With checknext true the index steps forward and wraps, so with 3 tracks index 2 goes to 0;
	 * with false the index set by the caller is played. The old player is stopped and released
	 * before the next is created, and an exception ends the call silently, leaving state as far as
	 * it got.
	 */
	private void NextSong(Boolean checknext){
		try{			
			if(checknext){
				if(currentSong==alMusic.size()-1){
					currentSong=0;
				}
				else{
					++currentSong;
				}
			}
			
			current=0;
			if(mp!=null){
				if(mp.isPlaying()){					
					mp.pause();    		
				}	    		   		
				mp.stop();
				mp.release();
			}
			
			
			mp = MediaPlayer.create(PlayActivity.this, Uri.parse(alMusic.get(currentSong).getLinkDownload()));			
			if(mp==null){
				Toast toast =Toast.makeText(getApplicationContext(),"Bài hát bị lỗi!", Toast.LENGTH_SHORT);							
				toast.show();
				// With a single entry, or once every entry has failed in turn, there is nothing
				// else to try, so this gives up instead of retrying a failing track; with no player
				// left, the seek bar has nothing to move.
				if(alMusic.size()==1 || ++failedSongs>=alMusic.size()){
					failedSongs=0;
					seekbar.setOnSeekBarChangeListener(null);
					return;
				}
				
				// With 3 tracks that all fail, failedSongs goes 1, 2, 3 and the third failure ends
				// the chain, so each track is tried once before giving up.
				NextSong(true);
				return;
			}
			// A track that loads resets the count, so the limit counts only failures in a row.
			failedSongs=0;
			
			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {					
					if(mp.getCurrentPosition()!=0){
						current=0;							
						NextSong(true);							
					}
				}
			});
			
			title.setText(Html.fromHtml("<html>"+alMusic.get(currentSong).getTitle()+" - "+
					alMusic.get(currentSong).getArtist()+"</html>"));
			
			ivplay.setBackgroundResource(R.drawable.pause);
			// A listener is set again for each track, since a failed chain may have cleared it.
			seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override public void onStopTrackingTouch(SeekBar arg0) {}
				@Override public void onStartTrackingTouch(SeekBar arg0) {}					
				@Override
				public void onProgressChanged(SeekBar arg0, int progress,
						boolean fromUser) {
					if (fromUser) {
						mp.seekTo(progress);
						current=progress;
					}
				}
			});
			
			seekbar.setMax(mp.getDuration());
			seekbar.setProgress(mp.getCurrentPosition());
			mp.start();
			moveSeekBarThread.run();
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Same loading pattern as AddList, but it fills relationMusic and posts to relationHandler,
	 * and it also has fetchers for the "Video" kind.
	 */
	public void AddRelation(final String linkms) {			
		try {		
			isStop=false;			
			dialog = ProgressDialog.show(PlayActivity.this, "", "Đang tải...",true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					isStop=true;
					if(downloadThread.isAlive()){
						downloadThread.interrupt();
						downloadThread=null;
					}
				}				
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			downloadThread = new Thread() {
				public void run() {
					try {						
						if (Utils.kindWeb.equals("0") && kind.equals("Bài hát")){							
							relationMusic=Utils.getMusicNhaccuatui(linkms);				
						}
						if (Utils.kindWeb.equals("0") && kind.equals("Video")){
							relationMusic=Utils.getVideoNhaccuatui(linkms);
						}
						if (Utils.kindWeb.equals("0") && kind.equals("Playlist")){
							relationMusic=Utils.getPlaylistNhaccuatui(linkms);
						}							
						if (Utils.kindWeb.equals("1") && kind.equals("Bài hát")){
							// With kindWeb "1" a song's related items come from a search on the
							// first entry's artist, run through ConvertUnsign with spaces turned
							// into '+', rather than from linkms.
							relationMusic=Utils.searchMusicMp3zing("http://mp3.zing.vn/tim-kiem/bai-hat.html?q="
									+Utils.ConvertUnsign(alMusic.get(0).getArtist()).replace(" ", "+")+"&p=1");
						}	
						if (Utils.kindWeb.equals("1") && kind.equals("Video")){
							relationMusic=Utils.searchVideoMp3zing(linkms);
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Playlist")){
							relationMusic=Utils.searchPlaylistMp3zing(linkms);
						}						
						if (Utils.kindWeb.equals("2") && kind.equals("Bài hát")){							
							relationMusic=Utils.getMusicNhacvui(linkms);				
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Video")){
							relationMusic=Utils.getVideoNhacvui(linkms);
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Playlist")){
							relationMusic=Utils.getPlaylistNhacvui(linkms);
						}					
					} catch (Exception e) {
						// As in AddList, a failure posts 1 and returns, so relationHandler gets
						// one message per fetch.
						relationHandler.sendEmptyMessage(1);
						return;
					}
						relationHandler.sendEmptyMessage(0);
					}				
				};
				downloadThread.start();					
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private Handler relationHandler = new Handler() {
		// Dismisses the dialog, then, unless cancelled, reports a failed or empty fetch or appends
		// one row per related item to the table the caller emptied before fetching.
		public void handleMessage(Message msg) {
			 try{
				 if (dialog != null && dialog.isShowing()) {
					 dialog.dismiss();
				 }
				 
				 if (isStop==false) {
					 if (msg.what == 1) {
				    	 Toast toast = Toast.makeText(getApplicationContext(), "Không thể tải bài hát!", Toast.LENGTH_LONG);
				    	 toast.show();
				     }
					 else {
						 // An empty list gets the same message as a failed fetch, and the table
						 // stays empty.
						 if(relationMusic.size()==0){
							 Toast toast =Toast.makeText(getApplicationContext(),
									 "Không thể tải bài hát!", Toast.LENGTH_LONG);
					    	 toast.show();                     
						 }			
						 else{
							 for (int i=0;i<relationMusic.size();i++) {							
								try {
									final MusicData md = relationMusic.get(i);
									TableRow tr= new TableRow(getApplicationContext());
									TableLayout.LayoutParams tableRowParams=
											new TableLayout.LayoutParams
											(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
								    tableRowParams.setMargins(0, 0, 0, 0);
									tr.setLayoutParams(tableRowParams);
							        
									// Rows share the track table's layout, with icon and text only
									// and no download button.
									ImageButton imageid =new ImageButton(getApplicationContext());
									imageid.setBackgroundColor(04);	
									if(kind.equals("Bài hát"))
										imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
									else if(kind.equals("Video"))
										imageid.setImageDrawable(getResources().getDrawable(R.drawable.video_display));
									else
										imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
									TableRow.LayoutParams idParams=new TableRow.LayoutParams(widthid,widthid);
									imageid.setLayoutParams(idParams);
									imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
									tr.addView(imageid);
									
								    TextView tvPhase = new TextView(tr.getContext());
								    tvPhase.setText(Html.fromHtml("<html>"
								    		+"<h6><font color='#F7FE2E'>"+md.getTitle()+"</font></h6>"
								    		+"<font color='#BDBDBD'>"+md.getArtist()+"</font><br/></html>"));
								    tvPhase.setBackgroundResource(R.drawable.textcolorblue);							    
								    tvPhase.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											try{
												// Picking a related item stops and releases the
												// player first, then rebuilds the screen around a
												// one-item list; kind keeps its value, so the item
												// is fetched and played the same way as the first
												// one.
												ArrayList<MusicData> almd=
														new ArrayList<MusicData>();
												almd.add(md);
												
												Exit(false);
												LoadHome(almd);
											}
											catch(Exception ex){
												
											}
										}
								    });
								    tr.addView(tvPhase);
								    tablerelation.addView(tr);	
							  	}
							 	catch(Exception ex){
							 		ex.printStackTrace();
								}							 			
						 	}	
						}
					 }	
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
}
