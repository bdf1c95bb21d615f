/*
 * The TV player screen loads the saved playlist on a background thread and builds the category
 * menu from its groups, a favourites group and a settings entry. It plays channels live or from
 * the archive in a VideoView. Choosing a category fills the channel list; selecting a channel
 * shows its guide in the menu content area, and opening it plays it, behind a PIN when parental
 * control is on. A one-second tick reads the video position, moves the archive clock and redraws
 * the programme info, the seek bar and the clock. Settings changes come back through dialogClosed,
 * which reapplies them and reloads the playlist only when its address or key changed.
 */
package org.dorvonix.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dorvonix.OTTPPrefs_;
import org.dorvonix.R;
import org.dorvonix.adapter.CategoriesTVListAdapter;
import org.dorvonix.fragment.ArchiveFragment;
import org.dorvonix.fragment.tv.TvSettingsFragment;
import org.dorvonix.fragment.tv.TvSettingsFragment_;
import org.dorvonix.listener.CategorySelector;
import org.dorvonix.listener.ChannelSelector;
import org.dorvonix.listener.ChannelSelectorCallback;
import org.dorvonix.listener.ProgressCallback;
import org.dorvonix.listener.SettingsDialogCaller;
import org.dorvonix.listener.TimeListener;
import org.dorvonix.model.ArchiveEntry;
import org.dorvonix.model.Channel;
import org.dorvonix.model.ChannelGroup;
import org.dorvonix.utils.PlaylistLoader;
import org.dorvonix.utils.TVFontSizeUtils;

