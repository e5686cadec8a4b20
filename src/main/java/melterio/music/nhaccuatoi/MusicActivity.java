/*
 * Shows a list of songs, videos or playlists handed in by the launching intent as table rows, and
 * lets the user play an item, download it or run a new search. Each long step runs on a new worker
 * thread, stored in downloadThread, while a shared cancelable progress dialog is shown. The worker
 * reports back with an empty message to one of three main-thread handlers: handler draws the rows,
 * handlerGetlink starts downloads from the links in alDownload, and handlerReloadhome reopens
 * MainActivity with search results. loadlink and SearchHome reset isStop when they start, and
 * cancelling their dialog sets it, so the last two handlers ignore a result that arrives after
 * cancel. Utils.kindWeb chooses which of three sites builds the search URLs and resolves download
 * links.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("HandlerLeak")
public class MusicActivity extends Activity {

	private Airpush airpush;

	/**
	 * alMusic holds the rows to draw, taken from the intent extra "music" in onCreate or rebuilt
	 * by the scrape in AddList. alDownload holds the resolved download entries for the item picked
	 * last; the loadlink worker writes it and handlerGetlink reads it.
	 */
	private ArrayList<MusicData> alMusic, alDownload;
	/**
	 * Search results for the three kinds, filled together by the SearchHome worker and passed as
	 * the extras "music", "video" and "playlist" to MainActivity.
	 */
	private ArrayList<MusicData> alsearchMusic, alsearchVideo, alsearchPlaylist;
	private LinearLayout layoutmusic;
	private TableLayout tablemusic;
	private EditText textSearch;
	private ImageButton buttonSearch;
	/**
	 * Pixel sizes set in onCreate from the screen width: widths is one eighth of it and widthid
	 * four fifths of that. widthid sizes the row icon, and widths plus 5 sizes the play and
	 * download buttons.
	 */
	private int widths, widthid;
	private ProgressDialog dialog;
	/**
	 * folderplaylist is the folder name for a playlist download, set by the loadlink worker before
	 * it posts message 4. name is the list kind from the intent extra, tested against the song and
	 * "Video" strings to choose icons, players and download paths.
	 */
	private String folderplaylist, name;
	/**
	 * Set false when loadlink or SearchHome starts and true when its dialog is cancelled.
	 * handlerGetlink and handlerReloadhome do nothing while it is true, so a late result opens no
	 * download or screen.
	 */
	private Boolean isStop;
	/**
	 * The worker running now; AddList, loadlink and SearchHome each replace it, and their dialog
	 * cancel listeners interrupt it and set it to null.
	 */
	private Thread downloadThread;
	private StartAppAd startAppAd = null;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so each handler runs handleMessage on the main looper and may touch views even though worker
	 * threads post to it. This one treats 1 as a failed scrape; any other code draws one table row
	 * per entry of alMusic.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// Dismissed first on every message, because whichever worker posted has finished
				// with the shared progress dialog.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (msg.what == 1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Không thể tìm kiếm bài hát!", Toast.LENGTH_LONG);
					toast.show();
				} else if (alMusic.size() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Không tìm thấy kết quả!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					// add view
					for (int i = 0; i < alMusic.size(); i++) {
						// The try is per row, so one bad entry is skipped and the remaining rows
						// are still drawn.
						try {
							// Final so the click listeners below capture this row's entry rather
							// than the loop index.
							final MusicData md = alMusic.get(i);
							// create row
							TableRow tr = new TableRow(getApplicationContext());
							TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
									TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT);
							int leftMargin = 0;
							int topMargin = 0;
							int rightMargin = 0;
							int bottomMargin = 0;
							tableRowParams.setMargins(leftMargin, topMargin,
									rightMargin, bottomMargin);
							tr.setLayoutParams(tableRowParams);
							tr.setBackgroundColor(Color.parseColor("#484848"));
							// create column alway
							ImageButton imageid = new ImageButton(
									getApplicationContext());
							imageid.setBackgroundColor(4);
							// The icon marks the list kind: song, video, or any other name, which
							// is treated as a playlist.
							if (name.equals("Bài hát"))
								imageid.setImageDrawable(getResources()
										.getDrawable(R.drawable.music_dis));
							else if (name.equals("Video"))
								imageid.setImageDrawable(getResources()
										.getDrawable(R.drawable.video_display));
							else
								imageid.setImageDrawable(getResources()
										.getDrawable(R.drawable.playlist_display));
							TableRow.LayoutParams idParams = new TableRow.LayoutParams(
									widthid, widthid);
							imageid.setLayoutParams(idParams);
							imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
							tr.addView(imageid);

							TextView tvPhase = new TextView(tr.getContext());
							// Title in an h6 line above the artist line, with both colors set
							// through HTML.
							tvPhase.setText(Html
									.fromHtml("<html><h6><font color='#00FFFF'>"
											+ md.getTitle()
											+ "</font></h6><font color='#F0F0F0'>"
											+ md.getArtist() + "</font><br/></html>"));
							tvPhase.setBackgroundResource(R.drawable.textcolorblue);
							// Tapping the text opens a player with a one-item list. Videos go to
							// PlayVideoActivity, and songs and playlists go to PlayActivity; the
							// kind extra tells the player which of these it got.
							tvPhase.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										ArrayList<MusicData> almd = new ArrayList<MusicData>();
										if (name.equals("Bài hát")) {// bai hat
											Intent intent = new Intent(
													MusicActivity.this,
													PlayActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											almd.add(md);
											intent.putParcelableArrayListExtra(
													"music", almd);
											intent.putExtra("kind", "Bài hát");
											startActivity(intent);
										} else if (name.equals("Video")) {
											Intent intent = new Intent(
													MusicActivity.this,
													PlayVideoActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											almd.add(md);
											intent.putParcelableArrayListExtra(
													"music", almd);
											intent.putExtra("kind", "Video");
											startActivity(intent);
										} else {// playlist
											Intent intent = new Intent(
													MusicActivity.this,
													PlayActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											almd.add(md);
											intent.putParcelableArrayListExtra(
													"music", almd);
											intent.putExtra("kind", "Playlist");
											startActivity(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
							tr.addView(tvPhase);
							// col speaker
							ImageButton imageSpeaktmp = new ImageButton(
									getApplicationContext());
							imageSpeaktmp.setBackgroundColor(4);
							imageSpeaktmp.setImageDrawable(getResources()
									.getDrawable(R.drawable.playbutton));
							TableRow.LayoutParams spakerParams = new TableRow.LayoutParams(
									widths + 5, widths + 5);
							imageSpeaktmp.setLayoutParams(spakerParams);
							imageSpeaktmp.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageSpeaktmp
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												ArrayList<MusicData> almd = new ArrayList<MusicData>();
												if (name.equals("Bài hát")) {// bai hat
													Intent intent = new Intent(
															MusicActivity.this,
															PlayActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
													almd.add(md);
													intent.putParcelableArrayListExtra(
															"music", almd);
													intent.putExtra("kind",
															"Bài hát");
													startActivity(intent);
												} else if (name
														.equals("Video")) {
													Intent intent = new Intent(
															MusicActivity.this,
															PlayVideoActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
													almd.add(md);
													intent.putParcelableArrayListExtra(
															"music", almd);
													intent.putExtra("kind",
															"Video");
													startActivity(intent);
												} else {// playlist
													Intent intent = new Intent(
															MusicActivity.this,
															PlayActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
													almd.add(md);
													intent.putParcelableArrayListExtra(
															"music", almd);
													intent.putExtra("kind",
															"Playlist");
													startActivity(intent);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
							tr.addView(imageSpeaktmp);
							// col download
							ImageButton imageDownload = new ImageButton(
									getApplicationContext());
							imageDownload.setBackgroundColor(4);
							imageDownload
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.downloadbutton));
							TableRow.LayoutParams favoriteParams = new TableRow.LayoutParams(
									widths + 5, widths + 5);
							imageDownload.setLayoutParams(favoriteParams);
							imageDownload.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageDownload
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												File audio;
												String musicname;
												if (name.equals("Bài hát")) {
													// Html.fromHtml turns entities such as &amp; in the
													// scraped text into plain characters before the name
													// is used in a file name.
													musicname = Html
															.fromHtml(
																	"<html>"
																			+ md.getTitle()
																			+ " - "
																			+ md.getArtist()
																			+ "</html>")
															.toString();
													musicname = Utils.pathdownload
															+ "Audio"
															+ File.separator
															+ musicname
															+ ".mp3";
												} else if (name
														.equals("Video")) {
													musicname = Html
															.fromHtml(
																	"<html>"
																			+ md.getTitle()
																			+ " - "
																			+ md.getArtist()
																			+ "</html>")
															.toString();
													musicname = Utils.pathdownload
															+ "Video"
															+ File.separator
															+ musicname
															+ ".mp4";
												} else {// playlist
													// Slashes become underscores so the title can't add
													// a directory level. ConvertUnsign is applied
													// exactly as in loadlink, so this check looks at the
													// same folder the playlist download creates.
													musicname = Utils
															.ConvertUnsign(md
																	.getTitle()
																	.replace(
																			"/",
																			"_")
																	+ " - "
																	+ md.getArtist());
													musicname = Utils.pathdownload
															+ musicname;
												}
												audio = new File(musicname);
												// An existing file or folder prompts for overwrite:
												// Yes calls loadlink and No only closes the prompt.
												// A missing target goes straight to loadlink.
												if (audio.exists()) {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															MusicActivity.this);
													builder.setMessage(
															"Bài hát '"
																	+ audio.getName()
																	+ "' đã tồn tại, bạn có muốn chép đè ?")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Có",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			loadlink(
																					md,
																					name);
																		}
																	})
															.setNegativeButton(
																	"Không",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.cancel();
																		}
																	});
													AlertDialog alert = builder
															.create();
													alert.show();
												} else {
													loadlink(md, name);
												}
											} catch (Exception e) {
											}
										}
									});
							tr.addView(imageDownload);
							// add row to table list
							tablemusic.addView(tr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reacts to loadlink. Code 1 is a failed lookup; 2 is a song and 3 a video, each needing a
	 * non-empty link in the first alDownload entry. Any other code (loadlink posts 4) is a
	 * playlist, which is refused when empty and otherwise confirmed with its track count.
	 */
	private Handler handlerGetlink = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// After a cancel nothing happens here, even though the dialog has already been
				// dismissed above.
				if (isStop == false) {
					if (msg.what == 1) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Không thể tải bài hát!", Toast.LENGTH_LONG);
						toast.show();
					} else if (msg.what == 2) {
						if (alDownload.size() > 0 && alDownload.get(0).getLinkDownload() != null
								&& !alDownload.get(0).getLinkDownload()
										.equals("")) {
							// download audio
							new DownloadTask(getApplicationContext(), alDownload
									.get(0).getTitle(), alDownload.get(0)
									.getArtist(), Utils.pathdownload + "Audio",
									"Bài hát").execute(alDownload.get(0)
									.getLinkDownload());
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"Không thể tải bài hát!", Toast.LENGTH_LONG);
							toast.show();
						}
					} else if (msg.what == 3) {// video
						if (alDownload.size() > 0 && alDownload.get(0).getLinkDownload() != null
								&& !alDownload.get(0).getLinkDownload()
										.equals("")) {
							// download video
							new DownloadTask(getApplicationContext(), alDownload
									.get(0).getTitle(), alDownload.get(0)
									.getArtist(), Utils.pathdownload + "Video",
									"Video").execute(alDownload.get(0)
									.getLinkDownload());
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"Không thể tải bài hát!", Toast.LENGTH_LONG);
							toast.show();
						}
					} else if (alDownload.size() == 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Không thể tải bài hát!", Toast.LENGTH_LONG);
						toast.show();
					} else {// playlist
						// Yes creates the playlist folder if it is missing and starts one
						// DownloadTask per entry, all writing into that folder; No only closes the
						// prompt.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MusicActivity.this);
						builder.setMessage(
								"Playlist '" + folderplaylist
										+ "' có tổng cộng "
										+ alDownload.size()
										+ " bài hát, bạn có muốn download ?")
								.setCancelable(false)
								.setPositiveButton("Có",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												File audio = new File(
														Utils.pathdownload
																+ folderplaylist);
												if (!audio.exists())
													audio.mkdirs();
												for (int i = 0; i < alDownload
														.size(); i++) {
													// download audio
													new DownloadTask(
															getApplicationContext(),
															alDownload.get(i)
																	.getTitle(),
															alDownload.get(i)
																	.getArtist(),
															Utils.pathdownload
																	+ folderplaylist,
															"Playlist")
															.execute(alDownload
																	.get(i)
																	.getLinkDownload());
												}
											}
										})
								.setNegativeButton("Không",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} catch (Exception e) {
			}
		}
	};
	// tim kiem
	private Handler handlerReloadhome = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Handles the end of SearchHome. No song results shows a toast; otherwise this
			// activity finishes and MainActivity starts with all three result lists and album set
			// to false.
			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (isStop == false) {
					if (alsearchMusic.size() == 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Không tìm thấy kết quả!", Toast.LENGTH_LONG);
						toast.show();
					} else {
						MusicActivity.this.finish();
						Intent intent = new Intent(MusicActivity.this,
								MainActivity.class);
						// CLEAR_TOP closes activities above an existing MainActivity in the task,
						// so that instance receives the results instead of a new copy being
						// stacked.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("album", false);
						intent.putParcelableArrayListExtra("music",
								alsearchMusic);
						intent.putParcelableArrayListExtra("video",
								alsearchVideo);
						intent.putParcelableArrayListExtra("playlist",
								alsearchPlaylist);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);

		// airpush
		Airpush airpush = new Airpush(getApplicationContext(), null);
		airpush.startSmartWallAd();

		Intent intent = getIntent();
		// The list to draw and its kind come only from the launching intent; AddList("") below
		// draws this list without any network fetch.
		alMusic = intent.getParcelableArrayListExtra("music");
		name = intent.getStringExtra("name");
		layoutmusic = (LinearLayout) findViewById(R.id.layoutlistmusic);
		isStop = false;

		TextView title = (TextView) findViewById(R.id.txttitlelistmusic);
		title.setText(Html.fromHtml("<html>" + name + "</html>"));

		// search edittext button
		textSearch = (EditText) findViewById(R.id.txtSearch);
		buttonSearch = (ImageButton) findViewById(R.id.btnSearch);
		// Shows a search key on the soft keyboard. The listener below reacts only to Enter on key
		// down and returns true, so that Enter is consumed.
		textSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String key = textSearch.getText().toString();
					// An empty keyword only shows a toast and starts no search.
					if (key.length() == 0) {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										"Vui lòng nhập vào từ khóa!",
										Toast.LENGTH_LONG);
						toast.show();
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);
						// Characters such as &, # and ? are escaped, so the keyword stays one query value.
						key = Uri.encode(Utils.ConvertUnsign(key), " ");
						// Uri.encode was told to leave spaces alone so the replace calls can turn
						// them into +. For example, a&b c is encoded to a%26b c, and the + step
						// then joins the words. kindWeb picks which site's three search pages are
						// built; with any other value no search starts.
						if (Utils.kindWeb.equals("0")) {
							String music = "http://www.nhaccuatui.com/tim-kiem/bai-hat?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&b=&page=1";
							String video = "http://www.nhaccuatui.com/tim-kiem/mv?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&b=&page=1";
							String playlist = "http://www.nhaccuatui.com/tim-kiem/playlist?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&b=&page=1";
							SearchHome(music, video, playlist);
						} else if (Utils.kindWeb.equals("1")) {
							String music = "http://mp3.zing.vn/tim-kiem/bai-hat.html?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&p=1";
							String video = "http://mp3.zing.vn/tim-kiem/video.html?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&p=1";
							String playlist = "http://mp3.zing.vn/tim-kiem/playlist.html?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&p=1";
							SearchHome(music, video, playlist);
						} else if (Utils.kindWeb.equals("2")) {
							String music = "http://hcm.nhac.vui.vn/tim-nhac/"
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "?type=6&page=1";
							String video = "http://hcm.nhac.vui.vn/tim-nhac/"
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "?type=7&page=1";
							String playlist = "http://hcm.nhac.vui.vn/tim-nhac/"
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "?type=3&page=1";
							SearchHome(music, video, playlist);
						}
					}
					return true;
				}
				return false;

			}
		});

		// The search button runs the same steps as Enter in the text box, so a change to one path
		// belongs in the other too.
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String key = textSearch.getText().toString();
					if (key.length() == 0) {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										"Vui lòng nhập vào từ khóa!",
										Toast.LENGTH_LONG);
						toast.show();
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);
						// Characters such as &, # and ? are escaped, so the keyword stays one query value.
						key = Uri.encode(Utils.ConvertUnsign(key), " ");
						if (Utils.kindWeb.equals("0")) {
							String music = "http://www.nhaccuatui.com/tim-kiem/bai-hat?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&b=&page=1";
							String video = "http://www.nhaccuatui.com/tim-kiem/mv?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&b=&page=1";
							String playlist = "http://www.nhaccuatui.com/tim-kiem/playlist?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&b=&page=1";
							SearchHome(music, video, playlist);
						} else if (Utils.kindWeb.equals("1")) {
							String music = "http://mp3.zing.vn/tim-kiem/bai-hat.html?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&p=1";
							String video = "http://mp3.zing.vn/tim-kiem/video.html?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&p=1";
							String playlist = "http://mp3.zing.vn/tim-kiem/playlist.html?q="
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "&p=1";
							SearchHome(music, video, playlist);
						} else if (Utils.kindWeb.equals("2")) {
							String music = "http://hcm.nhac.vui.vn/tim-nhac/"
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "?type=6&page=1";
							String video = "http://hcm.nhac.vui.vn/tim-nhac/"
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "?type=7&page=1";
							String playlist = "http://hcm.nhac.vui.vn/tim-nhac/"
									+ Utils.ConvertUnsign(key).replace(" ", "+")
									+ "?type=3&page=1";
							SearchHome(music, video, playlist);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		// load list music
		tablemusic = new TableLayout(getApplicationContext());
		// Column 1 holds the title text. Making it shrinkable and stretchable lets it take
		// whatever width the fixed-size icon and buttons leave.
		layoutmusic.addView(tablemusic);
		tablemusic.setColumnShrinkable(1, true);
		tablemusic.setColumnStretchable(1, true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a width of 1080 gives widths 135 and widthid 135 / 5 * 4 = 27 * 4 = 108. The
		// integer division runs before the multiply.
		widths = dm.widthPixels / 8;
		widthid = widths / 5 * 4;
		// add view
		AddList("");
	}

	/**
	 * With an empty link the worker only posts 0, so handler draws the alMusic already set.
	 * Otherwise it replaces alMusic with entries scraped from the page at linkms and posts 0, or
	 * posts 1 when the fetch or parse throws.
	 */
	public void AddList(final String linkms) {

		try {
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Unlike the cancel listeners in loadlink and SearchHome, this one leaves
					// isStop as it is.
					if (downloadThread.isAlive()) {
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

					if (linkms.equals(""))
						handler.sendEmptyMessage(0);
					else {
						alMusic = new ArrayList<MusicData>();

						try {
							// Fetched with a 10 second timeout, a desktop browser user agent and a
							// referrer.
							Document document = Jsoup
									.connect(linkms)
									.userAgent(
											"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:19.0) Gecko/20100101 Firefox/19.0")
									.referrer("http://www.google.com")
									.timeout(10000).get();
							// Only list items whose HTML holds a song page link and an element of
							// class singer become entries.
							Elements listItem = document.getElementsByTag("li");
							for (Element datatmp : listItem) {
								if (datatmp.html().contains(
										"www.nhaccuatui.com/bai-hat/")
										&& datatmp
												.html()
												.contains(
														"class=\"singer\"")) {
									Elements lista = datatmp
											.getElementsByTag("a");
									Element sa = null;
									for (Element link : lista) {
										if (link.attr("href")
												.contains(
														"www.nhaccuatui.com/bai-hat/")) {
											// Keeps the first song link whose last path segment
											// splits on dots into exactly three parts, with a
											// middle part that has no -, space or _. Example:
											// name.AbC12.html splits into name, AbC12 and html and
											// is taken; name.html has only two parts and is
											// skipped.
											String[] listi = link.attr("href")
													.split("\\/");
											String[] strl = listi[listi.length - 1]
													.split("\\.");
											if (strl.length == 3
													&& !strl[1]
															.contains("-")) {
												if (!strl[1].contains(" "))
													if (!strl[1]
															.contains("_")) {
														sa = link;
														break;
													}
											}
										}

									}
									// Items with no such link add nothing. The artist comes from
									// the first singer element inside the item.
									if (sa != null) {
										MusicData md = new MusicData();
										md.setTitle(sa.text());
										md.setLink(sa.attr("href"));
										md.setArtist(datatmp
												.getElementsByClass("singer")
												.first().text());
										alMusic.add(md);
									}
								}
							}

						} catch (Exception e) {
							// Posts 1 and returns, so message 0 is not sent as well.
							handler.sendEmptyMessage(1);
							return;
						}
						handler.sendEmptyMessage(0);
					}
				}
			};
			downloadThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Resolves download links for one entry on a worker. The pair of kindWeb and kind chooses the
	 * Utils call; its list goes into alDownload before the code is posted to handlerGetlink (2
	 * song, 3 video, 4 playlist, 1 on exception). The pairs exclude each other, so at most one
	 * call runs. For a pair not listed nothing is posted, and the progress dialog stays until it
	 * is cancelled.
	 */
	private void loadlink(final MusicData md, final String kind) {
		try {
			// Reset so that an earlier cancel doesn't block this result.
			isStop = false;
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isStop = true;
					if (downloadThread.isAlive()) {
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

					try {

						if (Utils.kindWeb.equals("0") && kind.equals("Bài hát")) {
							alDownload = Utils.getLinkDownloadMusicNhaccuatui(md);
							handlerGetlink.sendEmptyMessage(2);
						}
						if (Utils.kindWeb.equals("0") && kind.equals("Video")) {
							alDownload = Utils.getLinkDownloadVideoNhaccuatui(md);
							handlerGetlink.sendEmptyMessage(3);
						}
						if (Utils.kindWeb.equals("0") && kind.equals("Playlist")) {
							// The folder name is set before message 4 is posted, so handlerGetlink
							// can read it when it builds the prompt and the folder.
							folderplaylist = Utils.ConvertUnsign(md.getTitle()
									.replace("/", "_")
									+ " - " + md.getArtist());
							alDownload = Utils
									.getLinkDownloadPlaylistNhaccuatui(md
											.getLink());
							handlerGetlink.sendEmptyMessage(4);
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Bài hát")) {
							alDownload = Utils.getLinkDownloadMusicMp3zing(md);
							handlerGetlink.sendEmptyMessage(2);
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Video")) {
							alDownload = Utils.getLinkDownloadVideoMp3zing(md);
							handlerGetlink.sendEmptyMessage(3);
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Playlist")) {
							folderplaylist = Utils.ConvertUnsign(md.getTitle()
									.replace("/", "_")
									+ " - " + md.getArtist());
							alDownload = Utils.getLinkDownloadPlaylistMp3zing(md
									.getLink());
							handlerGetlink.sendEmptyMessage(4);
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Bài hát")) {
							alDownload = Utils.getLinkDownloadMusicNhacvui(md);
							handlerGetlink.sendEmptyMessage(2);
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Video")) {
							alDownload = Utils.getLinkDownloadVideoNhacvui(md);
							handlerGetlink.sendEmptyMessage(3);
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Playlist")) {
							folderplaylist = Utils.ConvertUnsign(md.getTitle()
									.replace("/", "_")
									+ " - " + md.getArtist());
							alDownload = Utils.getLinkDownloadPlaylistNhacvui(md
									.getLink());
							handlerGetlink.sendEmptyMessage(4);
						}

					} catch (Exception e) {
						handlerGetlink.sendEmptyMessage(1);
					}
				}
			};
			downloadThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Runs the three searches one after another on a worker, for the site chosen by kindWeb, then
	 * posts 0 to handlerReloadhome. That handler checks only the song list for emptiness.
	 */
	public void SearchHome(final String music, final String video,
			final String plist) {
		try {
			isStop = false;
			dialog = ProgressDialog.show(this, "", "Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isStop = true;
					if (downloadThread.isAlive()) {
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

					if (Utils.kindWeb.equals("0")) {
						alsearchMusic = Utils.getMusicNhaccuatui(music);
						alsearchVideo = Utils.searchVideoNhaccuatui(video);
						alsearchPlaylist = Utils
								.getPlaylistNhaccuatui(plist);
					} else if (Utils.kindWeb.equals("1")) {
						alsearchMusic = Utils.searchMusicMp3zing(music);
						alsearchVideo = Utils.searchVideoMp3zing(video);
						alsearchPlaylist = Utils.searchPlaylistMp3zing(plist);
					} else if (Utils.kindWeb.equals("2")) {
						alsearchMusic = Utils.searchMusicNhacvui(music);
						alsearchVideo = Utils.searchVideoNhacvui(video);
						alsearchPlaylist = Utils.searchPlaylistNhacvui(plist);
					}
					// Posted after all three assignments, so the handler sees the three lists
					// together.
					handlerReloadhome.sendEmptyMessage(0);

				}
			};
			downloadThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Shows the smart-wall ad only when the field holds an instance.
		if (airpush != null)
			airpush.startSmartWallAd();
		super.onBackPressed();
		// Zero animations make leaving this screen instant, matching the no-animation flag on the
		// intents this screen starts.
		overridePendingTransition(0, 0);
	}
}
