/*
 * Subclass of TvSettingsFragment that connects the settings screen to its layout and preferences.
 * onCreate first builds mPrefs from the hosting activity, then calls the superclass. onCreateView
 * keeps the superclass view, or inflates fr_tv_settings when that is null. onViewCreated then
 * fills every view field by id, attaches four click listeners, and finally calls onAfterViews.
 * focusChangeButton defers the superclass call by 300 ms on a Handler, and a nested builder
 * creates instances with an empty argument Bundle.
 */
package org.dorvonix.fragment.tv;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.dorvonix.OTTPPrefs_;
import org.dorvonix.R;

public final class TvSettingsFragment_
        extends TvSettingsFragment
{

    /**
     * Root view returned from onCreateView. The local findViewById searches only inside it, so
     * every lookup returns null until it is set.
     */
    private View contentView_;
    /**
     * Created with the fragment, using the no-argument constructor, so it posts to the Looper of
     * the thread that constructed the fragment. Its only use is deferring focusChangeButton.
     */
    private Handler handler_ = new Handler();

    /**
     * Runs from onCreate, when getActivity() is available. savedInstanceState is accepted but not
     * read.
     */
    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mPrefs is assigned before super.onCreate runs, so the superclass's onCreate sees the
        // preferences object rather than null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called once per onViewCreated, after contentView_ is set. An id missing from the layout
     * leaves its field null without error, because casting null succeeds. An id bound to a view of
     * another class throws ClassCastException here.
     */
    private void afterSetContentView_() {
        mScheme7Button = findViewById(R.id.ib_scheme7);
        mLargeLogoImageView = ((ImageView) findViewById(R.id.iv_large_logo));
        mScheme4Button = findViewById(R.id.ib_scheme4);
        mEmulationTextView = ((TextView) findViewById(R.id.tv_emulation));
        mScheme5Button = findViewById(R.id.ib_scheme5);
        mPlaylistGroup = ((ViewGroup) findViewById(R.id.vg_playlist));
        mParentalGroup = ((ViewGroup) findViewById(R.id.vg_parental));
        mScheme3Button = findViewById(R.id.ib_scheme3);
        mModeTextView = ((TextView) findViewById(R.id.tv_mode));
        mParentalPrefixTextView = ((TextView) findViewById(R.id.tv_parental_prefix));
        mParentalSwitchThumb = findViewById(R.id.v_parent_thumb);
        mModeGroup = ((ViewGroup) findViewById(R.id.vg_mode));
        mEmulationSwitchTrack = findViewById(R.id.v_emulation_track);
        mKeyAutoTextView = ((TextView) findViewById(R.id.tv_key_auto));
        mClockSwitch = ((Button) findViewById(R.id.bt_clock_switch));
        mPlaylistPrefixTextView = ((TextView) findViewById(R.id.tv_playlist_prefix));
        mListMode2_2 = ((TextView) findViewById(R.id.tv_list_mode2_2));
        mClockSwitchThumb = findViewById(R.id.v_clock_thumb);
        mKeyEdit = ((EditText) findViewById(R.id.et_key));
        mAutostartMarginGroup = ((ViewGroup) findViewById(R.id.vg_autostart_margin));
        mLogoImageView = ((ImageView) findViewById(R.id.vg_top_panel_logo));
        mManualView = findViewById(R.id.sv_manual_settings);
        mChangeButton = ((Button) findViewById(R.id.bt_change));
        mScheme6Button = findViewById(R.id.ib_scheme6);
        mMode1Button = ((ImageButton) findViewById(R.id.ib_mode1));
        mListMode1_1 = ((TextView) findViewById(R.id.tv_list_mode1_1));
        mListPrefixTextView = ((TextView) findViewById(R.id.tv_list_prefix));
        mEmulationSwitchThumb = findViewById(R.id.v_emulation_thumb);
        mSchemeTextView = ((TextView) findViewById(R.id.tv_scheme));
        mSaveButton = ((Button) findViewById(R.id.bt_save));
        mParentalSwitchTrack = findViewById(R.id.v_parent_track);
        mKeyTextView = ((TextView) findViewById(R.id.tv_key));
        mPlaylistAutoTextView = ((TextView) findViewById(R.id.tv_playlist_auto));
        mScheme1Button = findViewById(R.id.ib_scheme1);
        mPlaylistEdit = ((EditText) findViewById(R.id.et_playlist));
        mEmulationSwitch = ((Button) findViewById(R.id.bt_emulation_switch));
        mPinHelp3TextView = ((TextView) findViewById(R.id.tv_pin_help3));
        mAutoView = findViewById(R.id.vg_auto_settings);
        mAutostartGroup = ((ViewGroup) findViewById(R.id.vg_tv_autostart));
        mPlaylistAutoGroup = ((ViewGroup) findViewById(R.id.vg_playlist_auto));
        mListMode2_1 = ((TextView) findViewById(R.id.tv_list_mode2_1));
        mListMode3_1 = ((TextView) findViewById(R.id.tv_list_mode3_1));
        mSchemePrefixTextView = ((TextView) findViewById(R.id.tv_scheme_prefix));
        mFontPrefixTextView = ((TextView) findViewById(R.id.tv_font_prefix));
        mModePrefixTextView = ((TextView) findViewById(R.id.tv_mode_prefix));
        mAutostartPrefixTextView = ((TextView) findViewById(R.id.tv_autostart_prefix));
        mTimeTextView = ((TextView) findViewById(R.id.tv_small_clock));
        mListMode3_2 = ((TextView) findViewById(R.id.tv_list_mode3_2));
        mFontSampleTime = ((TextView) findViewById(R.id.tv_font_size_sample_time));
        mFontSampleName = ((TextView) findViewById(R.id.tv_font_size_sample_name));
        mEmulationGroup = ((ViewGroup) findViewById(R.id.vg_tv_emulation));
        mSchemeGroup = ((ViewGroup) findViewById(R.id.vg_scheme));
        mScheme2Button = findViewById(R.id.ib_scheme2);
        mAutostartSwitch = ((Button) findViewById(R.id.bt_autostart_switch));
        mList2Button = ((ImageButton) findViewById(R.id.ib_list2));
        mFontSampleGroup = findViewById(R.id.vg_font_size);
        mClockGroup = findViewById(R.id.vg_top_panel_clock);
        mFontTextView = ((TextView) findViewById(R.id.tv_font));
        mListTextView = ((TextView) findViewById(R.id.tv_list));
        mScheme8Button = findViewById(R.id.ib_scheme8);
        mDateTextView = ((TextView) findViewById(R.id.tv_small_date));
        mFont1Button = ((Button) findViewById(R.id.bt_font1));
        mPinHelpTextView = ((TextView) findViewById(R.id.tv_pin_help));
        mListMode1_2 = ((TextView) findViewById(R.id.tv_list_mode1_2));
        mListFlipper = ((ViewFlipper) findViewById(R.id.vf_list_modes));
        mClockTextView = ((TextView) findViewById(R.id.tv_clock));
        mPlaylistTextView = ((TextView) findViewById(R.id.tv_playlist));
        mAutostartSwitchTrack = findViewById(R.id.v_autostart_track);
        mKeyPrefixTextView = ((TextView) findViewById(R.id.tv_key_prefix));
        mTitleTextView = ((TextView) findViewById(R.id.tv_settings_title));
        mAutostartSwitchThumb = findViewById(R.id.v_autostart_thumb);
        mRightLine = findViewById(R.id.v_right_line);
        mParentalTextView = ((TextView) findViewById(R.id.tv_parental));
        mFont2Button = ((Button) findViewById(R.id.bt_font2));
        mAutostartTextView = ((TextView) findViewById(R.id.tv_autostart));
        mClockPrefixTextView = ((TextView) findViewById(R.id.tv_clock_prefix));
        mMode2Button = ((ImageButton) findViewById(R.id.ib_mode2));
        mPinHelp2TextView = ((TextView) findViewById(R.id.tv_pin_help2));
        mListGroup = ((ViewGroup) findViewById(R.id.vg_list));
        mLeftLine = findViewById(R.id.v_left_line);
        mEmulationPrefixTextView = ((TextView) findViewById(R.id.tv_emulation_prefix));
        mHelpButton = ((ImageButton) findViewById(R.id.bt_help));
        mFont3Button = ((Button) findViewById(R.id.bt_font3));
        mList1Button = ((ImageButton) findViewById(R.id.ib_list1));
        mPinTextView = ((TextView) findViewById(R.id.tv_pin));
        mFontGroup = ((ViewGroup) findViewById(R.id.vg_font));
        mClockSwitchTrack = findViewById(R.id.v_clock_track);
        mHelp2Button = ((ImageButton) findViewById(R.id.bt_help2));
        mMode3Button = ((ImageButton) findViewById(R.id.ib_mode3));
        mClockSwitchGroup = ((ViewGroup) findViewById(R.id.vg_clock));
        mEmulationMarginGroup = ((ViewGroup) findViewById(R.id.vg_emulation_margin));
        mList3Button = ((ImageButton) findViewById(R.id.ib_list3));
        mParentalSwitch = ((Button) findViewById(R.id.bt_parent_switch));
        // Only these four buttons get listeners; every other bound view is left for the superclass
        // to handle. Each lookup is null-checked, so a layout without that id simply skips its
        // listener. Each listener forwards the click to the matching superclass method.
        View view = findViewById(R.id.bt_help2);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onHelp2Clicked();
                }

            });
        }
        view = findViewById(R.id.bt_change);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onChangeClicked();
                }

            });
        }
        view = findViewById(R.id.bt_save);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onSaveClicked();
                }

            });
        }
        view = findViewById(R.id.bt_help);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onHelpClicked();
                }

            });
        }
        // Called last, after all fields are bound and listeners attached, so it can rely on any of
        // them being set.
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins; the layout is inflated only as a fallback.
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fr_tv_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must follow onCreateView, which set contentView_; calling it earlier would leave
        // every field null.
        afterSetContentView_();
    }

    /**
     * Resolves ids against this fragment's own view tree only. For example, a call made before
     * onCreateView has stored contentView_ returns null instead of throwing.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    /**
     * Entry point for creating instances, since the builder's constructor is private.
     */
    public static TvSettingsFragment_ .FragmentBuilder_ builder() {
        return new TvSettingsFragment_ .FragmentBuilder_();
    }

    @Override
    public void focusChangeButton() {
        // The superclass method does not run during this call but about 300 ms later on handler_'s
        // thread, so focus has not moved when this method returns. A RuntimeException thrown then
        // is logged with the class tag and swallowed rather than propagated.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    TvSettingsFragment_.super.focusChangeButton();
                } catch (RuntimeException e) {
                    Log.e("TvSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        , 300);
    }

    /**
     * Holds the argument Bundle for new fragments. It offers no setters, so the Bundle stays
     * empty.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Each call returns a new fragment. Every fragment built by one builder receives that
         * builder's same Bundle instance.
         */
        public TvSettingsFragment build() {
            TvSettingsFragment_ fragment_ = new TvSettingsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
