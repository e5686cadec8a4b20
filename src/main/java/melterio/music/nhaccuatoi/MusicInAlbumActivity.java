/*
 * Shows the media items passed in the "music" extra as rows of a table built in code, under a
 * title taken from the "name" extra. onCreate sizes the icons from the screen width and calls
 * AddList. AddList adds one row per MusicData with a type icon, the title and artist, a play
 * button and a delete button. Both the text and the play button open PlayOfflineActivity for paths
 * containing ".mp3" and PlayOfflineVideoActivity otherwise, passing the whole list and the tapped
 * item's index. Deleting a file removes it from alMusic and rebuilds the table by clearing it and
 * calling AddList again.
 */
package melterio.music.nhaccuatoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import melterio.music.nhaccuatoi.data.MusicData;

public class MusicInAlbumActivity extends Activity  {
	
		/**
		 * Items shown and handed to the players; each row's listeners hold one of its elements,
		 * and a delete removes from it before the table is rebuilt.
		 */
		private ArrayList<MusicData> alMusic;
		/**
		 * Size unit for the play and delete buttons: one eighth of the screen width in pixels.
		 */
		private int widths;
		/**
		 * Side length of the type icon, four fifths of widths.
		 */
		private int widthid;
		private LinearLayout layoutmusic;
		private TableLayout tablemusic;
		private String name;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_in_album);
		Intent intent=getIntent();
		alMusic=intent.getParcelableArrayListExtra("music");	
		name=intent.getStringExtra("name");

		layoutmusic=(LinearLayout) findViewById(R.id.layoutlistmusicoffline);
		TextView title=(TextView)findViewById(R.id.txttitlelistmusicoffline);
		title.setText(Html.fromHtml("<html>" + name+ "</html>"));
		tablemusic=new TableLayout( getApplicationContext() );
		layoutmusic.addView(tablemusic);
		// Column 1 holds the text between fixed-size buttons; letting it stretch and shrink gives
		// it whatever width the three buttons leave.
		tablemusic.setColumnShrinkable(1, true);
		tablemusic.setColumnStretchable(1, true);
		// width max of screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division throughout: a 720-pixel screen gives widths 90 and widthid 90/5*4 = 72,
		// and a 1080-pixel screen gives 135 and 27*4 = 108.
		widths = dm.widthPixels/8;
		// 4/5 của phần còn lại
		widthid=widths/5*4;
		
		AddList();

	}
	
	// add each song as a row of the table
	public void AddList() {
		// Appends to tablemusic without clearing it, so a caller that rebuilds must call
		// removeAllViews first, as the delete handler does.
		try {
			
			// An empty list adds no rows and only shows a toast; this includes a list emptied by
			// deleting its last item.
			if (alMusic.size()==0) {
				Toast toast=Toast.makeText(getApplicationContext(), "Không có bài hát trong album này!",Toast.LENGTH_LONG);
				toast.show();
			}else {

			for (int i=0;i<alMusic.size();i++) {
				// Each row has its own try, so an item that throws is logged and skipped while
				// later rows are still added.
				try {
				// Final so the listeners below can capture this row's item.
				final MusicData md=alMusic.get(i);
		
				TableRow tr = new TableRow(getApplicationContext());
				TableLayout.LayoutParams tableRowParams=
						  new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);

						int leftMargin=0;
						int topMargin=0;
						int rightMargin=0;
						int bottomMargin=0;

						tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

						tr.setLayoutParams(tableRowParams);
				tr.setBackgroundColor(Color.parseColor("#314B64"));
				
				ImageButton imageid=new ImageButton(getApplicationContext());
				imageid.setBackgroundColor(4);
				// The file type is judged only by ".mp3" appearing in the link; any other path
				// gets the video icon here and the video player in the click handlers.
				if (md.getLink().contains(".mp3")) {
				imageid.setImageDrawable(getResources().getDrawable(R.drawable.music_dis));
				}else {
					imageid.setImageDrawable(getResources().getDrawable(R.drawable.video_display));
				}
				TableRow.LayoutParams idParams = new TableRow.LayoutParams(widthid,widthid);
				imageid.setLayoutParams(idParams);
				imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
				tr.addView(imageid);
				
				TextView tvPhase = new TextView(tr.getContext());
				tvPhase.setText(Html.fromHtml("<html><h6><font color='#F7FE2E'>" + md.getTitle()+ "" +
						"</font></h6><font color='#BDBDBD'>" + md.getArtist()+ "</font><br/></html>"));
				tvPhase.setBackgroundResource(R.drawable.textcolorblue);
				tvPhase.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The index is found by link at click time rather than taken from the
						// loop, giving the first item with the same link, or 0 if none matches.
						int position=0;
						try {
								for (int j=0;j<alMusic.size();j++) {    
									if (alMusic.get(j).getLink().equals(md.getLink())) {
										position=j;
										break;
									}
								}
								
								String tmppath=md.getLink();
								if (tmppath.contains(".mp3")) {
									Intent intent = new Intent(MusicInAlbumActivity.this,PlayOfflineActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									// The player receives the whole list plus an index into it,
									// and "kind" marks whether this is the audio or the video
									// playlist.
									intent.putParcelableArrayListExtra("music", alMusic);
									intent.putExtra("position", position);
									intent.putExtra("kind", "PlaylistAudio");
									startActivity(intent);							
								}else {
									Intent intent = new Intent(MusicInAlbumActivity.this,PlayOfflineVideoActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putParcelableArrayListExtra("music", alMusic);
									intent.putExtra("position", position);
									intent.putExtra("kind", "PlaylistVideo");
									startActivity(intent);
									}
									
								}
						catch (Exception e) {
							e.printStackTrace();
						}	
					}
				});
				tr.addView(tvPhase);
				
				ImageButton imageSpeaktmp=new ImageButton(getApplicationContext());
				imageSpeaktmp.setBackgroundColor(4);
				imageSpeaktmp.setImageDrawable(getResources().getDrawable(R.drawable.playbutton));
				// Play and delete buttons are square and five pixels larger than widths, e.g. 95
				// by 95 when widths is 90.
				TableRow.LayoutParams spakerParams = new TableRow.LayoutParams(widths+5,widths+5);
				imageSpeaktmp.setLayoutParams(spakerParams);
				imageSpeaktmp.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Same action as tapping the text: the index is resolved by link and the matching
				// player is opened.
				imageSpeaktmp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position=0;
						try {
								for (int j=0;j<alMusic.size();j++) {    
									if (alMusic.get(j).getLink().equals(md.getLink())) {
										position=j;
										break;
									}
								}
								
								String tmppath=md.getLink();
								if (tmppath.contains(".mp3")) {
									Intent intent = new Intent(MusicInAlbumActivity.this,PlayOfflineActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putParcelableArrayListExtra("music", alMusic);
									intent.putExtra("position", position);
									intent.putExtra("kind", "PlaylistAudio");
									startActivity(intent);							
								}else {
									Intent intent = new Intent(MusicInAlbumActivity.this,PlayOfflineVideoActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putParcelableArrayListExtra("music", alMusic);
									intent.putExtra("position", position);
									intent.putExtra("kind", "PlaylistVideo");
									startActivity(intent);
									}
									
								}
						catch (Exception e) {
							e.printStackTrace();
						}	
					}
				});
				tr.addView(imageSpeaktmp);
				
				ImageButton imageDownload = new ImageButton(getApplicationContext());
				imageDownload.setBackgroundColor(4);
				imageDownload.setImageDrawable(getResources().getDrawable(R.drawable.exit));
				TableRow.LayoutParams favoriteParams = new TableRow.LayoutParams(widths+5,widths+5);
				imageDownload.setLayoutParams(favoriteParams);
				imageDownload.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageDownload.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(MusicInAlbumActivity.this);
					builder.setMessage("Bạn có muốn xóa bài hát này ?")
					       .setCancelable(false)
					       .setPositiveButton("Có", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   File tmpf=new File(md.getLink());
					        	   							        	   	
					        	   // Only a successful delete changes the list: the table is
					        	   // cleared, the item is removed by equals, and AddList redraws
					        	   // the rest. If delete returns false, a toast is shown and
					        	   // nothing changes.
					        	   if(tmpf.delete()){
					        			tablemusic.removeAllViews();
					        			alMusic.remove(md);
					        			AddList();					        			
					        		}else{
					        			Toast toast=Toast.makeText(getApplicationContext(), "Không thể xóa bài hát này!",Toast.LENGTH_LONG);
					        			toast.show();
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
					
				} catch (Exception e) {
					
				}
					}
				});
				tr.addView(imageDownload);

				tablemusic.addView(tr);
						
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			}
			}
			}
			catch(Exception e) {
				e.printStackTrace();
				}
	
		}
		
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	// Zero for both animations closes the screen with no transition.
    	overridePendingTransition(0, 0);
	}

}
