package melterio.music.nhaccuatoi.support;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import melterio.music.nhaccuatoi.R;

@SuppressLint("DefaultLocale")
// AsyncTask that downloads a file and shows its progress in a notification
public class DownloadTask extends AsyncTask<String, Integer, Void> {

	private Context context;
	private Notification notification;
	private int id;		// ID of the notification
	// Variables from the request
	private String title, artist, filename, kind;
	private int current;	// Handle the progress of the download action
	private boolean failed;	// The download stopped on an error
	
	/**
	 * The filename argument is the target folder; doInBackground appends the file name to it.
	 */
	public DownloadTask(Context _context, String _title, String _artist, String _filename, String _kind) {
		// Create a new instance of the class
		context = _context;
		title = _title;
		artist = _artist;
		filename = _filename;
		kind = _kind;
		current = 0;
	}
	 
	@Override
	protected void onPreExecute() {
		displayNotification(); 
	}
	
	@Override
	protected Void doInBackground(String... aurl) {
		// Do the network traffic at this point
        try {
        	// Check for the connection
            URL url = new URL(aurl[0]);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            
            int lenghtOfFile = conexion.getContentLength();
            // Find the extension of the file
            String[] filenameArray = url.getPath().substring(url.getPath().lastIndexOf('/') + 1).split("\\.");
            // The last dot-separated part of the URL's last path segment is taken, so neither the
            // host nor a query string ends up in the extension.
            String extension = filenameArray[filenameArray.length-1];
            // Start to download
            InputStream input = new BufferedInputStream(url.openStream());
            // A length of 1 means the last path segment had no dot, so the extension falls back to
            // mp4 for Video and mp3 for anything else.
            if (filenameArray.length > 1)
            	filename = filename + File.separator + fileNameComponent(Html.fromHtml("<html>" + title + " - " + artist + "</html>") + "." + extension.toLowerCase(Locale.ENGLISH));
            else if (kind.equals("Video"))
            	filename = filename + File.separator + fileNameComponent(Html.fromHtml("<html>" + title + " - " + artist + "</html>") + ".mp4");
            else
            	filename = filename + File.separator + fileNameComponent(Html.fromHtml("<html>" + title + " - " + artist + "</html>") + ".mp3");
			OutputStream output = new FileOutputStream(filename);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
		
            while ((count = input.read(data)) != -1) {
                total += count;
                // Update the progressbar in the notification bar
                // A server that gives no length leaves the progress at 0.
                long prog = lenghtOfFile > 0 ? (total * 100 / lenghtOfFile) : 0;
                onProgressUpdate((int) prog);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
           
        } catch (Exception e) {
        	// onPostExecute reports the failure instead of the song as downloaded.
        	failed = true;
        	e.printStackTrace();
        }

		return null;
	}
	 
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Add the current percent value to the progressbar
		if (current != progress[0]) {
			Intent intent = new Intent(context, DownloadTask.class);
			PendingIntent pintent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
			
			current = progress[0];
			notification.contentView.setProgressBar(R.id.status_progress, 100, progress[0], false);
			notification.contentIntent = pintent;
			Utils.notificationManager.notify(id, notification);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Remove the notification, show a popup with toast
		Utils.notificationManager.cancel(id);
		CharSequence name = Html.fromHtml("<html>" + title + "</html>");
		Toast toast = Toast.makeText(context, failed ? "Không thể tải bài hát '" + name + "'!"
				: "Bài hát '" + name + "' đã tải xong", Toast.LENGTH_LONG);
		toast.show();
	}
	
	// Keep a file name within a single folder level
	private static String fileNameComponent(String name) {
		// Title and artist come from outside, so a slash in either would otherwise add a directory
		// level under the chosen folder.
		return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}
	
	// Display a notification on the notification bar
	private void displayNotification() {
		// Set up the notification
		id = Utils.idDownload++;
		Intent intent = new Intent(context, DownloadTask.class);
		PendingIntent pintent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
		notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		// Ongoing keeps the notification from being swiped away while the download runs;
		// onPostExecute cancels it by the same id.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_progress);
		notification.contentIntent = pintent;
		notification.contentView.setTextViewText(R.id.status_text, Html.fromHtml("<html>" + title + "</html>"));
		
		// Set the notification content
		Utils.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Utils.notificationManager.notify(id, notification);
	}
}
