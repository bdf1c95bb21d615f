/*
 * Exercises the TV activity end to end under Robolectric against the bundled list.m3u playlist and
 * its guide, plus two direct checks of PlaylistLoader. Each test seeds preferences through
 * OTTPPrefs_ first. Then start() builds the activity, and waitForPlaylist polls the paused main
 * looper until the categories appear. The click, clickRow and idle helpers run queued main-thread
 * work after every action, so each assertion sees its effects. Assertions read views, the shadowed
 * VideoView's URI, the latest AlertDialog and the stored preferences.
 */
package org.dorvonix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.dorvonix.OTTPPrefs_;
import org.dorvonix.R;
import org.dorvonix.fragment.ArchiveFragment;
import org.dorvonix.fragment.tv.TvSettingsFragment;
import org.dorvonix.model.*;
import org.dorvonix.utils.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * list.m3u: Info (News), Adult (Night, censored). guide.xml: News has Old (ended, from 946684800), Now (to 2060), Next.
 */
@RunWith(RobolectricTestRunner.class)
public class TvActivityTest {

	/**
	 * This is the News channel's stream URL in list.m3u, expected both as what plays and as the
	 * stored last channel.
	 */
	private static final String NEWS = "http://localhost/news";
	/**
	 * Classpath URL of the test playlist, written into the playlist preference like a user-entered
	 * address.
	 */
	private static final String PLAYLIST = TvActivityTest.class.getResource("/list.m3u").toString();

	private final Application mApplication = RuntimeEnvironment.getApplication();
	/**
	 * Tests seed settings here before start() and read back what the screen saved afterwards.
	 */
	private final OTTPPrefs_ mPrefs = new OTTPPrefs_(mApplication);
	private TvActivity_ mActivity;

	/** Starts the TV screen, on the test playlist when asked, and waits until the playlist is loaded. */
	private void start(boolean withPlaylist) throws Exception {
		// Without a stored playlist, the activity opens on the settings prompt, which is what the
		// first-start test checks.
		if (withPlaylist) {
			mPrefs.playlist().put(PLAYLIST);
		}
		mActivity = Robolectric.buildActivity(TvActivity_.class).setup().get();
		waitForPlaylist();
	}

