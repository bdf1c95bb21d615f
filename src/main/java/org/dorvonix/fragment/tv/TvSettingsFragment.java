/*
 * Loads every stored value into its views. Choices change only the views, and Save writes all of
 * them to the preferences at once, then tells the host activity, which must implement
 * SettingsDialogCaller. Choice groups are button arrays whose selected state marks the choice, and
 * switches keep their state in the selected flag of the button, track and thumb. Save reads the
 * values back from these flags, by position for choice groups. The playlist shows read-only until
 * Change reveals the editable fields.
 */
package org.dorvonix.fragment.tv;

import android.app.AlertDialog;
import android.app.Fragment;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.dorvonix.OTTPPrefs_;
import org.dorvonix.R;
import org.dorvonix.listener.SettingsDialogCaller;
import org.dorvonix.listener.TimeListener;
import org.dorvonix.utils.TVFontSizeUtils;

/**
 * The settings screen. Choices show at once and are stored only on Save.
 */
public class TvSettingsFragment
	extends Fragment
	implements TimeListener
{

	OTTPPrefs_ mPrefs;

	View mScheme1Button, mScheme2Button, mScheme3Button, mScheme4Button, mScheme5Button, mScheme6Button, mScheme7Button,
			mScheme8Button, mParentalSwitchThumb, mParentalSwitchTrack, mEmulationSwitchThumb, mEmulationSwitchTrack,
			mClockSwitchThumb, mClockSwitchTrack, mAutostartSwitchThumb, mAutostartSwitchTrack, mManualView, mAutoView,
			mFontSampleGroup, mClockGroup, mRightLine, mLeftLine;
	ImageView mLargeLogoImageView, mLogoImageView;
	TextView mEmulationTextView, mModeTextView, mParentalPrefixTextView, mKeyAutoTextView, mPlaylistPrefixTextView,
			mListMode1_1, mListMode1_2, mListMode2_1, mListMode2_2, mListMode3_1, mListMode3_2, mListPrefixTextView,
			mSchemeTextView, mKeyTextView, mPlaylistAutoTextView, mPinHelpTextView, mPinHelp2TextView, mPinHelp3TextView,
			mSchemePrefixTextView, mFontPrefixTextView, mModePrefixTextView, mAutostartPrefixTextView, mTimeTextView,
			mFontSampleTime, mFontSampleName, mFontTextView, mListTextView, mDateTextView, mClockTextView,
			mPlaylistTextView, mKeyPrefixTextView, mTitleTextView, mParentalTextView, mAutostartTextView,
			mClockPrefixTextView, mEmulationPrefixTextView, mPinTextView;
	ViewGroup mPlaylistGroup, mParentalGroup, mModeGroup, mAutostartMarginGroup, mAutostartGroup, mPlaylistAutoGroup,
			mEmulationGroup, mSchemeGroup, mListGroup, mFontGroup, mClockSwitchGroup, mEmulationMarginGroup;
	Button mClockSwitch, mChangeButton, mSaveButton, mEmulationSwitch, mAutostartSwitch, mFont1Button, mFont2Button,
			mFont3Button, mParentalSwitch;
	EditText mKeyEdit, mPlaylistEdit;
	ImageButton mMode1Button, mMode2Button, mMode3Button, mList1Button, mList2Button, mList3Button, mHelpButton, mHelp2Button;
	ViewFlipper mListFlipper;

	/**
	 * Kept so Save can read each group's chosen index; a button's position in its array is the
	 * value stored.
	 */
	private View[] mModeButtons, mListButtons, mSchemeButtons, mFontButtons;

	/**
	 * Fills both the read-only and the editable playlist and key views, so whichever set is shown
	 * holds the saved value.
	 */
	void onAfterViews() {
		mPlaylistAutoTextView.setText(mPrefs.playlist().get());
		mKeyAutoTextView.setText(mPrefs.key().get());
		mPlaylistEdit.setText(mPrefs.playlist().get());
		mKeyEdit.setText(mPrefs.key().get());
		mPinTextView.setText(mPrefs.pin().get());
		mModeButtons = options(mPrefs.mode().get(), mMode1Button, mMode2Button, mMode3Button);
		mListButtons = options(mPrefs.listMode().get(), mList1Button, mList2Button, mList3Button);
		mSchemeButtons = options(mPrefs.scheme().get(), mScheme1Button, mScheme2Button, mScheme3Button, mScheme4Button, mScheme5Button,
				mScheme6Button, mScheme7Button, mScheme8Button);
		mFontButtons = options(mPrefs.font().get(), mFont1Button, mFont2Button, mFont3Button);
		showSamples();
		toggle(mPrefs.clock().get(), mClockSwitch, mClockSwitchTrack, mClockSwitchThumb);
		toggle(mPrefs.autostart().get(), mAutostartSwitch, mAutostartSwitchTrack, mAutostartSwitchThumb);
		toggle(mPrefs.emulation().get(), mEmulationSwitch, mEmulationSwitchTrack, mEmulationSwitchThumb);
		toggle(mPrefs.parental().get(), mParentalSwitch, mParentalSwitchTrack, mParentalSwitchThumb);
		// With a playlist saved, the read-only view shows and focus goes to Change; without one,
		// the fields open for input.
		boolean auto = mPrefs.playlist().get().length() > 0;
		showManual(!auto);
		if (auto) {
			mChangeButton.requestFocus();
		}
	}

	/** Buttons of which one is chosen: first the one at index chosen, then the one clicked. */
	private View[] options(int chosen, final View... buttons) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(i == chosen);
			// A click selects only the clicked button of this group and refreshes the samples.
			// Nothing is stored yet.
			buttons[i].setOnClickListener(clicked -> {
				for (View button : buttons) {
					button.setSelected(button == clicked);
				}
				showSamples();
			});
		}
		return buttons;
	}

	/**
	 * Index of the first selected button, or 0 when none is selected: the third font button
	 * selected gives 2.
	 */
	private static int chosen(View[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected()) {
				return i;
			}
		}
		return 0;
	}

	private void showSamples() {
		// The list flipper shows the sample for the chosen list mode by index, and both font
		// samples take the chosen size in pixels.
		mListFlipper.setDisplayedChild(chosen(mListButtons));
		float size = TVFontSizeUtils.getInstance().fontSize(chosen(mFontButtons));
		mFontSampleTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mFontSampleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/** A switch: its button, track and thumb are selected while it is on; a click turns it. */
	private static void toggle(boolean on, final Button button, final View track, final View thumb) {
		button.setText(on ? R.string.on : R.string.off);
		for (View view : new View[] {button, track, thumb}) {
			view.setSelected(on);
		}
		// Each click rebinds the listener with the state flipped from the button's own selected
		// flag.
		button.setOnClickListener(view -> toggle(!button.isSelected(), button, track, thumb));
	}

	private void showManual(boolean manual) {
		mManualView.setVisibility(manual ? View.VISIBLE : View.GONE);
		mAutoView.setVisibility(manual ? View.GONE : View.VISIBLE);
	}

	void onChangeClicked() {
		showManual(true);
		mPlaylistEdit.requestFocus();
	}

	/**
	 * An empty playlist blocks the save and opens the fields with an error; nothing is stored
	 * then.
	 */
	void onSaveClicked() {
		String playlist = mPlaylistEdit.getText().toString().trim();
		if (playlist.length() == 0) {
			showManual(true);
			mPlaylistEdit.setError(getString(R.string.playlist_required));
			return;
		}
		mPrefs.playlist().put(playlist);
		// The key may be empty and is trimmed like the playlist.
		mPrefs.key().put(mKeyEdit.getText().toString().trim());
		mPrefs.mode().put(chosen(mModeButtons));
		mPrefs.listMode().put(chosen(mListButtons));
		mPrefs.scheme().put(chosen(mSchemeButtons));
		mPrefs.font().put(chosen(mFontButtons));
		mPrefs.clock().put(mClockSwitch.isSelected());
		mPrefs.autostart().put(mAutostartSwitch.isSelected());
		mPrefs.emulation().put(mEmulationSwitch.isSelected());
		mPrefs.parental().put(mParentalSwitch.isSelected());
		mPrefs.pin().put(mPinTextView.getText().toString());
		((SettingsDialogCaller) getActivity()).dialogClosed();
	}

	void onHelpClicked() {
		showHelp(R.string.help_playlist);
	}

	void onHelp2Clicked() {
		showHelp(R.string.help_parental);
	}

	/**
	 * Dismissing the help tells the activity, which returns the focus to the Change button.
	 */
	private void showHelp(int message) {
		new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(dialog -> ((SettingsDialogCaller) getActivity()).helpClosed()).show();
	}

	public void focusChangeButton() {
		mChangeButton.requestFocus();
	}

	@Override
	public void updateTime() {
		mTimeTextView.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
		mDateTextView.setText(DateFormat.format("dd/MM/yyyy", System.currentTimeMillis()));
	}

}
