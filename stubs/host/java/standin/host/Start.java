package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import melterio.music.nhaccuatoi.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.sites.MusicSites;

/**
 * Stand-in for the Android device: runs the launcher activity SplashActivity in Robolectric
 * against the stand-in music sites, follows it to the screen it opens (the home screen, or the
 * offline library) and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		MusicSites sites = MusicSites.start();
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent next = null;
			// Robolectric runs what the splash screen posts only when the main looper is idled, so
			// this loop idles it until another screen is started or 60 seconds pass.
			for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(splash).getNextStartedActivity();
				Thread.sleep(50);
			}
			if (next == null)
				throw new AssertionError("SplashActivity opened no screen");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screenClass = (Class<? extends Activity>) Class
					.forName(next.getComponent().getClassName());
			// Unlike a device, Robolectric only records a started activity, so the next screen is
			// built by hand from the recorded intent.
			Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
			for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog == null || !dialog.isShowing())
					break;
				Thread.sleep(50);
			}
			System.out.println("== " + screen.getTitle() + " (" + screenClass.getSimpleName() + ")");
			print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
		} finally {
			sites.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TableRow) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < ((TableRow) view).getChildCount(); i++)
				if (((TableRow) view).getChildAt(i) instanceof TextView)
					line.append(text((TextView) ((TableRow) view).getChildAt(i)));
			System.out.println(indent + "* " + line);
		} else if (view instanceof ListView) {
			Adapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
		} else if (view instanceof ViewGroup) {
			boolean row = view.getParent() instanceof ListView;
			if (row) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					if (((ViewGroup) view).getChildAt(i) instanceof TextView)
						line.append(text((TextView) ((ViewGroup) view).getChildAt(i))).append("  ");
				System.out.println(indent + "* " + line.toString().trim());
			} else {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof EditText) {
			System.out.println(indent + "[" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && text((TextView) view).length() > 0) {
			System.out.println(indent + text((TextView) view));
		}
	}

	private static String text(TextView view) {
		return view.getText().toString().trim().replaceAll("\\s*\\n\\s*", " / ");
	}
}
