package org.dorvonix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * The start: Robolectric hosts the app. Launches the TV screen as the launcher does; given
 * -Dplaylist=URL, types it into the settings and saves, waits for the playlist, opens the first
 * category and its first channel, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TvActivity_ activity = Robolectric.buildActivity(TvActivity_.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String playlist = System.getProperty("playlist", "");
        ListView categories = (ListView) activity.findViewById(R.id.lv_categories);
        ListView channels = (ListView) activity.findViewById(R.id.lv_channels);
        if (playlist.length() > 0) {
            ((EditText) activity.findViewById(R.id.et_playlist)).setText(playlist);
            activity.findViewById(R.id.bt_save).performClick();
            for (int i = 0; i < 200 && categories.getCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            categories.performItemClick(null, 0, 0);
            channels.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen:");
        print(activity.getWindow().getDecorView());
        System.out.println("Categories:");
        for (int i = 0; i < categories.getCount(); i++) {
            System.out.println("  " + ((org.dorvonix.model.ChannelGroup) categories.getItemAtPosition(i)).getTitle());
        }
        System.out.println("Channels:");
        for (int i = 0; channels.isShown() && i < channels.getCount(); i++) {
            System.out.println("  " + channels.getItemAtPosition(i));
        }
        System.out.println("Playing: " + shadowOf((VideoView) activity.findViewById(R.id.vv_content)).getVideoURIString());
    }

    private static void print(View view) {
        if (!view.isShown() || view instanceof AdapterView) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

}
