/*
 * Plays a list of songs handed over in the starting Intent, one MediaPlayer at a time, and shows
 * the whole list as tappable rows under a seek bar and previous, play and next buttons. onCreate
 * reads the list, start index and kind, styles the views, wires the buttons and a call-state
 * listener, then calls AddList to start the first song and build the rows. Each track change
 * releases the old player, creates a new one from the song's link, and registers fresh completion
 * and seek listeners before starting it. The buttons, the listeners and the progress updater share
 * mp, currentSong, current and failedSongs, and all of them run on the main thread.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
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
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

/**
 * The lint suppression covers the anonymous Handler subclass stored in handlerms.
 */
@SuppressLint("HandlerLeak")
public class PlayOfflineActivity extends Activity{

	private TextView title;
	private MediaPlayer mp;
	private SeekBar seekbar;
	private ImageView ivprevious,ivplay,ivnext;
	/**
	 * current is a playback position in milliseconds used to resume after a pause; currentSong is
	 * an index into alMusic that wraps at both ends.
	 */
	private int current,currentSong;
	/**
	 * Compared against "PlaylistAudio" and "PlaylistVideo", it picks the row icon and decides
	 * whether the progress updater keeps running.
	 */
	private String kind;
	private LinearLayout layoutmusic;
	private TableLayout tablemusic;
	private ArrayList<MusicData> alMusic;
	/**
	 * Row icons are widthid pixels square; see the sizing in onCreate.
	 */
	private int widths,widthid;	
	private WebView videoView;
	private PhoneStateListener phoneStateListener;
	// Songs that failed to load one after another; NextSong stops trying once every song has.
	private int failedSongs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_offline);
		
		Intent intent=getIntent();
		alMusic=intent.getParcelableArrayListExtra("music");
		// position must be a valid index into the list, because the title is read from it straight
		// away, before AddList checks for an empty list.
		currentSong=intent.getIntExtra("position", 0);
		kind=intent.getStringExtra("kind");	
		
		layoutmusic=(LinearLayout)findViewById(R.id.layoutplayoffline);
		videoView=(WebView)findViewById(R.id.vvvideoplayoffline);	
		seekbar=(SeekBar)findViewById(R.id.seekbarkoffline);
		
		title=(TextView)findViewById(R.id.txttitleplayoffline);
		title.setText(Html.fromHtml("<html>"+alMusic.get(currentSong).getTitle()+" - "+alMusic.get(currentSong).getArtist()+"</html>"));
		
		// The table is built in code. Column 0 holds the fixed-size icon, and column 1 holds the
		// text, which may shrink and stretch so long titles wrap instead of widening the row.
		tablemusic=new TableLayout(getApplicationContext());
		layoutmusic.addView(tablemusic);
		tablemusic.setColumnShrinkable(1, true);
		tablemusic.setColumnStretchable(1, true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Integer math, e.g. a 1080 px wide screen gives widths = 135 and widthid = 135/5*4 = 108.
		widths=dm.widthPixels/8;
		widthid=widths/5*4;
		
		// The banner's height is 26% of the screen width, truncated, e.g. 1080 px gives 280 px. It
		// sits below the top title bar.
		RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(	RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels * 0.26));
		layoutParams.addRule(RelativeLayout.BELOW, R.id.toptitleplayoffline);
		videoView.setLayoutParams(layoutParams);
		
		String html ="<!DOCTYPE HTML> <html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:og=\"http://opengraphprotocol.org/schema/\" xmlns:fb=\"http://www.facebook.com/2008/fbml\"> "
								+ "<head></head> "
								+ "<body bgcolor=\"#00000000\" style=\"margin:0 0 0 0; padding:0 0 0 0;\"> "
								+ "<img src=\"file:///android_asset/dj_entertainment.gif\"" 
								+ " width=\"100%\" /> " 
								+ "</body> " 
								+ "</html>";
		
		videoView.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", null);
		
		//seekbar
		String colorpg=Utils.colorDecToHex(18, 101, 136);
		// The progress drawable is a rounded rectangle in this color. It is wrapped in a
		// ClipDrawable clipped horizontally from the left, so only the played share of the bar is
		// drawn.
		int color=Color.parseColor(colorpg);
		float[] roundedCorners = new float[] {5,5,5,5,5,5,5,5 };
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null,null));
		pgDrawable.getPaint().setColor(color);
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL);
		seekbar.setProgressDrawable(progress);
		seekbar.setBackgroundDrawable(getResources().getDrawable(
                android.R.drawable.progress_horizontal));
		
		// The cast assumes shine_btn is a bitmap resource. The thumb is scaled to 20x20 px and
		// bounded to its own intrinsic size.
		Bitmap icon =((BitmapDrawable)getResources().getDrawable(R.drawable.shine_btn)).getBitmap();

		Bitmap bmpScaled = Bitmap.createScaledBitmap(icon, 20,20, true);
		Drawable newThumb = new BitmapDrawable(getResources(), bmpScaled);
		newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(),
		                        newThumb.getIntrinsicHeight());
		seekbar.setThumb(newThumb);
			
		
		ivprevious=(ImageView)findViewById(R.id.ivpreviousoffline);
		
		ivplay=(ImageView)findViewById(R.id.ivplayoffline);
		ivnext=(ImageView)findViewById(R.id.ivnextoffline);
	
		// Previous wraps from the first song to the last, e.g. with 3 songs index 0 becomes 2. If
		// that song fails to load, NextSong(true) moves forward from it, wrapping to 0.
		ivprevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				 try{							
											
					if(alMusic.size()<2)
					{
						Toast toast = Toast.makeText( getApplicationContext(),
								"Không có bài hát phía trước!",Toast.LENGTH_SHORT);
						   toast.show();
					}
					else{
						if(currentSong==0)
							currentSong=alMusic.size()-1;
						else
							currentSong--;
						
						current=0;							
						if(kind.equals("PlaylistAudio")){
						}
						// The old player is paused, stopped and released before it is replaced, so
						// two tracks never overlap and its native resources are freed.
						if(mp!=null)
						{									
							if(mp.isPlaying())
								mp.pause();
							mp.stop();			
							mp.release();
						}
						
						// MediaPlayer.create returns null when the link cannot be opened or
						// prepared, which is why it is checked before any use.
						mp = MediaPlayer.create(PlayOfflineActivity.this, Uri.parse(alMusic.get(currentSong).getLink()));				
						if(mp==null)
						{
							Toast toast = Toast.makeText( getApplicationContext(),
									"Bài hát bị lỗi!",Toast.LENGTH_LONG);
							   toast.show();
							   if(alMusic.size()==1)
								   return;
							   NextSong(true);
							   return;
						}
					
						// The callback's mp parameter is the finished player and shadows the
						// field. It advances only when that player reports a non-zero position.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(mp.getCurrentPosition()!=0){							
									current=0;
									NextSong(true);								
								}						
							}
						});
						
						title.setText(Html.fromHtml("<html>"+alMusic.get(currentSong).getTitle()+" - "+alMusic.get(currentSong).getArtist()+"</html>"));
						ivplay.setBackgroundResource(R.drawable.pause);
						// Only drags by the user seek. The updater's own setProgress calls arrive
						// with fromUser false, so they never loop back into seekTo. Storing the
						// position in current also lets the play button resume from the dragged
						// spot.
						seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					
							@Override
							public void onStopTrackingTouch(SeekBar arg0) {									
							}					
							@Override
							public void onStartTrackingTouch(SeekBar arg0) {							
							}					
							@Override
							public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {					
								if (fromUser) {
							        mp.seekTo(progress);
							        current=progress;
							    }						
							}
						});

						// The max is the duration in milliseconds, so seek bar progress maps
						// directly onto seekTo positions.
						seekbar.setMax(mp.getDuration());
						seekbar.setProgress(mp.getCurrentPosition());
						mp.start();
						// Calling run directly does one update now and reschedules through
						// handlerms. It must come after start, because the updater stops unless
						// isPlaying is true.
						moveSeekBarThread.run();
					}
	
			 }
			 catch(Exception ex){
				ex.printStackTrace(); 
			 }
		}});

		
		ivplay.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				try{	
					// current holds the paused position in ms, or where the seek bar was dragged to
					// since. Resume happens only when it is non-zero. Pausing exactly at 0, or
					// pressing play after a track change reset it, does nothing.
					if(mp.isPlaying()){
						current=mp.getCurrentPosition();
						mp.pause();
						ivplay.setBackgroundResource(R.drawable.play);					
					}
					else if((current!=0) && !mp.isPlaying())
					{								
						mp.seekTo(current);
						mp.start();
						ivplay.setBackgroundResource(R.drawable.pause);
						// The updater stopped rescheduling while paused, so it is restarted here.
						moveSeekBarThread.run();
					}
				}				
				catch(Exception ex)
				{
					ex.printStackTrace();
				}				
			}
		});

		
		ivnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Needs at least two songs, matching the previous button.
					if(alMusic.size()<2)
					{
						Toast toast = Toast.makeText( getApplicationContext(),
								"Không có bài hát kế tiếp",Toast.LENGTH_SHORT);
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

		
		phoneStateListener = new PhoneStateListener() {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		      // A ringing or answered call pauses playback as the play button does, so the button
		      // resumes it after the call.
		      if (state == TelephonyManager.CALL_STATE_RINGING) {               
		    	  if(mp!=null && mp.isPlaying()) ivplay.performClick();
		      } else if(state == TelephonyManager.CALL_STATE_IDLE) {                   
		                      
		      } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
		    	  if(mp!=null && mp.isPlaying()) ivplay.performClick();
		      }
		      super.onCallStateChanged(state, incomingNumber);
		    }
		 };

		
		// The registration is undone in onDestroy with LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) {
		    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		AddList();

	}
	

	/**
	 * With an empty list this only shows a toast. Otherwise it starts currentSong's song and then
	 * adds one row per song; each row has its own try, so one bad row does not stop the rest.
	 */
	public void AddList()
	{
		try{
			if(alMusic.size()==0)
			{
				Toast toast = Toast.makeText( getApplicationContext(),
						"Không thể tải bài hát!",Toast.LENGTH_LONG);
				   toast.show();
			}
			else{
					// NextSong(false) does not advance, so a failing first song is tried once more
					// at the same index before NextSong counts it as failed and moves on.
					mp = MediaPlayer.create(PlayOfflineActivity.this,Uri.parse(alMusic.get(currentSong).getLink()));
					// A first song that cannot be loaded goes through NextSong, which reports it and
					// moves on; the rows below are added either way.
					if(mp==null) NextSong(false); else {
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		
					@Override
						public void onCompletion(MediaPlayer mp) {
							if(mp.getCurrentPosition()!=0){							
								current=0;
								NextSong(true);								
							}						
						}
					});
									
					seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
							
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
							
						}
						
						@Override
						public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
						
							if (fromUser) {
						        mp.seekTo(progress);
						        current=progress;
						    }
							
						}
					});
					
					
					seekbar.setMax(mp.getDuration());
					seekbar.setProgress(mp.getCurrentPosition());
					mp.start();
					ivplay.setBackgroundResource(R.drawable.pause);
					moveSeekBarThread.run();
					}
					
					for(int i=0;i<alMusic.size();i++)
					{
						try{
							final MusicData md=alMusic.get(i);		
							TableRow tr = new TableRow(getApplicationContext());
							TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams
							         (TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
							   int leftMargin=0;
							   int topMargin=0;
							   int rightMargin=0;
							   int bottomMargin=0;

							   tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

							   tr.setLayoutParams(tableRowParams);
							   
							 ImageButton  imageid=new ImageButton(getApplicationContext());
							 imageid.setBackgroundColor(0x04);
							 // Kinds other than the two checked leave the button without an image.
							 if (kind.equals("PlaylistAudio"))
								 imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));							
							 else if(kind.equals("PlaylistVideo"))
								 imageid.setImageDrawable(getResources().getDrawable(R.drawable.video_display));
							 

							 TableRow.LayoutParams idParams =
									   new TableRow.LayoutParams(widthid,widthid);
							 imageid.setLayoutParams(idParams);							
							 imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
							 
							 tr.addView(imageid);
									
							TextView tvPhase = new TextView(tr.getContext());
							tvPhase.setText(Html.fromHtml("<html><h6><font color='#F7FE2E'>"+md.getTitle()+"</font></h6>"
									+"<font color='#BDBDBD'>"+md.getArtist()+"</font><br/></html>"));
							tvPhase.setBackgroundResource(R.drawable.textcolorblue);
							// The tapped song is found by its link rather than by the loop index.
							// When links repeat, the first match wins, and NextSong(false) then
							// plays exactly that index.
							tvPhase.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try{										
										for(int i=0;i<alMusic.size();i++){
											if(alMusic.get(i).getLink().equals(md.getLink()))
											{												
												currentSong=i;
												break;
											}
										}					
										NextSong(false);
									}
									catch(Exception ex){
										ex.printStackTrace();
									}
								}
							});					
							tr.addView(tvPhase);
							
							tablemusic.addView(tr);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}			
			}		
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
		
	/**
	 * Progress updater. It stops rescheduling once playback stops, no song could be loaded, or the
	 * kind is not "PlaylistAudio", so video lists never get live progress.
	 */
	private Runnable moveSeekBarThread = new Runnable() {
	// Max and progress are both refreshed on every tick, so a duration that changes after start is
	// still picked up.
	public void run() {			
		if( kind.equals("PlaylistAudio") && mp!=null && mp.isPlaying()) {
				int mediaPos_new = mp.getCurrentPosition();
				int mediaMax_new = mp.getDuration();				
				seekbar.setMax(mediaMax_new);
				seekbar.setProgress(mediaPos_new);									
			
				// Reschedules itself every 100 ms through handlerms for as long as the condition
				// above holds.
				handlerms.postDelayed(this, 100); 
		}
	}
	};	
	/**
	 * Created as a field while the activity is being built, so it is bound to the main thread's
	 * looper and posted updates may touch the views.
	 */
	private Handler handlerms = new Handler() {
		public void handleMessage(Message msg) {
	      try {
	    	  handlerms.removeCallbacks(moveSeekBarThread);
	    	  handlerms.postDelayed(moveSeekBarThread, 100);
	      }
	      catch(Exception e) {}
		}
	};
	
	@Override
	public void onBackPressed() {
	   // Back closes the screen through Exit, which also stops playback.
	   Exit(true);	  
	}

	/**
	 * The call listener goes with the screen, and the player's resources are given back.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Pending updater runs are removed before release, so none of them can query a released
		// player.
		handlerms.removeCallbacks(moveSeekBarThread);
		if(mp!=null)
			mp.release();
	}

	
	/**
	 * With checkback true it finishes the screen with no transition animation. In every case it
	 * clears the resume position and stops the player, while release is left to onDestroy.
	 */
	private void Exit(Boolean checkback)
	{
		if(checkback){
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
		current=0;
		if(mp!=null)
			mp.stop();
    }
	/**
	 * checknext true advances with wrap, e.g. with 4 songs index 3 becomes 0; false reloads
	 * currentSong as the caller set it. Example: with 3 songs that all fail, failedSongs goes 1,
	 * 2, 3 and the third failure stops the chain instead of recursing further.
	 */
	private void NextSong(Boolean checknext)
	{
		
		try{
				
		if(checknext)
		{
			if(currentSong==alMusic.size()-1)
				currentSong=0;
			else
				currentSong++;
		
		}
		current=0;	
		if(mp!=null)
		{
			if(mp.isPlaying())
				mp.pause();
			mp.stop();
			mp.release();
		}
		mp = MediaPlayer.create(PlayOfflineActivity.this, Uri.parse(alMusic.get(currentSong).getLink()));
		if(mp==null)
		{
			Toast toast = Toast.makeText( getApplicationContext(),
					"Bài hát bị lỗi!",Toast.LENGTH_SHORT);
			   toast.show();
			   // With a single song, or once every song has failed in turn, there is nothing else
			   // to try, so it returns instead of calling NextSong on a failing link again; with no
			   // player left, the seek bar has nothing to move.
			   if(alMusic.size()==1 || ++failedSongs>=alMusic.size()) {
				   // The count is cleared so that a later tap or button press starts counting from
				   // zero.
				   failedSongs=0;
				   seekbar.setOnSeekBarChangeListener(null);
				   return;
			   }
			   NextSong(true);
			   return;
		}
		failedSongs=0;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(mp.getCurrentPosition()!=0){							
					current=0;
					NextSong(true);								
				}						
			}
		});
		
		title.setText(Html.fromHtml("<html>"+alMusic.get(currentSong).getTitle()+" - "+alMusic.get(currentSong).getArtist()+"</html>"));
		ivplay.setBackgroundResource(R.drawable.pause);
		// The seek bar listener is registered again because the failure path above may have
		// cleared it.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {									
			}					
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {							
			}					
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {					
				if (fromUser) {
			        mp.seekTo(progress);
			        current=progress;
			    }						
			}
		});

		// Same order as in AddList: set the range from the new player, start it, then run the
		// updater so its isPlaying check passes.
		seekbar.setMax(mp.getDuration());
		seekbar.setProgress(mp.getCurrentPosition());
		mp.start();			
		
		moveSeekBarThread.run();
		}catch(Exception ex){}
	}
}
