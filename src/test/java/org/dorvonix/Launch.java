/*
 * Runs the app's TV screen under Robolectric as a JUnit test and prints what it shows. When the
 * playlist system property is non-empty, it types that value into the playlist field, clicks save,
 * and polls the main looper until the category list has rows. It then clicks the first category
 * and the first channel. Finally it walks the window's view tree to print every visible non-empty
 * text, followed by the video URI the player was given.
 */
package org.dorvonix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.dorvonix.activity.TvActivity_;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, hosted by Robolectric: opens the TV screen; given -Dplaylist=URL, saves it in the settings and opens the first
 * category and channel; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// The launcher intent matches a home-screen start, and setup() takes the activity through
		// creation up to resumed and visible.
		TvActivity_ activity = Robolectric.buildActivity(TvActivity_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ListView categories = activity.findViewById(R.id.lv_categories);
		if (!System.getProperty("playlist", "").isEmpty()) {
			((EditText) activity.findViewById(R.id.et_playlist)).setText(System.getProperty("playlist"));
			activity.findViewById(R.id.bt_save).performClick();
			// The loop polls for up to 200 × 50 ms, about 10 s, so the playlist can load. It stops
			// early once two or more rows show. If loading never finishes, the clicks below still
			// run on whatever rows exist.
			for (int i = 0; i < 200 && categories.getCount() < 2; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			categories.performItemClick(null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			((ListView) activity.findViewById(R.id.lv_channels)).performItemClick(null, 0, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen:");
		print(activity.getWindow().getDecorView());
		System.out.println("Playing: " + shadowOf((VideoView) activity.findViewById(R.id.vv_content)).getVideoURIString());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// The loop condition also acts as the ViewGroup check, so a leaf view ends the recursion
		// at once. Texts print depth-first in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}

}
