/*
 * Splash screen that prepares the Audio and Video download folders and then decides, on a
 * background thread, which screen comes next. With no connection it waits three seconds and opens
 * ListAlbumActivity for offline listening. Otherwise it reads the configured source ("0", "1" or
 * "2") and its category from preferences, fetches music, video and playlist lists, and hands them
 * to MainActivity. A 20-second Timer races that fetch: if it fires first, a dialog with a
 * 10-second countdown lets the user, or the countdown itself, set stopthread, interrupt the worker
 * and go offline instead. The worker's finally block checks stopthread, so only one of
 * MainActivity or ListAlbumActivity is opened from this race.
 */
package melterio.music.nhaccuatoi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import melterio.music.nhaccuatoi.data.MusicData;
import melterio.music.nhaccuatoi.support.Utils;

/*
 *  Khởi Load tất cả bài hát video playlist
 *  Ngoại lệ Tải trên 20s
 *  >>>>>>>>>>>>>>>>>>>>>>>>
 *  1. Chạy trên luồng tiếp tục
 *  2. Hiện thông báo "Bạn có muốn nghe offline (00:10)"
 *  3. Chuyển sang ListAlbumActivity để nghe offline
 * 
 *  Ngoài lệ Không có internet 
 *  >>>>>>>>>>>>>>>>>>>>>>>>>>
 *  1. Chuyển sang ListAlbumActivity để nghe offline
 * */
public class SplashActivity extends Activity {

    /**
     * Worker that does the connectivity check and fetching; the dialog paths interrupt it and set
     * it to null, so their null check keeps a second interrupt from happening.
     */
    private Thread splashTread;
    private Handler handler;
    private Timer timer;
    /**
     * Created only when the 20-second task runs; until then it is null, which is why the worker's
     * cancel call sits inside a catch that swallows the resulting exception.
     */
    private CountDownTimer cdt;
    /**
     * Like cdt, null unless the weak-network dialog was shown; the worker cancels it when results
     * arrive while the dialog is still open.
     */
    private AlertDialog alertDialog;
    /**
     * Written by the dialog button or countdown on the UI thread and read by the worker's finally
     * block; true means the offline screen has already been chosen.
     */
    private Boolean stopthread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Khởi tạo
        {
            handler = new Handler();
            // Non-daemon Timer; its only task is scheduled once below and cancelled by whichever
            // side finishes first.
            timer = new Timer(false);
            stopthread = false;
            // mkdirs also creates any missing parent folders under Utils.pathdownload, so both
            // download folders exist before any screen uses them.
            File f1 = new File(Utils.pathdownload + "Audio" + File.separator);
            if (!f1.exists())
                f1.mkdirs();
            File f2 = new File(Utils.pathdownload + "Video" + File.separator);
            if (!f2.exists())
                f2.mkdirs();
        }

