/*
 * Lists groups of downloaded media for the mode passed in the intent's "name" extra, and lets the
 * user open or delete a group. Load fills listMusic, which maps a group key to its MusicData
 * items. In "Thư mục" mode the map comes from Utils.ListFolder(); in "Nghệ sĩ" mode it is built by
 * grouping .mp3 files under Utils.pathdownload by artist. Load then hands the keys to a fresh
 * ImageAdapter, and each row shows a key and the size of its list. Tapping the text opens
 * MusicInAlbumActivity with that list, and the delete icon removes files on disk and calls Load
 * again so the rows match what remains.
 */
package melterio.music.nhaccuatoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

public class ListFolderActivity extends Activity  {
		
	/**
	 * Mode label from the intent, compared with literal strings in Load and getView to choose how
	 * groups are built, drawn and deleted.
	 */
	private String name;
	/**
	 * Group key to items; getView reads rows and counts from here by key, so every key handed to
	 * the adapter must be present in this map.
	 */
	private Dictionary<String, ArrayList<MusicData>> listMusic;
	private ImageAdapter myImageAdapter;
	private ListView grid_main;
	private TextView txttitlefolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_folder);
		Intent intent=getIntent();
		name=intent.getStringExtra("name");
		txttitlefolder=(TextView)findViewById(R.id.txttitlefolder);
		txttitlefolder.setText(name);
		grid_main = (ListView) findViewById(R.id.ListViewFolder);
		
		listMusic=new Hashtable<String, ArrayList<MusicData>>();
		Load();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets rows and counts reflect files deleted in
		// MusicInAlbumActivity.
		Load();
	}
	
	private void Load() {

		// Empties the map first because artist mode only adds to it; without this a second Load
		// would append each song again and double the counts.
		Enumeration<String> keyslistMusic = listMusic.keys();
		while (keyslistMusic.hasMoreElements()) {
			String k=keyslistMusic.nextElement();
			listMusic.remove(k);
		}
	
	
		if (name.equals("Thư mục")) {
			// get music on list
			listMusic=Utils.ListFolder();
		}else 
		if (name.equals("Nghệ sĩ")) {
			// get music on list
			ArrayList<String> listfiles=Utils.getAllFiles(Utils.pathdownload);
				// Metadata is read for every file, but only paths containing ".mp3" are grouped; a
				// file whose read or grouping throws is skipped silently.
				for (String path : listfiles) {
					try {			
					MusicData musicData=Utils.getMetadata(path);
					if (path.contains(".mp3")) {
						// Groups by artist string: two mp3 files tagged with the same artist give
						// one key whose list has size 2, and that row shows 2.
						if (listMusic.get(musicData.getArtist())!=null) {
							listMusic.get(musicData.getArtist()).add(musicData);
						}
						else {
							ArrayList<MusicData> newtmp=new ArrayList<MusicData>();
							newtmp.add(musicData);
							listMusic.put(musicData.getArtist(), newtmp);
						}
					}
					} catch (Exception e) {

					}
				}
		}
		

		
		
		// A new adapter per Load replaces the old rows; keys come from Hashtable enumeration, so
		// row order follows neither name nor insertion.
		myImageAdapter = new ImageAdapter(this);
		grid_main.setAdapter(myImageAdapter);
		Enumeration<String> keys=listMusic.keys();
		while (keys.hasMoreElements()) {
				String k=keys.nextElement();
				myImageAdapter.add(k);
		}

	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	// Passing 0 for both animations makes the screen close with no transition.
    	overridePendingTransition(0, 0);
	}
	
	
	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Keys in display order; position in getView indexes this list, and the key then looks up
		 * the group in listMusic.
		 */
		public ArrayList<String> itemList = new ArrayList<String>();
		void add(String path) {
			itemList.add(path);
		}

	    public static final int ACTIVITY_CREATE = 10;
	    
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A row is inflated only once; a recycled convertView is filled and wired again for
			// this position.
			if (convertView == null) {
				
			    // inflate our custom layout...
				v = getLayoutInflater().inflate(R.layout.icondir, null);
			}
				TextView tv = (TextView) v.findViewById(R.id.icon_text);
				 // The key is wrapped in HTML to color it, so any markup characters in a key are
				 // rendered rather than shown literally.
				 tv.setText(Html.fromHtml("<html><font color='#F7FE2E'>" + itemList.get(position)+ "</font></html>"));
				 tv.setBackgroundResource(R.drawable.textcolorblue);
				ImageView  iv = (ImageView) v.findViewById(R.id.icon_image);
				TextView notify= (TextView) v.findViewById(R.id.icon_nofify);
				ImageView  id = (ImageView)v.findViewById(R.id.icon_delete);
				if (name.equals("Nghệ sĩ")) {
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>" + listMusic.get(itemList.get(position)).size()+ "</font></html>"));
					iv.setImageResource(R.drawable.artist_dis);
					id.setImageResource(R.drawable.exit);
					}else if (name.equals("Playlist")) {
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>" + listMusic.get(itemList.get(position)).size()+ "</font></html>"));
					iv.setImageResource(R.drawable.playlist_display);
					id.setImageResource(R.drawable.exit_dis);
					}else if (name.equals("Thư mục")) {
						// The "Audio" and "Video" folders get the disabled delete icon, and the
						// delete click below ignores them as well.
						if (itemList.get(position).equals("Audio")||itemList.get(position).equals("Video")) {
							id.setImageResource(R.drawable.exit_dis);
						}else {
						id.setImageResource(R.drawable.exit);
						}
					notify.setText(Html.fromHtml("<html><font color='#F7FE2E'>" + listMusic.get(itemList.get(position)).size()+ "</font></html>"));
					iv.setImageResource(R.drawable.download_dis);
					}
				// The key stored as tag is what the text click sends as the name extra for the
				// album screen.
				v.setTag(itemList.get(position));	
				
				// Final copies let the listeners, which run after this call returns, read the
				// row's view and position.
				final View view=v;
				final int pos=position;
				tv.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent().setClass(mContext, MusicInAlbumActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				    	intent.putExtra("name", view.getTag().toString());
				    	// MusicInAlbumActivity reads this list back with
				    	// getParcelableArrayListExtra under the same "music" key.
				    	intent.putParcelableArrayListExtra("music", listMusic.get(itemList.get(pos)));
				    	startActivity(intent);
				    	 
					}
						});
				id.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						if (name.equals("Thư mục")) {
							if (itemList.get(pos).equals("Audio")||itemList.get(pos).equals("Video")) {
						  }else {
								AlertDialog.Builder builder = new AlertDialog.Builder(ListFolderActivity.this);
								builder.setMessage("Bạn có muốn xóa thư mục này ?")
								       .setCancelable(false)
								       .setPositiveButton("Có", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   	// The key is appended directly to Utils.pathdownload
								        	   	// with no separator added, so the folder path
								        	   	// depends on how pathdownload ends.
								        	   	File tmpf=new File(Utils.pathdownload+itemList.get(pos));
								        	   	// After the recursive delete, Load rebuilds the map
								        	   	// and adapter so the removed folder drops out of the
								        	   	// list.
								        	   	Utils.DeleteRecursive(tmpf);
								        	   	Load();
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
						}else if (name.equals("Nghệ sĩ")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ListFolderActivity.this);
							builder.setMessage("Bạn có muốn xóa nghệ sĩ này ?")
							       .setCancelable(false)
							       .setPositiveButton("Có", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							        	   // Deletes every file in the artist's group by its link;
							        	   // the result of each delete is not checked, and Load
							        	   // then regroups whatever is left.
							        	   for (int i=0;i<listMusic.get(itemList.get(pos)).size();i++) {
							        		   File  tmpf=new File(listMusic.get(itemList.get(pos)).get(i).getLink());
							        		   tmpf.delete();
							        	   }							        	   								        	   	
								           	Load();										           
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
						});
			return v;
			}
	}
}
