package org.dorvonix.fragment.tv;

import android.app.AlertDialog;
import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.IntConsumer;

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

    private static final SimpleDateFormat mSDF_time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat mSDF_date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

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

    private int mMode, mListMode, mScheme, mFont;
    private boolean mClock, mAutostart, mEmulation, mParental;

    void onAfterViews() {
        mMode = mPrefs.mode().get();
        mListMode = mPrefs.listMode().get();
        mScheme = mPrefs.scheme().get();
        mFont = mPrefs.font().get();
        mClock = mPrefs.clock().get();
        mAutostart = mPrefs.autostart().get();
        mEmulation = mPrefs.emulation().get();
        mParental = mPrefs.parental().get();
        mPlaylistAutoTextView.setText(mPrefs.playlist().get());
        mKeyAutoTextView.setText(mPrefs.key().get());
        mPlaylistEdit.setText(mPrefs.playlist().get());
        mKeyEdit.setText(mPrefs.key().get());
        mPinTextView.setText(mPrefs.pin().get());
        options(modeButtons(), value -> mMode = value);
        options(listButtons(), value -> mListMode = value);
        options(schemeButtons(), value -> mScheme = value);
        options(fontButtons(), value -> mFont = value);
        mClockSwitch.setOnClickListener(view -> { mClock = !mClock; refresh(); });
        mAutostartSwitch.setOnClickListener(view -> { mAutostart = !mAutostart; refresh(); });
        mEmulationSwitch.setOnClickListener(view -> { mEmulation = !mEmulation; refresh(); });
        mParentalSwitch.setOnClickListener(view -> { mParental = !mParental; refresh(); });
        boolean auto = mPrefs.playlist().get().length() > 0;
        showManual(!auto);
        if (auto) {
            mChangeButton.requestFocus();
        }
        refresh();
    }

    private View[] modeButtons() {
        return new View[] {mMode1Button, mMode2Button, mMode3Button};
    }

    private View[] listButtons() {
        return new View[] {mList1Button, mList2Button, mList3Button};
    }

    private View[] schemeButtons() {
        return new View[] {mScheme1Button, mScheme2Button, mScheme3Button, mScheme4Button, mScheme5Button, mScheme6Button, mScheme7Button, mScheme8Button};
    }

    private View[] fontButtons() {
        return new View[] {mFont1Button, mFont2Button, mFont3Button};
    }

    /** A click on the button at index i chooses the value i. */
    private void options(View[] buttons, final IntConsumer choice) {
        for (int i = 0; i < buttons.length; i++) {
            final int value = i;
            buttons[i].setOnClickListener(view -> {
                choice.accept(value);
                refresh();
            });
        }
    }

    private void refresh() {
        mark(modeButtons(), mMode);
        mark(listButtons(), mListMode);
        mark(schemeButtons(), mScheme);
        mark(fontButtons(), mFont);
        mListFlipper.setDisplayedChild(mListMode);
        mFontSampleTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().fontSize(mFont));
        mFontSampleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().fontSize(mFont));
        showSwitch(mClock, mClockSwitch, mClockSwitchTrack, mClockSwitchThumb);
        showSwitch(mAutostart, mAutostartSwitch, mAutostartSwitchTrack, mAutostartSwitchThumb);
        showSwitch(mEmulation, mEmulationSwitch, mEmulationSwitchTrack, mEmulationSwitchThumb);
        showSwitch(mParental, mParentalSwitch, mParentalSwitchTrack, mParentalSwitchThumb);
    }

    private static void mark(View[] buttons, int chosen) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == chosen);
        }
    }

    private static void showSwitch(boolean on, Button button, View track, View thumb) {
        button.setText(on ? R.string.on : R.string.off);
        button.setSelected(on);
        track.setSelected(on);
        thumb.setSelected(on);
    }

    private void showManual(boolean manual) {
        mManualView.setVisibility(manual ? View.VISIBLE : View.GONE);
        mAutoView.setVisibility(manual ? View.GONE : View.VISIBLE);
    }

    void onChangeClicked() {
        showManual(true);
        mPlaylistEdit.requestFocus();
    }

    void onSaveClicked() {
        String playlist = mPlaylistEdit.getText().toString().trim();
        if (playlist.length() == 0) {
            showManual(true);
            mPlaylistEdit.setError(getString(R.string.playlist_required));
            return;
        }
        mPrefs.playlist().put(playlist);
        mPrefs.key().put(mKeyEdit.getText().toString().trim());
        mPrefs.mode().put(mMode);
        mPrefs.listMode().put(mListMode);
        mPrefs.scheme().put(mScheme);
        mPrefs.font().put(mFont);
        mPrefs.clock().put(mClock);
        mPrefs.autostart().put(mAutostart);
        mPrefs.emulation().put(mEmulation);
        mPrefs.parental().put(mParental);
        mPrefs.pin().put(mPinTextView.getText().toString());
        ((SettingsDialogCaller) getActivity()).dialogClosed();
    }

    void onHelpClicked() {
        showHelp(R.string.help_playlist);
    }

    void onHelp2Clicked() {
        showHelp(R.string.help_parental);
    }

    private void showHelp(int message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> ((SettingsDialogCaller) getActivity()).helpClosed()).show();
    }

    public void focusChangeButton() {
        mChangeButton.requestFocus();
    }

    @Override
    public void updateTime() {
        Date now = new Date();
        mTimeTextView.setText(mSDF_time.format(now));
        mDateTextView.setText(mSDF_date.format(now));
    }

}