        // 20000 ms is the 20-second limit for loading before the weak-network dialog is offered.
        timer.schedule(timerTask, 20000);
        splashTread = new Thread() {
            @Override
            public void run() {
                // Offline branch: no fetching happens, so the timer is cancelled and the list
                // screen opens after a short pause.
                if (!Utils.isInternetConnectionActive(getApplicationContext()))
                {
                    try {
                        try {
                            // A 3-second pause keeps the splash visible; if the thread is
                            // interrupted here, kindWeb and kindMusic are not refreshed, but the
                            // finally block still opens the offline list.
                            Thread.sleep(3000);
                            // Cancelled so the weak-network dialog cannot appear after this branch
                            // has already chosen the next screen.
                            timer.cancel();
                            // kindWeb selects which preference key supplies kindMusic; a value
                            // other than "0", "1" or "2" leaves kindMusic as it was.
                            Utils.kindWeb = Utils.getKindofLoad(getApplicationContext());
                            if (Utils.kindWeb.equals("0"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui");
                            else if (Utils.kindWeb.equals("1"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_mp3zing_config", "kind_vietnam_mp3zing");
                            else if (Utils.kindWeb.equals("2"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_nhacvui_config", "kind_vietnam_nhacvui");
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        } 
                    } finally {
                        try {
                            // Runs in finally, so the offline list opens even after an
                            // interruption; checkBack false is passed to ListAlbumActivity.
                            finish();
                            Intent intent = new Intent(SplashActivity.this, ListAlbumActivity.class);
                            intent.putExtra("checkBack", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }  
                    }
                    
                }
                else
                {
                    // Start as null so the finally block can still pass whatever was fetched; a
                    // list whose fetch threw or was never reached is sent as null.
                    ArrayList<MusicData> alMusic = null;
                    ArrayList<MusicData> alVideo = null;
                    ArrayList<MusicData> alPlaylist = null;
                    
                    try {
                        // Bắt đầu lấy link
                        Utils.kindWeb = Utils.getKindofLoad(getApplicationContext());
                        if (Utils.kindWeb.equals("0")) // Nhaccuatui
                        {
                            Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui");
                            // The same source and category produce three links, differing only in
                            // the "music", "video" or "playlist" argument.
                            String linkMusic = Utils.getLinkKindofMusic("nhaccuatui", Utils.kindMusic, "music", getApplicationContext());
                            String linkVideo = Utils.getLinkKindofMusic("nhaccuatui", Utils.kindMusic, "video", getApplicationContext());
                            String linkPlaylist = Utils.getLinkKindofMusic("nhaccuatui", Utils.kindMusic, "playlist", getApplicationContext());
                            
                            alMusic = Utils.getMusicNhaccuatui(linkMusic);
                            // Link Video
                            if (linkVideo.contains("http"))
                                alVideo = Utils.getVideoNhaccuatui(linkVideo);
                            else
                            {
                                // The keyword goes through ConvertUnsign and spaces become '+';
                                // e.g. converted text "son tung" gives q=son+tung&b=&page=1.
                                linkVideo = "http://www.nhaccuatui.com/tim-kiem/mv?q=" 
                                        + Utils.ConvertUnsign(linkVideo).replace(" ", "+")
                                        + "&b=&page=1";
                                alVideo = Utils.searchVideoNhaccuatui(linkVideo);
                            }
                            // Link Playlist
                            if (linkPlaylist.contains("http"))
                                alPlaylist = Utils.getPlaylistNhaccuatui(linkPlaylist);
                            else
                            {
                                // Same keyword-to-search-URL conversion as for video, here for the
                                // playlist search.
                                linkPlaylist = "http://www.nhaccuatui.com/tim-kiem/playlist?q=" 
                                        + Utils.ConvertUnsign(linkPlaylist).replace(" ", "+")
                                        + "&b=&page=1";
                                // Unlike video, the search URL is parsed with the same playlist
                                // method used for direct links.
                                alPlaylist = Utils.getPlaylistNhaccuatui(linkPlaylist);
                            }
                        }
                        else if (Utils.kindWeb.equals("1")) // Mp3Zing
                        {
                            Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_mp3zing_config", "kind_vietnam_mp3zing");
                            String linkMusic = Utils.getLinkKindofMusic("mp3zing", Utils.kindMusic, "music", getApplicationContext());
                            String linkVideo = Utils.getLinkKindofMusic("mp3zing", Utils.kindMusic, "video", getApplicationContext());
                            String linkPlaylist = Utils.getLinkKindofMusic("mp3zing", Utils.kindMusic, "playlist", getApplicationContext());
                            
                            // This source and the next take the three links as given, with no
                            // keyword search fallback.
                            alMusic = Utils.getMusicMp3zing(linkMusic);
                            alVideo = Utils.getVideoMp3zing(linkVideo);
                            alPlaylist = Utils.getPlaylistMp3zing(linkPlaylist);
                        }
                        else if (Utils.kindWeb.equals("2")) // Nhacvui
                        {
                            Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_nhacvui_config", "kind_vietnam_nhacvui");
                            String linkMusic = Utils.getLinkKindofMusic("nhacvui", Utils.kindMusic, "music", getApplicationContext());
                            String linkVideo = Utils.getLinkKindofMusic("nhacvui", Utils.kindMusic, "video", getApplicationContext());
                            String linkPlaylist = Utils.getLinkKindofMusic("nhacvui", Utils.kindMusic, "playlist", getApplicationContext());
                            
                            alMusic = Utils.getMusicNhacvui(linkMusic);
                            alVideo = Utils.getVideoNhacvui(linkVideo);
                            alPlaylist = Utils.getPlaylistNhacvui(linkPlaylist);
                        }
                        
                    } finally {
                        try {
                            // Skips MainActivity when the dialog path has already opened
                            // ListAlbumActivity; an interrupt alone may not stop a fetch that is
                            // in progress, so this flag decides.
                            if (!stopthread)
                            {
                                try {
                                    // Stops the 20-second task so the dialog cannot appear after
                                    // the results are delivered.
                                    if (timer != null)
                                        timer.cancel();
                                } catch (Exception e)
                                {}
                                try {
                                    // If the dialog is open and its countdown is running, both are
                                    // dismissed so neither the button nor onFinish can act later.
                                    alertDialog.cancel();
                                    cdt.cancel();
                                } catch (Exception e)
                                {}
                                
                                finish();
                                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                // SINGLE_TOP plus NO_ANIMATION; the three lists travel as
                                // parcelable extras under the keys "music", "video" and
                                // "playlist", so MusicData must be Parcelable.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                mainIntent.putParcelableArrayListExtra("music", alMusic);
                                mainIntent.putParcelableArrayListExtra("video", alVideo);
                                mainIntent.putParcelableArrayListExtra("playlist", alPlaylist);
                                startActivity(mainIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }  
                    }  
                }
            }
        };
        splashTread.start();
        
    }

    /**
     * The empty body swallows Back, so the splash cannot be left while loading or while the dialog
     * waits.
     */
    @Override
    public void onBackPressed() {
        
    }

    /**
     * Runs on the Timer thread after 20 seconds; it posts to the Handler created in onCreate on
     * the main thread, because the dialog and CountDownTimer must be created there.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The task is one-shot; cancelling here ends the timer's thread.
                    timer.cancel();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    // Not cancelable, so only the "Có" button or the countdown expiry can close
                    // this state.
                    builder.setMessage("Mạng yếu, bạn có muốn nghe offline (00:10) ?")
                    .setCancelable(false)
                    .setPositiveButton("Có", 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, 
                            int id) {
                            try {
                                // Stopping the countdown first keeps onFinish from starting a
                                // second ListAlbumActivity.
                                cdt.cancel();
                                // The flag is set before the interrupt so the worker's finally
                                // block sees it and skips MainActivity.
                                stopthread = true;
                                if (splashTread != null) {
                                    splashTread.interrupt();
                                    splashTread = null;
                                }
                            } catch (Exception e) {}
                            // Refreshes kindWeb and kindMusic from preferences the same way the
                            // offline branch does, since the worker may not have reached that
                            // step.
                            Utils.kindWeb = Utils.getKindofLoad(getApplicationContext());
                            if (Utils.kindWeb.equals("0"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getString("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui");
                            else if (Utils.kindWeb.equals("1"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getString("pref_key_mp3zing_config", "kind_vietnam_mp3zing");
                            else if (Utils.kindWeb.equals("2"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getString("pref_key_nhacvui_config", "kind_vietnam_nhacvui");
                            
                            finish();
                            Intent intent = new Intent(SplashActivity.this, ListAlbumActivity.class);
                            intent.putExtra("checkBack", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();

                    // 10000 ms total with 1000 ms ticks; e.g. millisUntilFinished 9400 shows
                    // "(00:9)", because the seconds are integer-divided and not zero-padded.
                    cdt = new CountDownTimer(10000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            alertDialog.setMessage("Mạng yếu, bạn có muốn nghe offline (00:" 
                            + millisUntilFinished/1000 + ") ?");
                        }
                        
                        // Expiry takes the same route as pressing "Có": mark the worker as
                        // stopped, interrupt it and open the offline list.
                        public void onFinish() {
                            try {
                                stopthread = true;
                                if (splashTread != null) {
                                    splashTread.interrupt();
                                    splashTread = null;
                                }
                            } catch (Exception e) {}
                            Utils.kindWeb = Utils.getKindofLoad(getApplicationContext());
                            if (Utils.kindWeb.equals("0"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_nhaccuatui_config", "kind_baihatmoi_nhaccuatui");
                            else if (Utils.kindWeb.equals("1"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_mp3zing_config", "kind_vietnam_mp3zing");
                            else if (Utils.kindWeb.equals("2"))
                                Utils.kindMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("pref_key_nhacvui_config", "kind_vietnam_nhacvui");
                            
                            finish();
                            Intent intent = new Intent(SplashActivity.this, ListAlbumActivity.class);
                            intent.putExtra("checkBack", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                     };
                     // The countdown begins only after the dialog is shown, so onTick always has a
                     // dialog to update.
                     cdt.start();
                }

            });
        }

    };

}