	private void waitForPlaylist() throws Exception {
		// The loop polls for up to 200 × 20 ms, about 4 s. It returns at once when no playlist is
		// stored, since nothing would load, and otherwise stops once the category list has two or
		// more rows.
		for (int i = 0; i < 200 && !mPrefs.playlist().get().isEmpty() && count(R.id.lv_categories) < 2; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private void startPlayingNews() throws Exception {
		start(true);
		clickRow(R.id.lv_categories, 0);
		clickRow(R.id.lv_channels, 0);
	}

	/**
	 * Runs the tasks queued on the paused main looper. Without this, UI updates posted by a click
	 * would not have happened yet when the test asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int... ids) {
		for (int id : ids) {
			view(id).performClick();
			idle();
		}
	}

	private void clickRow(int list, int position) {
		((ListView) view(list)).performItemClick(null, position, 0);
		idle();
	}

	private int count(int list) {
		return ((ListView) view(list)).getCount();
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private boolean menuShows(Class<?> type) {
		return type.isInstance(mActivity.getFragmentManager().findFragmentById(R.id.fl_menu_content));
	}

	/** The icon and the duration of a row of the guide. */
	private String guideRow(int position) {
		// The row is built from the adapter with no recycled view, so it reflects the adapter's
		// data whatever the list has laid out.
		View row = ((ListView) view(R.id.lv_archive)).getAdapter().getView(position, null, null);
		// The shadow records which drawable resource made the icon, and its entry name, such as
		// ic_play_small, is what the tests compare.
		int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
		return mActivity.getResources().getResourceEntryName(icon) + " " + ((TextView) row.findViewById(R.id.tv_duration)).getText();
	}

	private String playing() {
		// Returns null while the player has not been given any URI.
		return shadowOf(mActivity.mVideoView).getVideoURIString();
	}

	@Test
	public void loaderReadsAPlaylistWithoutGuide() throws Exception {
		// No guide is passed, so the channels come back with empty programme lists.
		ChannelGroup group = PlaylistLoader.load(getClass().getResource("/plain.m3u").toString(), null).get(0);
		assertEquals("A, B: Plain, one", group.getTitle() + ": " + group.getChannels().get(0).getName());
		assertTrue(group.getChannels().get(0).getProgrammes().isEmpty());
	}

	@Test
	public void loaderSendsTheKey() throws Exception {
		String[] query = new String[1];
		// Port 0 lets the system pick a free port. The handler records the raw query, answers 200
		// and closes the exchange.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			query[0] = exchange.getRequestURI().getRawQuery();
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		server.start();
		PlaylistLoader.load("http://localhost:" + server.getAddress().getPort() + "/?a=1", "k&1");
		server.stop(0);
		// The key is URL-encoded and appended to the existing query. For example, key k&1 after
		// a=1 becomes a=1&key=k%261, so its & cannot split the parameter.
		assertEquals("a=1&key=k%261", query[0]);
	}

	@Test
	public void firstStartAsksForAPlaylistThenLoadsIt() throws Exception {
		start(false);
		assertTrue(shown(R.id.tv_settings_required) && shown(R.id.vg_menu) && menuShows(TvSettingsFragment.class));
		// Saving with an empty playlist must fail: the field shows an error and the clock toggle
		// is not stored.
		click(R.id.bt_clock_switch, R.id.bt_save);
		assertTrue(((EditText) view(R.id.et_playlist)).getError() != null && !mPrefs.clock().exists());
		((EditText) view(R.id.et_playlist)).setText(PLAYLIST);
		click(R.id.bt_save);
		waitForPlaylist();
		// The result is the playlist's two groups plus a third row. Clicking position 2 in other
		// tests opens the settings.
		assertEquals(3, count(R.id.lv_categories));
		assertFalse(shown(R.id.tv_settings_required) || shown(R.id.vg_tuning) || mPrefs.clock().get());
	}

	@Test
	public void channelPlaysWithItsGuideAndProgrammes() throws Exception {
		// List mode 2 makes each channel row include its current programme, giving "News - Now".
		mPrefs.listMode().put(2);
		startPlayingNews();
		assertEquals("News - Now", ((ListView) view(R.id.lv_channels)).getItemAtPosition(0));
		assertEquals(NEWS + " " + NEWS, playing() + " " + mPrefs.lastChannel().get());
		assertEquals("News: Now Next", mActivity.mNameTextView.getText() + " " + mActivity.mNameNextTextView.getText());
		assertTrue(menuShows(ArchiveFragment.class) && shown(R.id.vg_tuning));
		// Calling the prepared callback by hand simulates the stream becoming ready, which must
		// hide the tuning overlay.
		shadowOf(mActivity.mVideoView).getOnPreparedListener().onPrepared(null);
		assertFalse(shown(R.id.vg_tuning));
	}

	@Test
	public void protectedChannelPlaysOnlyWithThePin() throws Exception {
		mPrefs.parental().put(true);
		start(true);
		clickRow(R.id.lv_categories, 1);
		// The empty PIN and 1234 are rejected and nothing plays. Only 0000, the PIN the settings
		// screen displays, starts the Night stream on the third pass.
		for (String pin : new String[] {"", "1234", "0000"}) {
			assertNull(playing());
			clickRow(R.id.lv_channels, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(pin);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("http://localhost/night", playing());
	}

	@Test
	public void favoritesButtonTogglesThePlayingChannel() throws Exception {
		startPlayingNews();
		click(R.id.ib_favorites);
		// Adding a favorite creates a fourth category row, and removing the last favorite drops
		// that row again.
		assertTrue(shown(R.id.tv_favorites_info) && mPrefs.favorites().get().contains(NEWS) && count(R.id.lv_categories) == 4);
		click(R.id.ib_favorites);
		assertFalse(mPrefs.favorites().get().contains(NEWS) || count(R.id.lv_categories) == 4);
	}

	@Test
	public void menuResizePlayPauseAndDescription() throws Exception {
		startPlayingNews();
		click(R.id.ib_menu);
		assertFalse(shown(R.id.vg_menu) || shown(R.id.vg_dark_overlay));
		// Pressing the menu button reopens the menu. Resize sets mode 1 and the video height to
		// -1, MATCH_PARENT. Play/pause pauses, and the touch area opens the description of Now.
		click(R.id.ib_menu, R.id.ib_resize, R.id.ib_play_pause, R.id.iv_description_touch);
		assertTrue(shown(R.id.vg_menu) && shown(R.id.vg_dark_overlay) && shown(R.id.vg_description) && !mActivity.mVideoView.isPlaying());
		assertEquals("1 -1 About Now", mPrefs.mode().get() + " " + mActivity.mVideoView.getLayoutParams().height + " " + text(R.id.tv_description_text));
		click(R.id.ib_play_pause, R.id.iv_description_touch);
		assertTrue(mActivity.mVideoView.isPlaying() && !shown(R.id.vg_description));
	}

	@Test
	public void tickMovesTheTimeBarAndTheClocks() throws Exception {
		startPlayingNews();
		clickRow(R.id.lv_categories, 2);
		TextView clock = mActivity.getFragmentManager().findFragmentById(R.id.fl_menu_content).getView().findViewById(R.id.tv_small_clock);
		// Clearing the menu clock proves that refreshProgress writes it again. Afterwards both
		// clocks hold a five-character time.
		clock.setText("");
		mActivity.refreshProgress();
		idle();
		// The expected progress is the number of seconds elapsed since 946688400, with 5 seconds
		// of slack for the test's own running time.
		assertEquals(System.currentTimeMillis() / 1000 - 946688400, mActivity.mTimeSeek.getProgress(), 5);
		assertTrue(mActivity.mSmallClockTextView.length() == 5 && clock.length() == 5);
		// With the clock preference off, the next refresh hides the top-panel clock.
		mPrefs.clock().put(false);
		mActivity.refreshProgress();
		idle();
		assertFalse(shown(R.id.vg_top_panel_clock));
	}

	@Test
	public void emulationPlaysTheLastChannelAtStart() throws Exception {
		// Emulation together with a stored last channel makes startup play that channel at once
		// and leave the menu closed.
		mPrefs.emulation().put(true);
		mPrefs.lastChannel().put(NEWS);
		start(true);
		assertTrue(NEWS.equals(playing()) && !shown(R.id.vg_menu));
	}

	@Test
	public void restoredScreenPlaysTheArchiveAgain() throws Exception {
		startPlayingNews();
		click(R.id.bt_archive_mode);
		clickRow(R.id.lv_archive, 0);
		Bundle state = new Bundle();
		// Saving state and passing the bundle to a new activity mimics a recreation. The archive
		// programme's start time must come back in the URL.
		mActivity.onSaveInstanceState(state);
		mActivity = Robolectric.buildActivity(TvActivity_.class).setup(state).get();
		waitForPlaylist();
		assertTrue(playing().startsWith(NEWS + "?utc=946684800&"));
	}

	@Test
	public void guideShowsComingOrArchiveAndPlaysItsRows() throws Exception {
		start(true);
		clickRow(R.id.lv_categories, 0);
		// Selecting the first channel without clicking it fills the guide but starts no playback.
		mActivity.onItemSelected(null, null, 0, 0);
		idle();
		assertTrue(count(R.id.lv_archive) == 2 && playing() == null);
		// Row 0 is Now, which runs to 2060 and so prints 525959:00. Row 1 is Next, which prints
		// 1:00.
		assertEquals("ic_play_small 525959:00 ic_plan 1:00", guideRow(0) + " " + guideRow(1));
		ListAdapter guide = ((ListView) view(R.id.lv_archive)).getAdapter();
		// Reusing row 1's view to draw row 0 checks that recycling restores the progress bar for
		// the running programme.
		assertEquals(View.VISIBLE, guide.getView(0, guide.getView(1, null, null), null).findViewById(R.id.sb_time).getVisibility());
		clickRow(R.id.lv_archive, 1);
		assertEquals(NEWS, playing());
		click(R.id.bt_archive_mode);
		// Archive mode lists only the ended Old programme, marked with the done icon.
		assertEquals("1 ic_done 1:00", count(R.id.lv_archive) + " " + guideRow(0));
		clickRow(R.id.lv_archive, 0);
		// Archive playback appends the programme start as utc, plus an lutc parameter, to the
		// stream URL.
		assertTrue(playing().startsWith(NEWS + "?utc=946684800&lutc="));
		// These calls drive the seek bar's listener by hand. Dragging to 600 keeps the bar enabled
		// and shows the seek hint. Releasing restarts the archive 600 s later: 946684800 + 600 =
		// 946685400.
		mActivity.onStartTrackingTouch(mActivity.mTimeSeek);
		mActivity.mTimeSeek.setProgress(600);
		mActivity.onProgressChanged(mActivity.mTimeSeek, 600, true);
		assertTrue(mActivity.mTimeSeek.isEnabled() && shown(R.id.tv_seek_info));
		mActivity.onStopTrackingTouch(mActivity.mTimeSeek);
		assertTrue(playing().startsWith(NEWS + "?utc=946685400&"));
	}

	@Test
	public void settingsShowTheSavedValuesAndChange() throws Exception {
		mPrefs.key().put("k1");
		mPrefs.mode().put(1);
		mPrefs.parental().put(true);
		start(true);
		clickRow(R.id.lv_categories, 2);
		// The settings open in the automatic view with Change focused. Stored mode 1 selects the
		// second mode button.
		assertTrue(shown(R.id.vg_auto_settings) && !shown(R.id.sv_manual_settings) && view(R.id.bt_change).isFocused() && view(R.id.ib_mode2).isSelected());
		assertEquals("k1 ON OFF 0000", text(R.id.tv_key_auto) + " " + text(R.id.bt_parent_switch) + " " + text(R.id.bt_autostart_switch) + " " + text(R.id.tv_pin));
		click(R.id.bt_change);
		assertTrue(shown(R.id.sv_manual_settings) && !shown(R.id.vg_auto_settings) && text(R.id.et_playlist).equals(PLAYLIST));
	}

	@Test
	public void settingsChoicesShowAtOnceAndSaveStoresAndAppliesThem() throws Exception {
		start(true);
		clickRow(R.id.lv_categories, 2);
		float size = ((TextView) view(R.id.tv_font_size_sample_name)).getTextSize();
		int row = TVFontSizeUtils.getInstance().adjustedCategoryRowHeight();
		click(R.id.ib_mode3, R.id.ib_list2, R.id.ib_scheme5, R.id.bt_font3, R.id.bt_clock_switch, R.id.bt_autostart_switch, R.id.bt_emulation_switch, R.id.bt_parent_switch);
		assertTrue(view(R.id.ib_scheme5).isSelected() && !view(R.id.ib_scheme1).isSelected() && ((TextView) view(R.id.tv_font_size_sample_name)).getTextSize() > size);
		// Choices show at once but nothing is stored before Save, so the list-mode preference
		// still does not exist.
		assertTrue(view(R.id.tv_list_mode2_1).isShown() && text(R.id.bt_clock_switch).equals("OFF") && !mPrefs.listMode().exists());
		click(R.id.bt_save);
		// Stored values count from zero while the buttons count from one: mode3 saves 2, list2
		// saves 1, scheme5 saves 4 and font3 saves 2.
		assertEquals("2 1 4 2", mPrefs.mode().get() + " " + mPrefs.listMode().get() + " " + mPrefs.scheme().get() + " " + mPrefs.font().get());
		assertTrue(!mPrefs.clock().get() && mPrefs.autostart().get() && mPrefs.emulation().get() && mPrefs.parental().get());
		assertFalse(menuShows(TvSettingsFragment.class) || shown(R.id.vg_top_panel_clock));
		assertTrue(TVFontSizeUtils.getInstance().baseFontSize() > size && TVFontSizeUtils.getInstance().adjustedCategoryRowHeight() > row);
	}

	@Test
	public void helpShowsAndGivesTheFocusBackToChange() throws Exception {
		start(true);
		clickRow(R.id.lv_categories, 2);
		click(R.id.bt_help2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.help_parental), shadowOf(dialog).getMessage().toString());
		// Focus is moved away first so the check means something. After the dialog closes, focus
		// returns to Change after a delay, which is why the looper is advanced 300 ms.
		view(R.id.bt_save).requestFocus();
		dialog.dismiss();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(view(R.id.bt_change).isFocused());
	}

	@Test
	public void bootStartsTheTvScreenOnlyWithAutostart() {
		// Without autostart the boot broadcast starts nothing. With autostart on, the same
		// broadcast launches the TV activity.
		mApplication.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(mApplication).getNextStartedActivity());
		mPrefs.autostart().put(true);
		mApplication.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(TvActivity_.class.getName(), shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());
	}

}