public class TvActivity
	extends Activity
	implements ChannelSelector, ChannelSelectorCallback, CategorySelector, SettingsDialogCaller, TimeListener, ProgressCallback,
		AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener
{

	OTTPPrefs_ mPrefs;
	/**
	 * Set by play. onPlaylistLoaded resumes the last channel when this is set or when emulation is
	 * on.
	 */
	boolean mWasPlaying;
	/** The archive position, epoch seconds; 0 while live. */
	int mArchiveProgress;

	ImageButton mFavoritesButton, mResizeButton, mMenuButton, mPlayPauseButton;
	ViewGroup mTuningGroup, mPlayerInfoGroup, mTopClockGroup, mDescriptionScroll, mTopPanelGroup, mDescriptionGroup,
			mPlayerWrapperGroup, mPlayerTextsGroup, mPlayerContentGroupParent, mLargeControlsGroup, mDarkOverlayGroup,
			mPlayerContentGroup;
	TextView mTimeToTextView, mTimeToNextTextView, mDashTextView, mSeekHintTextView, mDescriptionName, mDashNextTextView,
			mDescriptionText, mSmallDateTextView, mDescriptionTime, mNameNextTextView, mTuningTextView, mTimeFromTextView,
			mSmallClockTextView, mFavoriteHintTextView, mTimeFromNextTextView, mNameTextView, mDurationTextView;
	View mSettingsRequiredView, mDescriptionTouch;
	ImageView mDescriptionImage, mAppLogoImageView, mChannelLogo;
	SeekBar mTimeSeek;
	VideoView mVideoView;

	private ViewGroup mMenuGroup;
	private ListView mCategoriesList, mChannelsList;
	private CategoriesTVListAdapter mCategoriesAdapter;
	/**
	 * The loader thread replaces this whole list and the main thread reads it, hence volatile. It
	 * keeps its old value when a load fails.
	 */
	private volatile List<ChannelGroup> mGroups = new ArrayList<ChannelGroup>();
	/**
	 * The adapter's backing list: the playlist groups, then Favorites when any favourite is found,
	 * then the settings entry, which is always last.
	 */
	private final List<ChannelGroup> mCategories = new ArrayList<ChannelGroup>();
	private ChannelGroup mCategory;
	/**
	 * mSelectedChannel is the channel whose guide is shown and mPlayingChannel the one in the
	 * player; they differ while the user browses.
	 */
	private Channel mSelectedChannel, mPlayingChannel;
	private ArchiveEntry mCurrentEntry;
	/** Where the archive stream starts, 0 while live. */
	private long mArchiveBase;
	/**
	 * True while the user drags the seek bar, so showInfo stops overwriting its max and progress.
	 */
	private boolean mSeeking;
	/**
	 * The playlist address and key joined by a newline, as last loaded. dialogClosed compares
	 * against it to decide whether to reload.
	 */
	private String mLoadedPlaylist;
	/**
	 * Reposts itself every second on the video view until onDestroy removes it.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			refreshProgress();
			mVideoView.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the font setting and the screen density before any view asks for sizes.
		TVFontSizeUtils.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		mVideoView.removeCallbacks(mTick);
		super.onDestroy();
	}

	void onAfterViews() {
		mMenuGroup = findViewById(R.id.vg_menu);
		mCategoriesList = findViewById(R.id.lv_categories);
		mChannelsList = findViewById(R.id.lv_channels);
		mCategoriesAdapter = new CategoriesTVListAdapter(this, mCategories, schemeColor(), mPrefs.scheme().get());
		mCategoriesList.setAdapter(mCategoriesAdapter);
		mCategoriesList.setOnItemClickListener((parent, view, position, id) -> {
			mCategory = mCategories.get(position);
			categorySelected();
		});
		// Positions in the channel list match mCategory's channel order, because categorySelected
		// builds one label per channel.
		mChannelsList.setOnItemClickListener((parent, view, position, id) -> selected(mCategory.getChannels().get(position), true));
		mChannelsList.setOnItemSelectedListener(this);
		mPlayPauseButton.setOnClickListener(view -> onPlayPauseClicked());
		// Hides the tuning overlay once the stream is ready.
		mVideoView.setOnPreparedListener(player -> show(mTuningGroup, false));
		mTimeSeek.setOnSeekBarChangeListener(this);
		applyMode();
		mVideoView.post(mTick);
		// With no playlist saved there is nothing to load, so this shows the notice, a menu
		// holding only the settings entry, and the settings screen.
		if (mPrefs.playlist().get().isEmpty()) {
			show(mSettingsRequiredView, true);
			refreshCategories();
			showMenu(true);
			showSettings();
		} else {
			loadPlaylist();
		}
	}

	/**
	 * Records what is being loaded before the thread starts. The thread replaces mGroups only on
	 * success; on failure the old groups stay and the error is logged. In both cases
	 * onPlaylistLoaded runs on the main thread and clears the busy overlay.
	 */
	private void loadPlaylist() {
		final String playlist = mPrefs.playlist().get(), key = mPrefs.key().get();
		mLoadedPlaylist = playlist + "\n" + key;
		setBusy(true);
		new Thread(() -> {
			try {
				mGroups = PlaylistLoader.load(playlist, key);
			} catch (Exception e) {
				Log.e("TvActivity", "The playlist did not load", e);
			}
			runOnUiThread(this::onPlaylistLoaded);
		}).start();
	}

	private void onPlaylistLoaded() {
		setBusy(false);
		refreshCategories();
		// The saved last channel is looked up by URL among the new groups. It may no longer exist,
		// which gives an empty list.
		List<Channel> last = channels(Arrays.asList(mPrefs.lastChannel().get()));
		// mArchiveProgress is 0 on a first load, so play starts live. After a reload it resumes at
		// the last archive position.
		if (!last.isEmpty() && (mWasPlaying || mPrefs.emulation().get())) {
			play(last.get(0), mArchiveProgress);
		} else {
			showMenu(true);
		}
	}

	/**
	 * Every channel of every group whose URL is in urls, in group order. A channel listed in two
	 * groups appears twice.
	 */
	private List<Channel> channels(List<String> urls) {
		List<Channel> result = new ArrayList<Channel>();
		for (ChannelGroup group : mGroups) {
			for (Channel channel : group.getChannels()) {
				if (urls.contains(channel.getUrl())) {
					result.add(channel);
				}
			}
		}
		return result;
	}

	private void refreshCategories() {
		// Favourites are stored as URLs joined by newlines, so only URLs still present in the
		// playlist yield channels.
		List<Channel> favorites = channels(Arrays.asList(mPrefs.favorites().get().split("\n")));
		mCategories.clear();
		mCategories.addAll(mGroups);
		if (!favorites.isEmpty()) {
			mCategories.add(new ChannelGroup(getString(R.string.favorites), favorites));
		}
		// The settings entry has no channels and must stay last, because categorySelected
		// recognises it by its position.
		mCategories.add(new ChannelGroup(getString(R.string.action_settings), new ArrayList<Channel>()));
		mCategoriesAdapter.notifyDataSetChanged();
	}

	@Override
	public void categorySelected() {
		if (mCategory == mCategories.get(mCategories.size() - 1)) {
			showSettings();
			return;
		}
		List<String> labels = new ArrayList<String>();
		int listMode = mPrefs.listMode().get();
		for (Channel channel : mCategory.getChannels()) {
			// Only programmes that have not ended by now are kept, so the first one is the
			// programme on now or the next one.
			List<ArchiveEntry> entries = channel.getProgrammes(false, System.currentTimeMillis() / 1000);
			// List mode 1 numbers the rows (1. First, 2. Second). Mode 2 adds the current
			// programme's name when the guide has one. Otherwise the row shows the name alone.
			if (listMode == 1) {
				labels.add((labels.size() + 1) + ". " + channel.getName());
			} else if (listMode == 2 && !entries.isEmpty()) {
				labels.add(channel.getName() + " - " + entries.get(0).getName());
			} else {
				labels.add(channel.getName());
			}
		}
		mChannelsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Moving the focus previews the channel's guide without playing it.
		selected(mCategory.getChannels().get(position), false);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void selected(Channel channel, boolean needOpen) {
		mSelectedChannel = channel;
		// Each selection builds a fresh guide fragment, which replaces the settings screen or the
		// previous guide.
		showContent(new ArchiveFragment().setChannel(channel));
		if (needOpen) {
			open(channel);
		}
	}

	@Override
	public void open(Channel channel) {
		// Protected channels ask for the PIN only while parental control is on. A wrong PIN plays
		// nothing.
		if (channel.isProtected() && mPrefs.parental().get()) {
			askParentalPassword(channel);
		} else {
			play(channel, 0);
		}
	}

	public void askParentalPassword(final Channel channel) {
		final EditText pin = new EditText(this);
		// Numeric keyboard with hidden digits.
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.enter_pin).setView(pin).setPositiveButton(android.R.string.ok, (dialog, which) -> {
			if (pin.getText().toString().equals(mPrefs.pin().get())) {
				play(channel, 0);
			}
		}).show();
	}

	@Override
	public void channelSelected() {
		play(mSelectedChannel, 0);
	}

	@Override
	public void channelArchiveSelected(int position) {
		// The position is taken from the guide's list, which in archive mode holds ended
		// programmes. Playback starts at that programme's start time.
		play(mSelectedChannel, ((ArchiveFragment) content()).getEntry(position).getTimeFrom());
	}

	/** Plays the channel live, or from the archive at utc (epoch seconds) when it is not 0. */
	private void play(Channel channel, long utc) {
		// mArchiveBase and mArchiveProgress both start at utc, and refreshProgress then advances
		// the progress by the playback position. The seek bar is enabled only for archive
		// playback. The channel URL is saved so a later start can resume it.
		mPlayingChannel = channel;
		mArchiveBase = utc;
		mArchiveProgress = (int) utc;
		// Archive playback appends the start time and the current time to the channel URL as query
		// parameters.
		mVideoView.setVideoURI(Uri.parse((utc == 0) ? channel.getUrl() : channel.getArchiveUrl(utc, System.currentTimeMillis() / 1000)));
		mVideoView.start();
		mPlayPauseButton.setImageResource(R.drawable.ic_pause);
		mTuningTextView.setText(R.string.tuning);
		show(mTuningGroup, true);
		mTimeSeek.setEnabled(utc != 0);
		mPrefs.lastChannel().put(channel.getUrl());
		mWasPlaying = true;
		showInfo();
	}

	private void showInfo() {
		// Live playback reads the guide at the wall clock and archive playback at the playback
		// position, so the programme shown follows what is on screen. Example: an archive started
		// at 1000 and playing 120 s in gives now 1120, which picks the entry spanning 1120.
		long now = (mArchiveBase == 0) ? System.currentTimeMillis() / 1000 : mArchiveProgress;
		List<ArchiveEntry> entries = mPlayingChannel.getProgrammes(false, now);
		mCurrentEntry = entries.isEmpty() ? null : entries.get(0);
		showEntry(mCurrentEntry, mNameTextView, mTimeFromTextView, mTimeToTextView);
		showEntry((entries.size() > 1) ? entries.get(1) : null, mNameNextTextView, mTimeFromNextTextView, mTimeToNextTextView);
		mNameTextView.setText(mPlayingChannel.getName() + ((mCurrentEntry == null) ? "" : ": " + mCurrentEntry.getName()));
		mDurationTextView.setText((mCurrentEntry == null) ? "" : mCurrentEntry.getDurationString());
		if (mCurrentEntry != null && !mSeeking) {
			// The seek bar spans the current programme in seconds. A one-hour entry gives max
			// 3600, and 15 minutes into it gives progress 900.
			mTimeSeek.setMax((int) (mCurrentEntry.getTimeTo() - mCurrentEntry.getTimeFrom()));
			mTimeSeek.setProgress((int) (now - mCurrentEntry.getTimeFrom()));
		}
	}

	private static void showEntry(ArchiveEntry entry, TextView name, TextView from, TextView to) {
		name.setText((entry == null) ? "" : entry.getName());
		from.setText((entry == null) ? "" : time(entry.getTimeFrom()));
		to.setText((entry == null) ? "" : time(entry.getTimeTo()));
	}

	private static CharSequence time(long seconds) {
		// Formats epoch seconds as hours and minutes in the device time zone.
		return DateFormat.format("HH:mm", seconds * 1000L);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is seconds into the current programme, so the hint shows the clock time the
		// seek would land on.
		mSeekHintTextView.setText(time(mCurrentEntry.getTimeFrom() + progress));
		show(mSeekHintTextView, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeeking = false;
		show(mSeekHintTextView, false);
		// Releasing the thumb restarts the stream from the archive at that moment. The bar is
		// disabled while playback is live.
		play(mPlayingChannel, mCurrentEntry.getTimeFrom() + seekBar.getProgress());
	}

	public void refreshProgress() {
		if (mPlayingChannel != null) {
			if (mArchiveBase != 0) {
				// getCurrentPosition is milliseconds since the archive stream started. Adding it
				// to the base gives the epoch second now playing: base 1000 and 45000 ms give
				// 1045.
				mArchiveProgress = (int) (mArchiveBase + mVideoView.getCurrentPosition() / 1000);
			}
			showInfo();
		}
		updateTime();
	}

	@Override
	public void updateTime() {
		mSmallClockTextView.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
		mSmallDateTextView.setText(DateFormat.format("dd/MM/yyyy", System.currentTimeMillis()));
		show(mTopClockGroup, mPrefs.clock().get());
		// Passes the tick on to the content fragment when it shows a clock, as the settings screen
		// does.
		if (content() instanceof TimeListener) {
			((TimeListener) content()).updateTime();
		}
	}

	@Override
	public void setBusy(boolean busy) {
		// Reuses the tuning overlay, relabelled as loading.
		mTuningTextView.setText(R.string.loading);
		show(mTuningGroup, busy);
	}

	void onFavoritesClicked() {
		if (mPlayingChannel == null) {
			return;
		}
		// Toggles the playing channel: its URL is removed if present, otherwise appended. remove
		// returns false when the URL is absent, which means the channel is being added.
		List<String> favorites = new ArrayList<String>(Arrays.asList(mPrefs.favorites().get().split("\n")));
		boolean added = !favorites.remove(mPlayingChannel.getUrl());
		if (added) {
			favorites.add(mPlayingChannel.getUrl());
		}
		mPrefs.favorites().put(TextUtils.join("\n", favorites));
		mFavoriteHintTextView.setText(added ? R.string.favorites_added : R.string.favorites_removed);
		show(mFavoriteHintTextView, true);
		// The hint hides itself after three seconds.
		mFavoriteHintTextView.postDelayed(() -> show(mFavoriteHintTextView, false), 3000);
		// Rebuilds the menu so the Favorites group appears, changes or disappears.
		refreshCategories();
	}

	void onMenuClicked() {
		showMenu(mMenuGroup.getVisibility() != View.VISIBLE);
	}

	void onResizeClicked() {
		// Cycles the video size 0, 1, 2, then back to 0.
		mPrefs.mode().put((mPrefs.mode().get() + 1) % 3);
		applyMode();
	}

	void onPlayPauseClicked() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
		// The icon follows the player's actual state after the call.
		mPlayPauseButton.setImageResource(mVideoView.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
	}

	void onDescriptionTouchClicked() {
		// The description opens only when it is hidden and a current programme exists; otherwise a
		// click hides it.
		boolean show = mDescriptionGroup.getVisibility() != View.VISIBLE && mCurrentEntry != null;
		if (show) {
			mDescriptionName.setText(mCurrentEntry.getName());
			mDescriptionTime.setText(time(mCurrentEntry.getTimeFrom()) + " - " + time(mCurrentEntry.getTimeTo()));
			mDescriptionText.setText(mCurrentEntry.getDescription());
		}
		show(mDescriptionGroup, show);
	}

	@Override
	public void dialogClosed() {
		TVFontSizeUtils.getInstance().init(this);
		mCategoriesAdapter.setScheme(schemeColor(), mPrefs.scheme().get());
		applyMode();
		updateTime();
		getFragmentManager().beginTransaction().remove(content()).commit();
		// Only a new playlist address or key triggers a reload; the other settings need none.
		if (!(mPrefs.playlist().get() + "\n" + mPrefs.key().get()).equals(mLoadedPlaylist)) {
			show(mSettingsRequiredView, false);
			loadPlaylist();
		}
	}

	@Override
	public void helpClosed() {
		((TvSettingsFragment) content()).focusChangeButton();
	}

	/** Video size: 0 as it comes, 1 stretched, 2 the screen's width. */
	private void applyMode() {
		int mode = mPrefs.mode().get();
		// Mode 0 wraps both sides, mode 1 matches both, and mode 2 matches only the width. The
		// view stays centred in every mode.
		mVideoView.setLayoutParams(new FrameLayout.LayoutParams((mode == 0) ? WRAP_CONTENT : MATCH_PARENT, (mode == 1) ? MATCH_PARENT : WRAP_CONTENT, Gravity.CENTER));
	}

	private void showMenu(boolean show) {
		show(mMenuGroup, show);
		show(mDarkOverlayGroup, show);
		mCategoriesList.requestFocus();
	}

	private static void show(View view, boolean show) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showSettings() {
		showContent(TvSettingsFragment_.builder().build());
	}

	private void showContent(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.fl_menu_content, fragment).commit();
	}

	private Fragment content() {
		return getFragmentManager().findFragmentById(R.id.fl_menu_content);
	}

	private int schemeColor() {
		// Indexes the scheme_colors resource by the saved scheme.
		return getResources().getIntArray(R.array.scheme_colors)[mPrefs.scheme().get()];
	}

}
