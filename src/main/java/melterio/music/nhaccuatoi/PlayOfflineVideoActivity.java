/*
 * Plays a list of media entries handed over in the launching intent, starting at a given index,
 * and shows the whole list below the player as tappable rows. onCreate reads the list, start index
 * and kind, sizes the video view from the screen width, registers a call-state listener that
 * pauses playback, and then calls AddList, which starts the current entry and builds the rows.
 * NextVideo is the shared path for switching entries: a finished video advances to the next one
 * with wraparound, and a tapped row jumps to its own entry. Rotation switches between a centred
 * full-screen player and the portrait layout with title and list, and onDestroy unregisters the
 * call listener.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;

import melterio.music.nhaccuatoi.data.MusicData;

public class PlayOfflineVideoActivity extends Activity {
	/**
	 * Index into alMusic of the entry now loaded; AddList, the row click handlers and NextVideo
	 * all read or change it.
	 */
	private int currentSong;
	/**
	 * Picks the row icon in AddList; a value other than "PlaylistAudio" or "PlaylistVideo" leaves
	 * the icon image unset.
	 */
	private String kind;
	private TextView title;
	private ScrollView scrollplay;
	private RelativeLayout toptitleplay;
	private LinearLayout layoutmusic;
	/**
	 * widths is one eighth of the screen width and widthid is four fifths of that, with integer
	 * division truncating at each step.
	 */
	private int widths;
	private int widthid;
	private TableLayout tablemusic;
	private VideoView videoView;
	private PhoneStateListener phoneStateListener;
	private ArrayList<MusicData> alMusic;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_offline_video);
		Intent intent = getIntent();
		// The list comes from the "music" extra and the start index from "position", which
		// defaults to 0.
		alMusic =  intent.getParcelableArrayListExtra("music");
		currentSong = intent.getIntExtra("position",0);
		kind = intent.getStringExtra("kind");
		layoutmusic = (LinearLayout) findViewById(R.id.layoutplayvideooffline);
		toptitleplay = (RelativeLayout) findViewById(R.id.toptitleplayvideooffline);
		scrollplay = (ScrollView) findViewById(R.id.scrollplayvideooffline);
		videoView = (VideoView) findViewById(R.id.vvvideoplayvideooffline);
		title = (TextView) findViewById(R.id.txttitleplayvideooffline);
		title.setText(Html.fromHtml("<html>" + alMusic.get(currentSong).getTitle() + " - " + alMusic.get(currentSong).getArtist() + "</html>"));
		// The table is built in code and filled by AddList with one row per entry; column 1 (the
		// text) stretches and shrinks so the fixed-size icon in column 0 keeps its size.
		tablemusic = new TableLayout(getApplicationContext());
		layoutmusic.addView(tablemusic);
		tablemusic.setColumnShrinkable(1, true);
		tablemusic.setColumnStretchable(1, true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px wide screen gives widths 135 and widthid (135/5)*4 = 108.
		widths = dm.widthPixels / 8;
		widthid = (widths / 5) * 4;
		// In portrait the player's height is 65% of the screen width, truncated, so 1080 px gives
		// 702 px; onConfigurationChanged rebuilds the same layout.
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels * 0.65));
		params.addRule(RelativeLayout.BELOW,R.id.toptitleplayvideooffline);
		videoView.setLayoutParams(params);
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both pause the video without leaving the screen; idle does
				// nothing, so playback resumes only from the video's controls after the call.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					videoView.pause();
				} else if ((state == TelephonyManager.CALL_STATE_IDLE)) {

				} else if ((state == TelephonyManager.CALL_STATE_OFFHOOK)) {
					videoView.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// The listener is registered only when the telephony service is available; onDestroy
		// removes it with LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// AddList runs last because its rows use widthid and the table created above.
		AddList();
	}
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title bar and list and centres the video at its own size; any
		// orientation other than landscape or portrait leaves the layout unchanged.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			toptitleplay.setVisibility(View.GONE);
			scrollplay.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			videoView.setLayoutParams(params);
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// The width is read again because it changes after rotation.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			toptitleplay.setVisibility(View.VISIBLE);
			scrollplay.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels * 0.65));
			params.addRule(RelativeLayout.BELOW,R.id.toptitleplayvideooffline);
			videoView.setLayoutParams(params);
		}
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void AddList(){
		try{
			// An empty list only shows a toast, so no video starts and no rows are added.
			if(alMusic.size() == 0){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Không thể tải bài hát!", Toast.LENGTH_LONG);
				toast.show();
			}
			else{
				// This inner try lets the row list below still be built when loading the current
				// video fails.
				try{
					Uri uri = Uri.parse(alMusic.get(currentSong).getLink());
					videoView.setVideoURI(uri);
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							// A completion reported at position 0 does not advance; any other
							// completion moves to the next entry.
							if (mp.getCurrentPosition() != 0) 
							{
								NextVideo(true);
							}
						}
					});
					MediaController mediaController = new MediaController(this);
					mediaController.setAnchorView(videoView);        
					videoView.setMediaController(mediaController);
					videoView.start();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// Each row has its own try, so a failing entry is skipped and the remaining rows
				// are still added.
				for(int i = 0; i < alMusic.size(); i++){
					try{
						final MusicData md = alMusic.get(i);
						TableRow tr = new TableRow(getApplicationContext());
						TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 0, 0);
						tr.setLayoutParams(layoutParams);
						ImageButton imageid = new ImageButton(getApplicationContext());
						imageid.setBackgroundColor(4);
						if(kind.equals("PlaylistAudio"))
							imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
						else if(kind.equals("PlaylistVideo"))
							imageid.setImageDrawable(getResources().getDrawable(R.drawable.video_display));
						// The icon is a widthid square, for example 108 by 108 on a 1080 px
						// screen.
						TableRow.LayoutParams params1 = new TableRow.LayoutParams(widthid, widthid);
						imageid.setLayoutParams(params1);
						imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
						tr.addView(imageid);
						TextView tvPhase = new TextView(tr.getContext());
						tvPhase.setText(Html.fromHtml("<html><h6><font color='#F7FE2E'>" + md.getTitle() + "</font></h6>" + "<font color='#BDBDBD'>" +  md.getArtist() + "</font>" + "<br/></html>"));
						tvPhase.setBackgroundResource(R.drawable.textcolorblue);
						tvPhase.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									// The tapped entry is found by matching its link, so with
									// repeated links the first match wins; if nothing matches,
									// currentSong is unchanged and that entry reloads.
									for(int j = 0; j < alMusic.size(); j++){
										if (alMusic.get(j).getLink().equals(md.getLink())){
											currentSong = j;
											break;
										}
									}
									// false plays currentSong as just set, without advancing it.
									NextVideo(false);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						tr.addView(tvPhase);
						tablemusic.addView(tr);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed(){
		Exit(true);
	}
	/**
	 * The call listener goes with the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	private void Exit(Boolean checkback){
		// When checkback is true, the default back handling runs first and the transition
		// animation is turned off.
		if(checkback == true){
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
		// Playback is stopped whether or not the activity finishes.
		if(videoView.isPlaying() || videoView.isPressed()){
			videoView.stopPlayback();
		}
	}
	private void NextVideo(Boolean checknext){
		try{
			if(checknext){
				// Wraps around from the last index to 0: in a list of 3, index 2 goes to 0 and
				// index 1 goes to 2.
				if(currentSong == alMusic.size() - 1)
					currentSong = 0;
				else
					currentSong = currentSong + 1;
			}
			// The current playback is stopped before the new URI is set.
			if(videoView != null){
				if(videoView.isPlaying()){
					videoView.pause();
				}
				videoView.stopPlayback();
			}
			// The title is updated to the newly selected entry before it starts playing.
			title.setText(Html.fromHtml("<html>" + alMusic.get(currentSong).getTitle() + " - " + alMusic.get(currentSong).getArtist() + "</html>"));
			Uri uri = Uri.parse(alMusic.get(currentSong).getLink());
			videoView.requestFocus();
			videoView.setVideoURI(uri);
			// The listener is set again on every switch, so automatic advancing keeps going
			// through the list.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					if (mp.getCurrentPosition() != 0) 
					{
						NextVideo(true);
					}
				}
			});
			videoView.start();
		}
		catch(Exception e){

		}
	}
}
