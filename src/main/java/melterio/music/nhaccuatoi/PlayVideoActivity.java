/*
 * Plays one video chosen from an intent list and lists it next to related videos. onCreate and
 * every reload go through LoadHome, which rebuilds the layout and calls AddList. AddList's worker
 * thread resolves a playable link into alMusic and messages handler, which starts the VideoView
 * and fills tablemusic. A tap on the related-videos label runs AddRelation, whose thread fills
 * relationMusic for relationHandler, and tapping a related row reloads the screen with that single
 * item. Both loaders share dialog, downloadThread and isStop, so cancelling either progress dialog
 * makes the next handler reply a no-op.
 */
package melterio.music.nhaccuatoi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.File;
import java.util.ArrayList;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.DownloadTask;
import melterio.music.nhaccuatoi.support.Utils;

@SuppressLint("HandlerLeak")
public class PlayVideoActivity extends Activity {
	/**
	 * Containers from the layout that receive the two TableLayouts built in LoadHome: one for the
	 * playing list, one for related videos.
	 */
	private LinearLayout layoutmusic;
	private LinearLayout layoutrelate;
	// khu vuc giao dien
	private TableLayout tablemusic;
	/**
	 * Holds the rows built by relationHandler; the label tap clears it before each new lookup so
	 * results do not pile up.
	 */
	private TableLayout tablerelation;
	private TextView title;
	private TextView displayLyric;
	private TextView timbaihatlienquan;
	private ProgressDialog dialog;
	// khu vuc bai hat
	private ArrayList<MusicData> alMusic;
	/**
	 * Replaced wholesale by the AddRelation thread, and reset to an empty list by each LoadHome.
	 */
	private ArrayList<MusicData> relationMusic;
	// khai bao bien hien thi so cua cai man hinh
	private int widths;
	/**
	 * widths is an eighth of the screen width and sizes the download buttons; widthid is four
	 * fifths of it, after integer division by five, and sizes the row icons. On a 1080 px wide
	 * screen: 1080/8 = 135, and 135/5*4 = 108.
	 */
	private int widthid;
	/**
	 * Read from the intent only when LoadHome gets no list, so a reload with a related item keeps
	 * the earlier value. It picks the lookup in both threads and the row icon.
	 */
	private String kind;
	/**
	 * Counts empty results from AddList in a row: the first shows a retry prompt, a second closes
	 * the screen, and any non-empty result sets it back to zero. LoadHome does not reset it.
	 */
	private int checkLoad;
	private VideoView videoView;
	// The one call listener of the screen, kept over reloads so that onDestroy can remove it.
	private PhoneStateListener callListener;
	/**
	 * Set when a progress dialog is cancelled so the handler receiving the thread's reply drops
	 * it; each load clears it again.
	 */
	private Boolean isStop;
	/**
	 * Only the latest worker from either AddList or AddRelation; starting one overwrites the
	 * other's reference.
	 */
	private Thread downloadThread;
	/**
	 * Link of the first item at load time; the related-videos lookup is based on it.
	 */
	private String parentLink;
	private RelativeLayout toptitleplay;
	private ScrollView scrollplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadHome(null);
	}

	/**
	 * Builds the whole screen, and runs again for a retry and for a related pick. With mdata null
	 * it reads the list and kind from the intent; otherwise it plays mdata. setContentView
	 * replaces every view, so each view field is looked up again here. Index 0 of alMusic is the
	 * item shown and played, so the list must not be empty.
	 */
	private void LoadHome(ArrayList<MusicData> mdata) {
		setContentView(R.layout.activity_play_video);
		Intent intent = getIntent();
		// get field variable from intent
		if (mdata != null) {
			alMusic = mdata;
		} else {
			alMusic = intent.getParcelableArrayListExtra("music");
			kind = intent.getStringExtra("kind");
		}
		isStop = false;
		relationMusic = new ArrayList<MusicData>();
		// gan giao dien
		layoutmusic = (LinearLayout) findViewById(R.id.layoutplay);
		layoutrelate = (LinearLayout) findViewById(R.id.layoutrelate);
		toptitleplay = (RelativeLayout) findViewById(R.id.toptitleplay);
		scrollplay = (ScrollView) findViewById(R.id.scrollplay);
		videoView = (VideoView) this.findViewById(R.id.vvvideoplay);
		title = (TextView) findViewById(R.id.txttitleplay);
		title.setText(
				Html.fromHtml("<html>" + alMusic.get(0).getTitle() + " - "
						+ alMusic.get(0).getArtist() + "</html>"));
		displayLyric = (TextView) findViewById(R.id.displayLyric);
		timbaihatlienquan = (TextView) findViewById(R.id.timbaihatlienquan);
		// tao giao dien
		tablemusic = new TableLayout(getApplicationContext());
		layoutmusic.addView(tablemusic);
		tablemusic.setColumnShrinkable(1, true);
		tablemusic.setColumnStretchable(1, true);
		tablerelation = new TableLayout(getApplicationContext());
		layoutrelate.addView(tablerelation);
		tablerelation.setColumnShrinkable(1, true);
		tablerelation.setColumnStretchable(1, true);
		// dat tu dong width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widths = dm.widthPixels / 8;
		widthid = (widths / 5) * 4;
		// cai dat cho man hinh
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels * 0.65));
		// The video spans the full width with a height of 65% of the screen width, 702 px on a
		// 1080 px screen, below the title bar.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.toptitleplay);
		videoView.setLayoutParams(layoutParams);
		// tim cac bai hat lien quan
		timbaihatlienquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					tablerelation.removeAllViews();
					// parentLink belongs to the item loaded last, so related results follow the
					// current video.
					AddRelation(parentLink);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// dung video khi co cuoc goi
		// A call pauses the video, so that its controls can resume it afterwards.
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state,
					String incomingNumber) {
				// Ringing and off-hook both pause; idle does nothing, leaving the user to resume.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					videoView.pause();
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					videoView.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The null check registers a listener only on the first LoadHome; later reloads build a
		// new listener object that is never registered, while the first one keeps pausing the
		// current videoView field.
		if (mgr != null && callListener == null) {
			callListener = phoneStateListener;
			mgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		parentLink = alMusic.get(0).getLink();
		// Loading starts only after the views exist, because handler writes into tablemusic,
		// videoView and displayLyric.
		AddList(parentLink);
	}

	/**
	 * Landscape hides the title bar and the scroll area and centres the video at its own size;
	 * portrait restores the full-width, 65%-height layout that LoadHome sets, measured again
	 * because the width has changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toptitleplay.setVisibility(View.GONE);
			scrollplay.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			videoView.setLayoutParams(layoutParams);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			toptitleplay.setVisibility(View.VISIBLE);
			scrollplay.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels * 0.65));
			layoutParams.addRule(RelativeLayout.BELOW, R.id.toptitleplay);
			videoView.setLayoutParams(layoutParams);
		}
	}

	// them bai hat vao danh sach
	public void AddList(final String linkms) {
		// Shows a cancellable progress dialog and resolves the playable link of alMusic's first
		// item on a worker thread. The thread replaces alMusic with one of three Utils lookups
		// chosen by Utils.kindWeb "0", "1" or "2", only when kind is "Video"; otherwise alMusic is
		// left as it was. It sends 0 on success and 1 on an exception to handler, which runs on
		// the main thread.
		try {
			isStop = false;
			dialog = ProgressDialog.show(PlayVideoActivity.this, "",
					"Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling marks the coming reply as unwanted and interrupts the thread if
					// it is still running.
					isStop = true;
					if ((downloadThread).isAlive()) {
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});
			// Back cancels the dialog, but a touch outside it does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// goi thread de tu dong tai ve
			downloadThread = new Thread() {
				@Override
				public void run() {
					try {
						// These are separate checks, but only one can match, because kindWeb holds
						// a single value.
						if (Utils.kindWeb.equals("0") && kind.equals("Video")) {
							alMusic = Utils.getLinkDownloadVideoNhaccuatui(alMusic
									.get(0));
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Video")) {
							alMusic = Utils.getLinkDownloadVideoMp3zing(alMusic
									.get(0));
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Video")) {
							alMusic = Utils.getLinkDownloadVideoNhacvui(alMusic
									.get(0));
						}
					} catch (Exception ex) {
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

	/**
	 * Receives AddList's reply on the main thread. It first dismisses the progress dialog, then
	 * drops the reply if the load was cancelled. A value of 1 means the lookup threw; an empty
	 * alMusic goes through the checkLoad retry rule; otherwise the first item is played and each
	 * item is given a row.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (isStop) {
					return;
				}
				if (msg.what == 1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Không thể tải bài hát!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					if (alMusic.size() == 0) {
						checkLoad++;
						// Trace: the first empty result makes checkLoad 1 and offers a retry
						// through LoadHome(null); if that retry is empty too, checkLoad becomes 2
						// and the screen closes with a message.
						if (checkLoad == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									PlayVideoActivity.this);
							builder.setMessage(
									"Không thể tải bài hát, bạn có muốn thử lại ?")
									.setCancelable(false)
									.setPositiveButton(
											"Có",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// A retry starts again from the intent's list, not
													// from the list last loaded.
													LoadHome(null);
												}
											})
									.setNegativeButton(
											"Không",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													Exit(true);
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"Không thể tải bài hát!", Toast.LENGTH_LONG);
							toast.show();
							Exit(true);
						}
					} else {
						// Success resets the counter, so a later empty result offers a retry
						// again.
						checkLoad = 0;
						try {
							// Only the first item's download link is played, and it loops once
							// prepared; the controls are anchored to the video so it can be paused
							// and resumed.
							Uri uri = Uri.parse(alMusic.get(0)
									.getLinkDownload());
							videoView.requestFocus();
							videoView.setVideoURI(uri);
							videoView
									.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											mp.setLooping(true);
										}
									});
							MediaController mediaController = new MediaController(
									PlayVideoActivity.this);
							mediaController.setAnchorView(videoView);
							videoView.setMediaController(mediaController);
							videoView.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// A lyric that is null, empty or contains the btnShowEditLyric marker
						// shows the no-lyrics text; any other lyric is rendered as HTML.
						if (alMusic.get(0).getLyric() != null
								&& !"".equals(alMusic.get(0).getLyric())) {
							// load lyric source
							if (alMusic.get(0).getLyric()
									.contains("btnShowEditLyric")) {
								displayLyric.setText("Chưa có lời bài hát");
							} else {
								displayLyric.setText(Html.fromHtml(alMusic
										.get(0).getLyric()));
							}
						} else {
							displayLyric.setText("Chưa có lời bài hát");
						}
						// Each item builds its row inside its own try, so one bad item does not
						// stop the others. Rows go into the tablemusic created by the latest
						// LoadHome.
						for (int i = 0; i < alMusic.size(); i++) {
							// khai bao bai hat
							try {
								final MusicData md = alMusic.get(i);
								TableRow tr = new TableRow(getApplicationContext());
								TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
										TableLayout.LayoutParams.FILL_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT);
								// thiet lap khoang cach tren duoi 0
								int leftMargins = 0;
								int topMargin = 0;
								int rightMargins = 0;
								int bottomMargin = 0;
								tableRowParams.setMargins(leftMargins,
										topMargin, rightMargins, bottomMargin);
								tr.setLayoutParams(tableRowParams);
								// them hinh
								ImageButton imageid = new ImageButton(getApplicationContext());
								imageid.setBackgroundColor(4);
								// The icon follows kind, and any unknown kind gets the music icon.
								if (kind.equals("Bài hát")) {
									imageid.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.music_dis));
								} else if (kind.equals("Video")) {
									imageid.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.video_display));
								} else {
									imageid.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.music_dis));
								}
								final TableRow.LayoutParams idParams = new TableRow.LayoutParams(
										widthid, widthid);
								imageid.setLayoutParams(idParams);
								imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
								tr.addView(imageid);
								// khoi tao tvPhase
								TextView tvPhase = new TextView(tr.getContext());
								tvPhase.setText(Html.fromHtml("<html>"
										+ "<h6><font color='#F7FE2E'>"
										+ md.getTitle()
										+ "</font></h6>"
										+ "<font color='#BDBDBD'>"
										+ md.getArtist()
										+ "</font><br/>" + "</html>"));
								tr.addView(tvPhase);
								// Only Video rows get a download button, a square of widths + 5
								// pixels.
								if (kind.equals("Video")) {
									// them hinh download
									ImageButton imageDownload = new ImageButton(
											getApplicationContext());
									imageDownload
											.setBackgroundColor(4);
									imageDownload
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.downloadbutton));
									final TableRow.LayoutParams favoriteParams = new TableRow.LayoutParams(
											widths + 5, widths + 5);
									imageDownload
											.setLayoutParams(favoriteParams);
									imageDownload
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
									imageDownload
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try {
														String musicname = Html
																.fromHtml("<html>"
																		+ md.getTitle()
																		+ " - "
																		+ md.getArtist()
																		+ "</html>")
																.toString();
														// The target is Utils.pathdownload + "Video", the
														// file separator, then "title - artist" with HTML
														// tags removed, plus ".mp4". An existing file asks
														// before downloading again, and "yes" starts the
														// same DownloadTask.
														File audio = new File(
																Utils.pathdownload
																		+ "Video"
																		+ File.separator
																		+ musicname
																		+ ".mp4");
														if (!audio.exists()) {
															new DownloadTask(
																	getApplicationContext(),
																	md.getTitle(),
																	md.getArtist(),
																	Utils.pathdownload
																			+ "Video",
																	kind)
																	.execute(md
																			.getLinkDownload());
														} else {
															AlertDialog.Builder builder = new AlertDialog.Builder(
																	PlayVideoActivity.this);
															builder.setMessage(
																	"Video '"
																			+ musicname
																			+ "' đã tồn tại, bạn có muốn chép đè ?")
																	.setCancelable(
																			false)
																	.setPositiveButton(
																			"Có",
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int id) {
																					new DownloadTask(
																							getApplicationContext(),
																							md.getTitle(),
																							md.getArtist(),
																							Utils.pathdownload
																									+ "Video",
																							kind)
																							.execute(md
																									.getLinkDownload());
																				}
																			})
																	.setNegativeButton(
																			"Không",
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int id) {
																					dialog.cancel();
																				}
																			});
															AlertDialog alert = builder
																	.create();
															alert.show();
														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											});
									tr.addView(imageDownload);
								}
								// them view
								tablemusic.addView(tr);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Back goes through Exit, so the screen closes and playback stops.
	 */
	@Override
	public void onBackPressed() {
		Exit(true);
	}

	/**
	 * The call listener goes with the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// LISTEN_NONE removes the one listener registered in LoadHome, so it stops receiving
		// call-state changes after the screen is gone.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null && callListener != null)
			mgr.listen(callListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * With checkback true, the default back handling closes the screen with no transition
	 * animation. In both cases a video that is playing or pressed is stopped; Exit(false) ends the
	 * old playback before a reload.
	 */
	private void Exit(Boolean checkback) {
		if (checkback) {
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
		if (videoView.isPlaying() || videoView.isPressed()) {
			videoView.stopPlayback();
		}
	}

	/**
	 * Same flow as AddList, but the lookup chosen by Utils.kindWeb finds videos related to linkms,
	 * the result goes into relationMusic, and the reply goes to relationHandler. It reuses dialog,
	 * downloadThread and isStop, so starting it replaces AddList's references.
	 */
	public void AddRelation(final String linkms) {
		try {
			isStop = false;
			dialog = ProgressDialog.show(PlayVideoActivity.this, "",
					"Đang tải...", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					isStop = true;
					if ((downloadThread).isAlive()) {
						downloadThread.interrupt();
						downloadThread = null;
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// goi thread de tu dong tai ve
			downloadThread = new Thread() {
				@Override
				public void run() {
					try {
						if (Utils.kindWeb.equals("0") && kind.equals("Video")) {
							relationMusic = Utils.getVideoNhaccuatui(linkms);
						}
						if (Utils.kindWeb.equals("1") && kind.equals("Video")) {
							relationMusic = Utils.searchVideoMp3zing(linkms);
						}
						if (Utils.kindWeb.equals("2") && kind.equals("Video")) {
							relationMusic = Utils.getVideoNhacvui(linkms);
						}
					} catch (Exception ex) {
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

	/**
	 * Like handler, but a failure or an empty list only shows a toast with no retry, and each row
	 * has just an icon and text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler relationHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (isStop) {
					return;
				}
				if (msg.what == 1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Không thể tải bài hát!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					if (relationMusic.size() == 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Không thể tải bài hát!", Toast.LENGTH_LONG);
						toast.show();
					} else {
						for (int i = 0; i < relationMusic.size(); i++) {
							// khai bao bai hat
							try {
								final MusicData md = relationMusic.get(i);
								TableRow tr = new TableRow(getApplicationContext());
								TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
										TableLayout.LayoutParams.FILL_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT);
								// thiet lap khoang cach tren duoi 0
								int leftMargins = 0;
								int topMargin = 0;
								int rightMargins = 0;
								int bottomMargin = 0;
								tableRowParams.setMargins(leftMargins,
										topMargin, rightMargins, bottomMargin);
								tr.setLayoutParams(tableRowParams);
								// them hinh
								ImageButton imageid = new ImageButton(
										getApplicationContext());
								imageid.setBackgroundColor(4);
								imageid.setImageDrawable(getResources()
										.getDrawable(R.drawable.video_display));
								final TableRow.LayoutParams idParams = new TableRow.LayoutParams(
										widthid, widthid);
								imageid.setLayoutParams(idParams);
								imageid.setScaleType(ImageView.ScaleType.CENTER_CROP);
								tr.addView(imageid);
								// khoi tao tvPhase
								TextView tvPhase = new TextView(tr.getContext());
								tvPhase.setText(Html.fromHtml("<html>"
										+ "<h6><font color='#F7FE2E'>"
										+ md.getTitle()
										+ "</font></h6>"
										+ "<font color='#BDBDBD'>"
										+ md.getArtist()
										+ "</font><br/>" + "</html>"));
								// Tapping a related title stops current playback and rebuilds the
								// screen with just that item; kind keeps its value, and AddList
								// then resolves the item's link.
								tvPhase.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										try {
											ArrayList<MusicData> almd = new ArrayList<MusicData>();
											almd.add(md);
											Exit(false);
											LoadHome(almd);
										} catch (Exception ex) {
										}
									}
								});
								tr.addView(tvPhase);
								// them view
								tablerelation.addView(tr);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
